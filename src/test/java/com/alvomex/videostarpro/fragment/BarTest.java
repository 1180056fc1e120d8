/*
 * Drives the bottom bar fragment through the App fixture. The tests cover the level 1 clip list
 * and its thumbnails, adapter refreshes after bitmap loads, the add button's picker round trip and
 * OK mode, drag reordering and gesture toggling, level switching with the clip menu, and the
 * unbind when the fragment is removed. Each test starts a fresh app and lets posted work run with
 * idle or await before asserting.
 */
package com.alvomex.videostarpro.fragment;

import static com.alvomex.videostarpro.fragment.App.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvomex.starfx.videoshow.R;
import com.wondershare.filmorago.model.EffectItem;
import com.wondershare.filmorago.view.adapter.EffectAdapter;
import com.wondershare.utils.bitmap.BitmapRequest;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Start, the clip bar (level 1), the add button, dragging, the levels. */
@RunWith(RobolectricTestRunner.class)
public class BarTest {
    @Test
    public void editorOpensOnLevelOneWithClipThumbnails() throws Exception {
        App app = App.start("image", "image");
        RecyclerView list = (RecyclerView) app.bar.findView(R.id.recyclerview_level1);
        assertEquals(View.VISIBLE, app.bar.findView(R.id.buttons_level1).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        // Thumbnails load in the background and post back, so the test waits until the second
        // item's icon holds a BitmapDrawable; the assert that follows catches a timeout, because
        // await itself never fails.
        App.await(() -> ((ImageView) list.getChildAt(1).findViewById(R.id.item_icon)).getDrawable() instanceof BitmapDrawable);
        assertTrue(((ImageView) list.getChildAt(1).findViewById(R.id.item_icon)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void bitmapLoadsRefreshTheListOfTheLevelShown() throws Exception {
        App app = App.start("image");
        // Index i of adapters belongs to levels[i]: level 2, 3 and 6 in turn.
        EffectAdapter[] adapters = {app.bar.adapterLevel2, app.bar.adapterLevel3, app.bar.adapterLevel6};
        int[] levels = {2, 3, 6};
        for (int i = 0; i < levels.length; i++) {
            int[] changes = new int[1];
            adapters[i].registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    changes[0]++;
                }
            });
            // Switching to the level with an empty list makes it the level shown before the bitmap
            // callback arrives.
            app.bar.updateListData(new ArrayList<>(), levels[i]);
            // Zeroed after the switch so only the notification caused by onBitmapLoad is counted:
            // exactly one onChanged on the shown level's adapter.
            changes[0] = 0;
            app.bar.onBitmapLoad(new BitmapRequest());
            idle();
            assertEquals(1, changes[0]);
        }
    }

    @Test
    public void addButtonPicksAFileThatJoinsTheProject() throws Exception {
        App app = App.start("image");
        app.bar.findView(R.id.clip_add).performClick();
        // The add button launches a content picker for a result rather than adding a clip
        // directly.
        Intent picker = shadowOf(app.activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File picked = new File(app.activity.getFilesDir(), "picked.mp4");
        picked.createNewFile();
        // Delivering a file URI for an empty .mp4 as the picker's result adds it as the project's
        // second clip, typed "video", and logs "Edit/add" under the "trackerpro" tag.
        shadowOf(app.activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        assertEquals(2, app.service.getClipCount());
        assertEquals("video", app.bar.clipList.get(1).getResourceType());
        assertTrue(ShadowLog.getLogsForTag("trackerpro").stream().anyMatch(l -> l.msg.equals("Edit/add")));
    }

    @Test
    public void okModeEndsThroughTheServiceBackToAddMode() throws Exception {
        App app = App.start("image");
        // In add mode 2 the button reads "OK"; clicking it, after idle, returns the label to "Add"
        // and starts no picker activity.
        app.bar.setAddMode(2);
        TextView text = (TextView) app.bar.findView(R.id.clip_add_text);
        assertEquals("OK", text.getText().toString());
        app.bar.findView(R.id.clip_add).performClick();
        idle();
        assertEquals("Add", text.getText().toString());
        assertNull(shadowOf(app.activity).getNextStartedActivityForResult());
    }

    @Test
    public void draggingReordersClipsUnlessGesturesAreOff() throws Exception {
        App app = App.start("image", "video");
        RecyclerView list = (RecyclerView) app.bar.findView(R.id.recyclerview_level1);
        String first = app.service.getClip(0).getMediaPath();
        long t = SystemClock.uptimeMillis();
        // Touch down on the first item, then advance the looper one second of its time so a
        // long-press delay can pass before the moves.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 30, 30, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Moves to x 80 and then 130 and releases; afterwards the first clip's path sits at index
        // 1 in both the service and the bar's own list.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, 80, 30, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1150, MotionEvent.ACTION_MOVE, 130, 30, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 130, 30, 0));
        assertEquals(first, app.service.getClip(1).getMediaPath());
        assertEquals(first, app.bar.clipList.get(1).getImagePath());
        app.bar.setGestureEnabled(false);
        // Disabling gestures removes the list's only item decoration, and enabling them restores
        // exactly one, so a repeated enable adds no duplicate.
        assertEquals(0, list.getItemDecorationCount());
        app.bar.setGestureEnabled(true);
        assertEquals(1, list.getItemDecorationCount());
    }

    @Test
    public void levelsShowTheirListsAndTheClipMenuFitsTheClip() throws Exception {
        App app = App.start("image", "video");
        app.bar.selectClipAt(0);
        // With the image clip selected, the menu opens with "DURATION"; the video clip's menu has
        // 11 entries.
        List<EffectItem> imageMenu = app.bar.buildBottomMenuItems();
        app.bar.updateListData(imageMenu, 2);
        // Showing level 2 hides level 1's buttons; an animated switch to level 3 shows its
        // buttons, and refreshClipList returns to level 1 with both clips listed.
        assertEquals(View.GONE, app.bar.findView(R.id.buttons_level1).getVisibility());
        assertEquals(View.VISIBLE, app.bar.findView(R.id.buttons_level2).getVisibility());
        assertEquals("DURATION", imageMenu.get(0).getName());
        app.bar.selectClipAt(1);
        assertEquals(11, app.bar.buildBottomMenuItems().size());
        app.bar.updateListDataAnimated(app.bar.loadFilterList(), 3, 0.5f);
        assertEquals(View.VISIBLE, app.bar.findView(R.id.buttons_level3).getVisibility());
        app.bar.refreshClipList();
        assertEquals(View.VISIBLE, app.bar.findView(R.id.buttons_level1).getVisibility());
        assertEquals(2, ((RecyclerView) app.bar.findView(R.id.recyclerview_level1)).getAdapter().getItemCount());
    }

    @Test
    public void destroyUnbindsTheStoreAndDropsTheLists() throws Exception {
        App app = App.start("image");
        assertTrue(app.bar.downloadManager != null);
        app.activity.getFragmentManager().beginTransaction().remove(app.bar).commitNow();
        // Removing the fragment unbinds exactly one service connection and sets clipList to null.
        assertEquals(1, shadowOf(app.activity.getApplication()).getUnboundServiceConnections().size());
        assertNull(app.bar.clipList);
    }
}
