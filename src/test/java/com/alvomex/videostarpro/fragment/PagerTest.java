/*
 * Robolectric tests for the one-clip pager. Each test builds a fresh project with App.start from a
 * list of clip kinds and drives app.bar through its public calls or by clicking and touching its
 * views. The checks cover the page counter, the current clip, the service's render mode and the
 * playhead held by the NativeInterface engine stub. In that stub every image clip lasts 3 seconds
 * and main-track clips sit end to end, which gives the times the tests expect.
 */
package com.alvomex.videostarpro.fragment;

import static com.alvomex.videostarpro.fragment.App.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvomex.starfx.videoshow.R;
import com.alvomex.videostarpro.services.RenderMode;
import com.wondershare.jni.NativeInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The single-clip pager (level 2) and moving between clips. */
@RunWith(RobolectricTestRunner.class)
public class PagerTest {
    /**
     * Reads the pager counter, shown as "position/count", for example "2/3" on the second of three
     * clips.
     */
    private static String counter(App app) {
        return ((TextView) app.bar.findView(R.id.text_page_show)).getText().toString();
    }

    @Test
    public void pagerShowsTheFirstClipWithItsThumbnailAndShowAllClipsEndsIt() throws Exception {
        App app = App.start("image", "video", "image");
        app.bar.showSingleClip();
        assertEquals(View.VISIBLE, app.bar.findView(R.id.buttons_level2).getVisibility());
        assertEquals("1/3", counter(app));
        assertEquals(RenderMode.SHOW_ONE_CLIP, app.service.getShowMode());
        ImageView thumbnail = (ImageView) app.bar.findView(R.id.button_clip);
        // Waits until the thumbnail holds a bitmap that is not 16 pixels wide, then expects the
        // one that is 100 pixels wide.
        App.await(() -> thumbnail.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() != 16);
        assertEquals(100, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
        app.bar.showAllClips();
        assertEquals(RenderMode.SHOW_ALL_CLIP, app.service.getShowMode());
    }

    @Test
    public void pageButtonsMoveBetweenClipsWithoutWrapping() throws Exception {
        App app = App.start("image", "image", "image");
        app.bar.showSingleClip();
        // Playback is started first so that the next assertion shows the page-down click paused
        // it.
        app.service.setPaused(false);
        app.bar.findView(R.id.main_page_down).performClick();
        assertTrue(app.service.isPaused());
        assertEquals(1, app.bar.getCurrentClip().getIndex());
        // With 3-second images laid end to end, clip 1 starts at 3.0 s on the main track, and the
        // playhead is expected there after moving to it.
        assertEquals(3.0, NativeInterface.getCurrentTrackTime(0), 1e-9);
        assertEquals("2/3", counter(app));
        app.bar.findView(R.id.main_page_down).performClick();
        // This third page-down is on the last clip, so the counter stays "3/3" instead of wrapping
        // to "1/3".
        app.bar.findView(R.id.main_page_down).performClick();
        assertEquals("3/3", counter(app));
        app.bar.findView(R.id.main_page_up).performClick();
        assertEquals("2/3", counter(app));
        app.bar.selectClipAt(0);
        // On clip 0 page-up stays on clip 0 instead of wrapping to the last clip.
        app.bar.findView(R.id.main_page_up).performClick();
        assertEquals(0, app.bar.getCurrentClip().getIndex());
        // Five clicks were made (three down, two up), including the two that did not move, and
        // each is expected to log one "Edit-Clip/" event through the trackerpro log.
        assertEquals(5, ShadowLog.getLogsForTag("trackerpro").stream().filter(l -> l.msg.startsWith("Edit-Clip/")).count());
    }

    @Test
    public void flingOnTheThumbnailMovesToTheNextClip() throws Exception {
        App app = App.start("image", "image");
        app.bar.showSingleClip();
        View thumbnail = app.bar.findView(R.id.button_clip);
        long t = SystemClock.uptimeMillis();
        // A leftward drag from x 400 to x 100 within 20 ms is expected to count as a fling onto
        // the next clip.
        thumbnail.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 50, 0));
        thumbnail.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300, 50, 0));
        thumbnail.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 50, 0));
        assertEquals("2/2", counter(app));
    }

    @Test
    public void deletingKeepsTheLastClipAndSelectsTheNeighbour() throws Exception {
        App app = App.start("image", "image", "image");
        app.bar.selectClipAt(2);
        // Deleting the last of three clips selects the neighbour before it, index 1, and the
        // level-1 list shrinks to two items.
        app.bar.deleteCurrentClip();
        assertEquals(1, app.bar.getCurrentClip().getIndex());
        assertEquals(2, ((RecyclerView) app.bar.findView(R.id.recyclerview_level1)).getAdapter().getItemCount());
        app.bar.deleteCurrentClip();
        // Three deletions on three clips leave one, because the third deletion is refused.
        app.bar.deleteCurrentClip();
        assertEquals(1, app.bar.clipList.size());
        // With one clip left, an index past the end lands on clip 0.
        app.bar.selectClipAt(5);
        assertEquals(0, app.bar.getCurrentClip().getIndex());
    }

    @Test
    public void selectNextClipMovesOnAndStopsAtTheEnd() throws Exception {
        App app = App.start("image", "image");
        app.bar.selectClipAt(0);
        app.bar.selectNextClip();
        assertEquals(1, app.bar.getCurrentClip().getIndex());
        // On the last clip selectNextClip stays put rather than wrapping.
        app.bar.selectNextClip();
        assertEquals(1, app.bar.getCurrentClip().getIndex());
    }

    @Test
    public void resolutionMessageRedrawsThePreviewInsideTheShownClip() throws Exception {
        App app = App.start("image", "image");
        app.bar.showSingleClip();
        app.service.seekToClip(0, 0);
        // 100 s lies past both 3-second images, which cover 0 to 6 s on the timeline.
        NativeInterface.seek(0, 100, 0);
        app.bar.msgHandler.sendEmptyMessage(36870);
        // The redraw is expected to pull the playhead back to 3.0, the end of clip 0's 0 to 3 s
        // span.
        idle();
        assertEquals(3.0, NativeInterface.getCurrentTrackTime(0), 1e-9);
    }
}
