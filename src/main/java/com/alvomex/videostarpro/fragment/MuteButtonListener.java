/*
 * Toggles one track's volume between 0 and the last non-zero rate read from the engine. It then
 * shows the new rate on the volume SeekBar, the percent label and the on or off icon. setVolume is
 * the shared step, and VolumeSeekBarListener uses it as well.
 */
package com.alvomex.videostarpro.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvomex.starfx.videoshow.R;
import com.wondershare.jni.NativeClip;
import com.wondershare.jni.NativeInterface;

/**
 * The clip's mute button: a tap mutes the clip's sound, or gives a muted clip back the volume it
 * had (100% when it had none), in the engine and on the bar.
 */
class MuteButtonListener implements View.OnClickListener {
    private final NativeClip clip;
    private final ImageView button;
    private final SeekBar seekBar;
    private final TextView label;
    private final int onIcon;
    private final int offIcon;
    /**
     * Remembers the last non-zero rate so that unmuting restores it; a clip first seen muted gets
     * 100.
     */
    private int soundRate = 100;

    MuteButtonListener(FragmentBarBottom fragment, NativeClip clip) {
        this(clip, fragment.clipMuteButton, fragment.clipVolumeSeekBar, fragment.clipVolumeValue,
                R.drawable.main_btn_sound_on_selector, R.drawable.main_btn_sound_off_selector);
    }

    MuteButtonListener(NativeClip clip, ImageView button, SeekBar seekBar, TextView label, int onIcon, int offIcon) {
        this.clip = clip;
        this.button = button;
        this.seekBar = seekBar;
        this.label = label;
        this.onIcon = onIcon;
        this.offIcon = offIcon;
    }

    @Override
    public void onClick(View view) {
        // The engine's current rate is read on each tap, so volume-bar changes made since the last
        // tap count.
        int rate = NativeInterface.getClipVolumeRate(clip.getAudioClipId());
        if (rate > 0) {
            soundRate = rate;
        }
        int newRate = rate > 0 ? 0 : soundRate;
        // Rates 0 to 200 span the bar's whole range; for example, rate 100 on a bar whose max is
        // 100 gives progress 50.
        seekBar.setProgress(newRate * seekBar.getMax() / 200);
        setVolume(clip, newRate, button, label, onIcon, offIcon);
    }

    /** Sets a track's volume rate (0 to 200) in the engine, and its label and icon on the bar. */
    static void setVolume(NativeClip clip, int rate, ImageView button, TextView label, int onIcon, int offIcon) {
        NativeInterface.setClipVolumeRate(clip.getAudioClipId(), rate);
        label.setText(rate + "%");
        // The off icon shows only at rate 0.
        button.setImageResource(rate > 0 ? onIcon : offIcon);
    }
}
