/*
 * Exercises titles on level 7 and the caption list shared with the left fragment's caption panel.
 * startWithTitles opens level 7 for the second of two images, seeks the track, then clicks the
 * add-title control once per title. Captions live in the engine under the subtitle decorator's
 * video id, and each is addressed by a key; the tests read keys by position and compare the
 * engine's timings and text with the bar's list, the left fragment's editor state and the preview
 * text.
 */
package com.alvomex.videostarpro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alvomex.starfx.videoshow.R;
import com.wondershare.filmorago.model.CaptionInfo;
import com.wondershare.filmorago.navigation.Navigator;
import com.wondershare.jni.InterfaceClip;
import com.wondershare.jni.NativeInterface;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Titles and captions: level 7 and the caption panel. */
@RunWith(RobolectricTestRunner.class)
public class CaptionsTest {
    private static App startWithTitles(int titles) throws Exception {
        App app = App.start("image", "image");
        app.bar.selectClipAt(1);
        // A null list is passed here; level 7 still becomes active and its add-title control
        // responds to clicks.
        app.bar.updateListData(null, 7);
        // The track time is set before clicking, because a new title's timing depends on it: after
        // a seek to 4.5 the first title starts at 1500 and lasts 2000.
        NativeInterface.seek(0, 4.5, 0);
        for (int i = 0; i < titles; i++) {
            app.bar.findView(R.id.title_add_layout).performClick();
        }
        return app;
    }

    @Test
    public void addingTitlesAttachesASubtitleClipAndOpensTheEditor() throws Exception {
        App app = startWithTitles(1);
        InterfaceClip subtitles = app.service.getClip(1).getAttachSubTitleClip();
        int first = NativeInterface.getKeyOfCaptionPosition(subtitles.getVideoClipId(), 0);
        assertEquals(1500, NativeInterface.getCaptionStartTime(subtitles.getVideoClipId(), first));
        assertEquals(2000, NativeInterface.getCaptionDuration(subtitles.getVideoClipId(), first));
        assertEquals("Tap to add title", app.bar.getCaptionAt(0).getText());
        assertEquals(0, app.bar.getSelectedCaptionIndex());
        assertEquals(first, Navigator.getLeftFragment(app.activity).getEditingKey());
        assertTrue(Navigator.getLeftFragment(app.activity).isCaptionEditorShown());
        // Adding a title selects it, opens the left fragment's editor on its key and marks the
        // project as changed.
        assertTrue(app.service.getEditState().isChanged());
        NativeInterface.seek(0, 5.5, 0);
        app.bar.findView(R.id.title_add_layout).performClick();
        int second = NativeInterface.getKeyOfCaptionPosition(subtitles.getVideoClipId(), 1);
        // After a seek to 5.5 the second title starts at 3500, which equals 1500 + 2000, the end
        // of the first; both titles share the one subtitle decorator.
        assertEquals(3500, NativeInterface.getCaptionStartTime(subtitles.getVideoClipId(), second));
        assertEquals(2, app.bar.getCaptionTotal());
        assertEquals(subtitles, app.service.getClip(1).getAttachSubTitleClip());
    }

    @Test
    public void refreshFillsTheListFromTheClipAndShowsTheCaptions() throws Exception {
        App app = startWithTitles(2);
        int id = app.service.getClip(1).getAttachSubTitleClip().getVideoClipId();
        int key = NativeInterface.getKeyOfCaptionPosition(id, 1);
        // The text is changed only in the engine, so the refresh has to read it back for the
        // preview to show it.
        NativeInterface.setCaptionText(id, "Hello", key);
        app.bar.refreshCaptionList();
        assertEquals(2, app.bar.getCaptionTotal());
        assertEquals(1, app.bar.getCaptionPosition(key));
        assertEquals(2, Navigator.getLeftFragment(app.activity).getCaptionKeys(id).size());
        TextView shown = app.activity.findViewById(R.id.preview_captions);
        // The preview joins caption texts in list order with a newline, the untouched first title
        // keeping its default text.
        assertEquals("Tap to add title\nHello", shown.getText().toString());
        app.bar.selectClipAt(0);
        // The first image has no subtitle decorator, so the refresh empties both the list and the
        // preview.
        app.bar.refreshCaptionList();
        assertEquals(0, app.bar.getCaptionTotal());
        assertEquals("", shown.getText().toString());
    }

    @Test
    public void captionListActsOnItsCaptionsAndReportsTheLevels() throws Exception {
        App app = startWithTitles(1);
        assertTrue(app.bar.isCustomCaptionVisible());
        app.bar.addCaption(new CaptionInfo(77));
        // A caption with key 77 added after the single title takes position 1.
        assertEquals(1, app.bar.getCaptionPosition(77));
        app.bar.removeCaptionAt(0);
        // Removing position 0 clears the selection to -1 and moves key 77 to position 0.
        assertEquals(-1, app.bar.getSelectedCaptionIndex());
        assertEquals(Arrays.asList(77), Arrays.asList(app.bar.getCaptionAt(0).getKey()));
        app.bar.clearCaptionAdapter();
        assertEquals(0, app.bar.getCaptionTotal());
        // Clearing the adapter also hides the left fragment's caption editor.
        assertFalse(Navigator.getLeftFragment(app.activity).isCaptionEditorShown());
        app.bar.applyEffectType(262224);
        app.bar.updateListData(app.bar.loadCaptionList(), 3);
        // With type 262224 applied and the caption list on level 3, the caption level is active
        // and the custom caption control is hidden; applying 262176 makes the caption level
        // inactive again.
        assertTrue(app.bar.isCaptionLevelActive());
        assertFalse(app.bar.isCustomCaptionVisible());
        app.bar.applyEffectType(262176);
        assertFalse(app.bar.isCaptionLevelActive());
    }
}
