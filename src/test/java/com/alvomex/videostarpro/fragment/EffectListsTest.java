/*
 * Checks the effect lists that levels 3 and 6 show for the selected clip: the built-in filter,
 * overlay and element groups, the caption items, and the speeds. Each loader returns a cached list
 * that it resets on reload and labels the none control. Selection follows the effect id or
 * decorator held by the clip, and the none control removes whichever kind of effect is current.
 * Lists are also rebuilt by reloadLevelData and by messages sent to msgHandler, and the back
 * control leaves the item level for the effect menu. startOnClip selects a video clip, with an
 * image as the second clip.
 */
package com.alvomex.videostarpro.fragment;

import static com.alvomex.videostarpro.fragment.App.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvomex.starfx.videoshow.R;
import com.wondershare.filmorago.model.EffectItem;
import com.wondershare.filmorago.navigation.Navigator;
import com.wondershare.jni.NativeClip;
import com.wondershare.jni.NativeInterface;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Effect lists (levels 3 and 6): filters, overlays, elements, captions, speed. */
@RunWith(RobolectricTestRunner.class)
public class EffectListsTest {
    private static App startOnClip() throws Exception {
        App app = App.start("video", "image");
        app.bar.selectClipAt(0);
        return app;
    }

    @Test
    public void builtInListsComeAsTheInAppGroupAndResetOnReload() throws Exception {
        App app = startOnClip();
        // Each loader sets the txt label to its own "No ..." text, so the label tracks the most
        // recent load.
        List<EffectItem> filters = app.bar.loadFilterList();
        assertEquals("No filter", ((TextView) app.bar.findView(R.id.txt)).getText().toString());
        assertEquals(R.string.group_inapp, filters.get(0).getNameRes());
        // The filters come as one group, named by group_inapp, that holds 15 children; child 1 is
        // "Cool".
        assertEquals(15, filters.get(0).getChildren().size());
        assertEquals("Cool", filters.get(0).getChildren().get(1).getName());
        filters.get(0).setSelectedChild(3);
        // Reloading returns the same list instance, with the selection made above cleared.
        assertSame(filters, app.bar.loadFilterList());
        assertFalse(filters.get(0).hasSelectedChild());
        // The overlay and element groups hold 12 and 8 children.
        assertEquals(12, app.bar.loadOverlayList().get(0).getChildren().size());
        assertEquals("No overlay", ((TextView) app.bar.findView(R.id.txt)).getText().toString());
        assertEquals(8, app.bar.loadElementList().get(0).getChildren().size());
        assertEquals("No element", ((TextView) app.bar.findView(R.id.txt)).getText().toString());
    }

    @Test
    public void captionListsShareOneList() throws Exception {
        App app = startOnClip();
        List<EffectItem> flat = app.bar.loadCaptionItems();
        assertEquals(16, flat.size());
        // Caption items and the caption list are one instance: 16 flat entries.
        assertSame(flat, app.bar.loadCaptionList());
        app.bar.reloadLevelData(262224, -1f);
        // After reloadLevelData with 262224, item 0 of that list carries the 16 captions as
        // children.
        assertEquals(16, app.bar.loadCaptionItems().get(0).getChildren().size());
    }

