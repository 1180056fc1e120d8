/*
 * Reuses MuteButtonListener's toggle for the music track, with the bar's music mute button, volume
 * bar, label and the music on and off icons in place of the clip's.
 */
package com.alvomex.videostarpro.fragment;

import com.alvomex.starfx.videoshow.R;
import com.wondershare.jni.NativeClip;

/** The music's mute button: as the clip's, on the music's views. */
class MusicMuteButtonListener extends MuteButtonListener {
    MusicMuteButtonListener(FragmentBarBottom fragment, NativeClip musicClip) {
        super(musicClip, fragment.musicMuteButton, fragment.musicVolumeSeekBar, fragment.musicVolumeValue,
                R.drawable.main_btn_music_on_selector, R.drawable.main_btn_music_off_selector);
    }
}
