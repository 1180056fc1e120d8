/*
 * Robolectric tests of the effect store and of downloaded effect groups. They open
 * StoreMallActivity from the bar's more buttons and download groups through
 * app.bar.downloadManager. They then check the shared EffectStateStore marks, the files under
 * EffectPathResolver's local directory and the level-3 list the bar shows. A download finishes
 * later than the call that starts it, so each test waits with App.await until the state store, a
 * listener or the adapter shows the result before asserting.
 */
package com.alvomex.videostarpro.fragment;

import static com.alvomex.videostarpro.fragment.App.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alvomex.starfx.videoshow.R;
import com.alvomex.videostarpro.small.StoreMallActivity;
import com.alvomex.videostarpro.small.data.EffectFile;
import com.alvomex.videostarpro.small.data.EffectGroup;
import com.alvomex.videostarpro.small.data.EffectRepository;
import com.alvomex.videostarpro.small.data.EffectStateStore;
import com.alvomex.videostarpro.small.download.MallDownloadListener;
import com.alvomex.videostarpro.small.storage.EffectPathResolver;
import com.wondershare.filmorago.model.EffectItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The effect store and downloaded effect groups. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * One shared instance recording which groups are downloaded, keyed by group id and kind, for
     * example ("filter_warm", "filter").
     */
    private static final EffectStateStore STATE = EffectStateStore.getInstance();

    /**
     * Starts on one image with the filter list loaded into level 3, where downloaded filter groups
     * then appear.
     */
    private static App startOnFilters() throws Exception {
        App app = App.start("image");
        app.bar.applyEffectType(262176);
        app.bar.updateListData(app.bar.loadFilterList(), 3);
        return app;
    }

    /**
     * Downloads the first group listed for the kind and waits until "<kind>_warm" is marked
     * downloaded, so that first group must be the warm one: for "filter", "filter_warm".
     */
    private static void download(App app, String tag) throws Exception {
        app.bar.downloadManager.download(EffectRepository.getInstance().getGroups(tag, false).get(0));
        App.await(() -> STATE.isDownloaded(tag + "_warm", tag));
    }

    @Test
    public void moreButtonOpensTheStoreOnTheCurrentKind() throws Exception {
        App app = App.start("image");
        app.bar.applyEffectType(262192);
        app.bar.findView(R.id.bottom_right_more).performClick();
        // The more button starts StoreMallActivity with fromType 3 for the effect type applied
        // just before.
        Intent store = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(StoreMallActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(3, store.getIntExtra("fromType", 0));
        app.bar.applyEffectType(262336);
        app.bar.findView(R.id.resource_more_button).performClick();
        // The resource more button, under this other type, opens the store with no fromType extra
        // at all.
        assertFalse(shadowOf(app.activity).getNextStartedActivity().hasExtra("fromType"));
        // Each of the two clicks logs one "Home/more" event.
        assertEquals(2, ShadowLog.getLogsForTag("trackerpro").stream().filter(l -> l.msg.equals("Home/more")).count());
        app.bar.hideMoreButton();
        assertEquals(View.GONE, app.bar.findView(R.id.bottom_right_more).getVisibility());
        app.bar.showMoreButton();
        assertEquals(View.VISIBLE, app.bar.findView(R.id.bottom_right_more).getVisibility());
    }

    @Test
    public void storeDownloadsATappedGroupAndReportsAFailedOne() throws Exception {
        App app = App.start("image");
        StoreMallActivity store = Robolectric.buildActivity(StoreMallActivity.class,
                new Intent(app.activity, StoreMallActivity.class).putExtra("fromType", 2)).setup().get();
        // The store's group list is the first child of its content view.
        ListView groups = (ListView) ((ViewGroup) store.findViewById(android.R.id.content)).getChildAt(0);
        // The groups load after setup, so the test waits for the single expected row, "Warm".
        App.await(() -> groups.getAdapter().getCount() == 1);
        assertEquals("Warm", groups.getAdapter().getItem(0));
        // Tapping row 0 downloads that group. The test then checks that one of its files,
        // sunny.png.fog, landed in the group's local directory.
        groups.performItemClick(null, 0, 0);
        App.await(() -> STATE.isDownloaded("filter_warm", "filter"));
        assertTrue(new File(EffectPathResolver.getLocalDir("filter", "warm"), "sunny.png.fog").exists());
        List<String> failed = new ArrayList<>();
        // Only failures are recorded; the other callbacks are left empty.
        app.bar.downloadManager.addListener(new MallDownloadListener() {
            public void onDownloadProgress(String id, int groupPos, long filePos, int progress, int total) {
            }

            public void onDownloadComplete(String id, int groupPos, long filePos, int completed, int total) {
            }

            public void onDownloadFailed(String groupId) {
                failed.add(groupId);
            }

            public void handleEffectSelection(String groupId) {
            }
        });
        // A group built by hand whose one file is expected to fail to download. The listener then
        // gets its id, and the state store does not mark it.
        app.bar.downloadManager.download(new EffectGroup("filter_gone", "gone",
                new ArrayList<>(Arrays.asList(new EffectFile(9, "Gone", "filter/gone/gone.json", "filter")))));
        App.await(() -> !failed.isEmpty());
        assertEquals(Arrays.asList("filter_gone"), failed);
        assertFalse(STATE.isDownloaded("filter_gone", "filter"));
    }

    @Test
    public void finishedDownloadAddsTheGroupToTheShownList() throws Exception {
        App app = startOnFilters();
        download(app, "filter");
        // After the download the level-3 list shows the group as a second item, "Warm". Its
        // children are its effects, and their local paths exist.
        App.await(() -> app.bar.adapterLevel3.getItemCount() == 2);
        EffectItem group = app.bar.adapterLevel3.getItem(1);
        assertEquals("Warm", group.getName());
        assertEquals("Amber", group.getChildren().get(1).getName());
        assertTrue(new File(group.getChildren().get(1).getEffectPath()).exists());
        app.bar.applyEffectType(262192);
        // With type 262192 applied, selecting "1featured_week" is expected to give item 0 twelve
        // children.
        app.bar.handleEffectSelection("1featured_week");
        idle();
        assertEquals(12, app.bar.adapterLevel3.getItem(0).getChildren().size());
        // Switches to level 6 with an empty list. Selecting the downloaded group there keeps level
        // 6 shown and leaves one item at level 3.
        app.bar.updateListDataAnimated(new ArrayList<>(), 6, 0.5f);
        app.bar.handleEffectSelection("1filter_warm");
        idle();
        assertEquals(View.VISIBLE, app.bar.findView(R.id.buttons_level6).getVisibility());
        assertEquals(1, app.bar.adapterLevel3.getItemCount());
    }

    @Test
    public void downloadedGroupsLoseMissingItemsAndEmptyGroupsAreDropped() throws Exception {
        App app = startOnFilters();
        download(app, "filter");
        File dir = new File(EffectPathResolver.getLocalDir("filter", "warm"));
        // Removes one downloaded file so the reload must drop that effect from the group.
        new File(dir, "sunny.png.fog").delete();
        app.bar.reloadLevelData(262176, -1f);
        // After the reload Amber is the group's first child, and the test expects id 0 and index 1
        // for it.
        EffectItem amber = app.bar.adapterLevel3.getItem(1).getChildren().get(0);
        assertEquals("Amber", amber.getName());
        assertEquals(0, amber.getId());
        assertEquals(1, amber.getIndex());
        // With its last file gone the group is empty, so the reload drops it from the list and
        // clears its downloaded mark.
        new File(dir, "amber.png.fog").delete();
        app.bar.reloadLevelData(262176, -1f);
        assertEquals(1, app.bar.adapterLevel3.getItemCount());
        assertFalse(STATE.isDownloaded("filter_warm", "filter"));
        // Marked downloaded without any download, so no file of the group was fetched here, and
        // loading the overlay list is expected to clear the mark.
        STATE.markDownloaded("overlay_snow", "overlay", "snow");
        EffectRepository.getInstance().getGroups("overlay", false);
        app.bar.loadOverlayList();
        assertFalse(STATE.isDownloaded("overlay_snow", "overlay"));
    }
}