    @Test
    public void speedListRunsSlowestToFastestAndIsNotLeftAligned() throws Exception {
        App app = startOnClip();
        List<EffectItem> speeds = app.bar.loadSpeedList();
        // Seven speeds run from slowest to fastest; the last one has id 0.
        assertEquals(7, speeds.size());
        assertEquals(R.string.main_btn_speed_type_slowest, speeds.get(0).getNameRes());
        assertEquals(0, speeds.get(6).getId());
        assertEquals(View.GONE, app.bar.findView(R.id.bottom_left_none).getVisibility());
        // The layout params are read once; the same object is mutated later, so the rule checks
        // below see the changes live.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) app.bar.findView(R.id.recyclerview_level3).getLayoutParams();
        app.bar.applyEffectType(262336);
        // Type 262336 drops the list's ALIGN_PARENT_LEFT rule (0), while 262176 sets it back to
        // TRUE.
        assertEquals(0, lp.getRules()[RelativeLayout.ALIGN_PARENT_LEFT]);
        app.bar.applyEffectType(262176);
        assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.ALIGN_PARENT_LEFT]);
    }

    @Test
    public void selectionFollowsTheClipsEffectAndNoMatchSelectsNone() throws Exception {
        App app = startOnClip();
        List<EffectItem> filters = app.bar.loadFilterList();
        app.service.getClip(0).setEffectId("f3.png.fog");
        // A null path makes the selection use the clip's own effect id; a match returns true and
        // selects child 2, "Vivid".
        assertTrue(app.bar.updateEffectSelection(null, 262176));
        assertTrue(filters.get(0).getChildren().get(2).isSelected());
        assertFalse(app.bar.isNoneSelected());
        assertEquals("Vivid", app.bar.findEffectNameByPath("f3.png.fog", 262176));
        // a tail of one of the first entries of the remap table selects the entry after it
        assertTrue(app.bar.updateEffectSelection("0.png.fog", 262176));
        assertTrue(filters.get(0).getChildren().get(10).isSelected());
        View leftEffect = Navigator.getLeftFragment(app.activity).getView().findViewById(R.id.left_effect);
        leftEffect.setSelected(true);
        // An id with no match returns false, selects none and also clears the left fragment's
        // effect button.
        assertFalse(app.bar.updateEffectSelection("nothing.png.fog", 262176));
        assertTrue(app.bar.isNoneSelected());
        assertFalse(leftEffect.isSelected());
        // An empty path maps to the name "none", and type 1 finds no match at all.
        assertEquals("none", app.bar.findEffectNameByPath("", 262176));
        assertFalse(app.bar.updateEffectSelection(null, 1));
    }

    @Test
    public void captionSelectionComesFromTheClipsCaptionClip() throws Exception {
        App app = startOnClip();
        List<EffectItem> captions = app.bar.loadCaptionItems();
        // A caption decorator with effect id "title_id10" is attached to the selected clip, and
        // selection reads it from there.
        NativeClip caption = NativeInterface.addClip(NativeClip.TYPE_CAPTION, "title_id10");
        caption.setEffectId("title_id10");
        app.service.getClip(0).addDecoratorClip(caption);
        // With arguments (0, -2, true), caption item 2 is selected and the level 3 adapter reports
        // position 2; (0, -1, false) selects none.
        app.bar.updateCaptionSelection(0, -2, true);
        assertTrue(captions.get(2).isSelected());
        assertEquals(2, app.bar.adapterLevel3.getSelectedPosition());
        assertFalse(app.bar.isNoneSelected());
        app.bar.updateCaptionSelection(0, -1, false);
        assertTrue(app.bar.isNoneSelected());
        LinearLayoutManager lm = (LinearLayoutManager) app.bar.recyclerLevel6.getLayoutManager();
        app.bar.updateListData(app.bar.loadFilterList().get(0).getChildren(), 6);
        // Level 6 lays out its items asynchronously, so scrolling waits until more than one child
        // exists.
        App.await(() -> app.bar.recyclerLevel6.getChildCount() > 1);
        // Scrolling with (14, 14, 6) sets stackFromEnd on level 6's layout manager, and (0, 14, 6)
        // clears it.
        app.bar.scrollLayoutToPosition(14, 14, 6);
        assertTrue(lm.getStackFromEnd());
        app.bar.scrollLayoutToPosition(0, 14, 6);
        assertFalse(lm.getStackFromEnd());
    }

    @Test
    public void noneButtonRemovesTheCurrentKindOfEffect() throws Exception {
        App app = startOnClip();
        NativeClip clip = app.service.getClip(0);
        app.bar.loadFilterList();
        // Each block loads a list and applies a type, then sets up that kind of effect on the clip
        // before pressing a none control.
        app.bar.applyEffectType(262176);
        clip.setEffectId("f2.png.fog");
        NativeInterface.setClipVideoEffect(clip.getVideoClipId(), "f2.png.fog", false);
        app.bar.findView(R.id.bottom_left_none).performClick();
        // The filter is cleared in both the model and the engine, both ending as an empty string.
        assertEquals("", clip.getEffectId());
        assertEquals("", NativeInterface.getClipVideoEffect(clip.getVideoClipId()));
        app.bar.loadOverlayList();
        app.bar.applyEffectType(262192);
        clip.setAttachOverlayClip(NativeInterface.addClip(5, "overlay_id1.flv"));
        app.bar.findView(R.id.txt).performClick();
        // Pressing the txt control detaches the overlay clip.
        assertNull(clip.getAttachOverlayClip());
        app.bar.loadElementList();
        app.bar.applyEffectType(262208);
        clip.setAttachSubClip(NativeInterface.addClip(6, "element_id1.flv"));
        // With track 1 moved to time 9, removing the element detaches it and resets that track to
        // 0.
        NativeInterface.seek(1, 9, 0);
        app.bar.findView(R.id.txt).performClick();
        assertNull(clip.getAttachSubClip());
        assertEquals(0, NativeInterface.getCurrentTrackTime(1), 1e-9);
        app.bar.loadCaptionItems();
        app.bar.applyEffectType(262224);
        clip.addDecoratorClip(NativeInterface.addClip(NativeClip.TYPE_CAPTION, "title_id1"));
        app.bar.findView(R.id.txt).performClick();
        // Removing the caption decorator also leaves the service paused.
        assertNull(clip.getAttachCaptionClip());
        assertTrue(app.service.isPaused());
    }

    @Test
    public void reloadsAndMessagesRebuildTheLists() throws Exception {
        App app = startOnClip();
        app.bar.updateListDataAnimated(app.bar.loadFilterList().get(0).getChildren(), 6, 0.4f);
        app.bar.reloadLevelData(262192, 0.4f);
        // reloadLevelData with a scale value animates level 6 with a ScaleAnimation and shows
        // level 3 holding a single group item.
        assertTrue(app.bar.findView(R.id.buttons_level6).getAnimation() instanceof ScaleAnimation);
        assertEquals(View.VISIBLE, app.bar.findView(R.id.buttons_level3).getVisibility());
        assertEquals(1, app.bar.adapterLevel3.getItemCount());
        app.bar.updateListDataAnimated(app.bar.loadOverlayList().get(0).getChildren(), 6, 0.4f);
        // Message 36871 with arg1 262208 also rebuilds level 3, now from the group whose first
        // child is "Tree", but attaches no ScaleAnimation to level 6.
        Message reload = app.bar.msgHandler.obtainMessage(36871);
        reload.arg1 = 262208;
        app.bar.msgHandler.sendMessage(reload);
        idle();
        assertFalse(app.bar.findView(R.id.buttons_level6).getAnimation() instanceof ScaleAnimation);
        assertEquals("Tree", app.bar.adapterLevel3.getItem(0).getChildren().get(0).getName());
        // Message 36865 carrying "filterList" puts the 15-child filter group back on level 3.
        app.bar.msgHandler.sendMessage(app.bar.msgHandler.obtainMessage(36865, "filterList"));
        idle();
        assertEquals(15, app.bar.adapterLevel3.getItem(0).getChildren().size());
        // Message 36866 with arg1 2 and object "Renamed" renames level 3's first item.
        app.bar.msgHandler.sendMessage(app.bar.msgHandler.obtainMessage(36866, 2, 0, "Renamed"));
        idle();
        assertEquals("Renamed", app.bar.adapterLevel3.getItem(0).getName());
        int[] changes = new int[1];
        // One counter is shared by all three adapters, so the assert counts the total across them.
        RecyclerView.AdapterDataObserver counter = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        };
        app.bar.adapterLevel2.registerAdapterDataObserver(counter);
        app.bar.adapterLevel3.registerAdapterDataObserver(counter);
        app.bar.adapterLevel6.registerAdapterDataObserver(counter);
        // Messages 40962, 40963 and 40966 together yield exactly three onChanged calls.
        for (int what : new int[]{40962, 40963, 40966}) {
            app.bar.msgHandler.sendEmptyMessage(what);
        }
        idle();
        assertEquals(3, changes[0]);
    }

    @Test
    public void backLeavesTheItemLevelForTheEffectMenu() throws Exception {
        App app = startOnClip();
        app.bar.applyEffectType(262176);
        app.bar.bindBackButton();
        assertEquals("Back", ((TextView) app.bar.findView(R.id.txt_back)).getText().toString());
        EffectItem first = app.bar.loadFilterList().get(0).getChildren().get(0);
        app.bar.putPositionEffect(262176, app.bar.loadFilterList().get(0));
        // A second put for the same type replaces the first, so the child item is the one
        // returned.
        app.bar.putPositionEffect(262176, first);
        assertSame(first, app.bar.getPositionEffect(262176));
        app.bar.updateListDataAnimated(app.bar.loadFilterList().get(0).getChildren(), 6, 0.4f);
        // Back from level 6 clears the stored effect for the current type, hides level 6 and shows
        // level 3.
        app.bar.findView(R.id.bottom_left_back).performClick();
        assertNull(app.bar.getPositionEffect(262176));
        assertEquals(View.GONE, app.bar.findView(R.id.buttons_level6).getVisibility());
        assertEquals(View.VISIBLE, app.bar.findView(R.id.buttons_level3).getVisibility());
        app.bar.putPositionEffect(1, first);
        // clearPositionEffects empties the stored effects for every type, including type 1.
        app.bar.clearPositionEffects();
        assertNull(app.bar.getPositionEffect(1));
    }
}
