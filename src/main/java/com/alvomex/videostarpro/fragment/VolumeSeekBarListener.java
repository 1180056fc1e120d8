/*
 * Maps a volume bar's progress to a rate from 0 to 200 and hands it to
 * MuteButtonListener.setVolume with that bar's button, label and icons. That call updates the
 * engine and the bar together. The fragment's mVolumeHaveSet flag gates every change. A null clip
 * or music track makes that bar's changes do nothing.
 */
package com.alvomex.videostarpro.fragment;

import android.widget.SeekBar;

import com.alvomex.starfx.videoshow.R;
import com.wondershare.jni.NativeClip;

/**
 * Both volume bars' listener: it tells them apart by the SeekBar it gets, and only while the
 * bar's mVolumeHaveSet is true (not while the bars are being set up) sets that track's volume.
 */
class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private final FragmentBarBottom fragment;
    /**
     * May be null; the matching branch below is then skipped.
     */
    private final NativeClip clip;
    private final NativeClip musicClip;

    /** musicVolume is the music's volume as the bars were set up; each change sets the engine anew. */
    VolumeSeekBarListener(FragmentBarBottom fragment, NativeClip clip, NativeClip musicClip, int musicVolume) {
        this.fragment = fragment;
        this.clip = clip;
        this.musicClip = musicClip;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fragment.mVolumeHaveSet) {
            return;
        }
        // This is the inverse of MuteButtonListener's mapping: progress 50 on a bar of max 100
        // gives rate 100, and 100 gives 200. Integer division truncates, so progress 1 on a bar of
        // max 150 gives 1.
        int rate = progress * 200 / seekBar.getMax();
        // The bars are told apart by identity against the fragment's fields, so one instance can
        // serve both.
        if (seekBar == fragment.clipVolumeSeekBar && clip != null) {
            MuteButtonListener.setVolume(clip, rate, fragment.clipMuteButton, fragment.clipVolumeValue,
                    R.drawable.main_btn_sound_on_selector, R.drawable.main_btn_sound_off_selector);
        } else if (seekBar == fragment.musicVolumeSeekBar && musicClip != null) {
            MuteButtonListener.setVolume(musicClip, rate, fragment.musicMuteButton, fragment.musicVolumeValue,
                    R.drawable.main_btn_music_on_selector, R.drawable.main_btn_music_off_selector);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The volume follows the progress as it changes, so a drag's start and end add nothing.
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // See onStartTrackingTouch.
    }
}
