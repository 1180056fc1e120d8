/*
 * Tests the level-5 volume controls and the clip backup on a project of a video and an image plus
 * a music file. startWithMusic adds the music through the bar's add button, answering the picker
 * it starts with an empty file's URI, then selects clip 0. The tests set the controls with
 * updateVolumeControls, move bars or click mute buttons, and read the rates the NativeInterface
 * engine stub holds. In that stub each sound clip starts at 100 and rates are kept between 0 and
 * 200.
 */
package com.alvomex.videostarpro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.alvomex.starfx.videoshow.R;
import com.wondershare.jni.NativeClip;
import com.wondershare.jni.NativeInterface;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Clip and music volume (level 5), and the clip backup. */
@RunWith(RobolectricTestRunner.class)
public class VolumeTest {
    private static App startWithMusic() throws Exception {
        App app = App.start("video", "image");
        File song = new File(app.activity.getFilesDir(), "song.mp3");
        // The music file only needs to exist; it stays empty, and the engine stub gives media it
        // cannot read 3 seconds.
        song.createNewFile();
        app.bar.findView(R.id.clip_add).performClick();
        Intent picker = shadowOf(app.activity).getNextStartedActivityForResult().intent;
        // Answers the picker as if the file had been chosen; App.idle then lets the result be
        // handled.
        shadowOf(app.activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        App.idle();
        app.bar.selectClipAt(0);
        return app;
    }

    /**
     * Returns the resource id the button's drawable was created from, read through its Robolectric
     * shadow, to tell which icon is shown.
     */
    private static int icon(View button) {
        return shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void controlsShowBothTracksOrNoneWhereOneIsMissing() throws Exception {
        App app = startWithMusic();
        // Adding music leaves the clip list at two clips.
        assertEquals(2, app.bar.clipList.size());
        // Clip at 150% and music at 0%; music at 0 shows the music-off icon.
        app.bar.updateVolumeControls(app.service.getClip(0), app.service.getMusicClip(), 150, 0);
        assertEquals(View.VISIBLE, app.bar.findView(R.id.buttons_level5).getVisibility());
        assertEquals(150, app.bar.clipVolumeSeekBar.getProgress());
        assertEquals("150%", app.bar.clipVolumeValue.getText().toString());
        assertEquals(R.drawable.main_btn_sound_on_selector, icon(app.bar.clipMuteButton));
        assertEquals(R.drawable.main_btn_music_off_selector, icon(app.bar.musicMuteButton));
        assertEquals("0%", app.bar.musicVolumeValue.getText().toString());
        // A null clip disables its bar and shows "none" and the sound-off icon, while the music
        // bar stays usable.
        app.bar.updateVolumeControls(null, app.service.getMusicClip(), 100, 100);
        assertFalse(app.bar.clipVolumeSeekBar.isEnabled());
        assertEquals("none", app.bar.clipVolumeValue.getText().toString());
        assertEquals(R.drawable.main_btn_sound_off_selector, icon(app.bar.clipMuteButton));
        assertTrue(app.bar.musicVolumeSeekBar.isEnabled());
    }

    @Test
    public void muteButtonsToggleAndBarsSetTheVolumeButTheirSetUpDoesNot() throws Exception {
        App app = startWithMusic();
        NativeClip clip = app.service.getClip(0);
        NativeClip music = app.service.getMusicClip();
        app.bar.updateVolumeControls(clip, music, 100, 100);
        // Setting the bars up, even to 150 and 60, leaves both engine rates at 100.
        app.bar.updateVolumeControls(clip, music, 150, 60);
        assertEquals(100, NativeInterface.getClipVolumeRate(clip.getAudioClipId()));
        assertEquals(100, NativeInterface.getClipVolumeRate(music.getAudioClipId()));
        // Moving the bar itself writes the rate to the engine.
        app.bar.clipVolumeSeekBar.setProgress(40);
        assertEquals(40, NativeInterface.getClipVolumeRate(clip.getAudioClipId()));
        // Mute sets the rate and the bar to 0; the second click restores the 40 set before.
        app.bar.clipMuteButton.performClick();
        assertEquals(0, NativeInterface.getClipVolumeRate(clip.getAudioClipId()));
        assertEquals(0, app.bar.clipVolumeSeekBar.getProgress());
        assertEquals(R.drawable.main_btn_sound_off_selector, icon(app.bar.clipMuteButton));
        app.bar.clipMuteButton.performClick();
        assertEquals(40, NativeInterface.getClipVolumeRate(clip.getAudioClipId()));
        assertEquals("40%", app.bar.clipVolumeValue.getText().toString());
        app.bar.musicVolumeSeekBar.setProgress(120);
        assertEquals(120, NativeInterface.getClipVolumeRate(music.getAudioClipId()));
        // Muting the music leaves the clip's 40 untouched.
        app.bar.musicMuteButton.performClick();
        assertEquals(0, NativeInterface.getClipVolumeRate(music.getAudioClipId()));
        assertEquals(R.drawable.main_btn_music_off_selector, icon(app.bar.musicMuteButton));
        assertEquals(40, NativeInterface.getClipVolumeRate(clip.getAudioClipId()));
    }

    @Test
    public void audioSettingsAreReadFromTheEngine() throws Exception {
        App app = startWithMusic();
        NativeClip clip = app.service.getClip(0);
        NativeInterface.setClipVolumeRate(clip.getAudioClipId(), 70);
        NativeInterface.setClipVolumeRate(app.service.getMusicClip().getAudioClipId(), 30);
        // The same clip object comes back, filled with the engine's 70 and 30.
        assertSame(clip, app.bar.applyClipAudioSettings());
        assertEquals(70, clip.getClipVolume());
        assertEquals(30, clip.getMusicVolume());
        app.bar.selectClipAt(1);
        // Clip 1 is an image, which the stub gives no audio clip (audio id −1), and the stub reads
        // an unknown id as volume 0.
        assertEquals(0, app.bar.applyClipAudioSettings().getClipVolume());
        app.service.onDestroy();
        // After the service is destroyed, no clip is returned.
        assertNull(app.bar.applyClipAudioSettings());
    }

    @Test
    public void restoreBringsBackTheBackedUpClip() throws Exception {
        App app = startWithMusic();
        NativeClip clip = app.service.getClip(0);
        clip.setEffectId("f1.png.fog");
        NativeInterface.setClipFadeInOut(clip.getAudioClipId(), true, true);
        // The pending snapshot is marked before the backup is taken.
        app.bar.markSnapshotPending();
        app.bar.backupCurrentClip();
        // Each change from here to the restore is expected to be undone by restoreCurrentClip.
        clip.setEffectId("f9.png.fog");
        clip.setAttachOverlayClip(NativeInterface.addClip(5, "overlay_id2.flv"));
        NativeInterface.setClipVolumeRate(clip.getAudioClipId(), 10);
        NativeInterface.setClipFadeInOut(clip.getAudioClipId(), true, false);
        NativeInterface.seek(0, 2, 0);
        app.bar.restoreCurrentClip();
        assertEquals("f1.png.fog", clip.getEffectId());
        assertEquals("f1.png.fog", NativeInterface.getClipVideoEffect(clip.getVideoClipId()));
        assertNull(clip.getAttachOverlayClip());
        // 100 is the rate at backup time, the stub's default. Fade-in is back on, and the playhead
        // returns to 0, clip 0's start as the first clip on the track.
        assertEquals(100, NativeInterface.getClipVolumeRate(clip.getAudioClipId()));
        assertTrue(NativeInterface.isClipHaveFadeInOut(clip.getAudioClipId(), true));
        assertEquals(0, NativeInterface.getCurrentTrackTime(0), 1e-9);
    }
}
