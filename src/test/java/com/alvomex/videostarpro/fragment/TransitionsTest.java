/*
 * Tests the level-4 list that interleaves clips with transitions, and how a clip index plus a
 * before-or-after flag maps to a position in it. With n clips the list has 2n − 1 items: clip k at
 * position 2k and the transition in front of it at 2k − 1. Four clips therefore give clips at 0,
 * 2, 4 and 6 and transitions at 1, 3 and 5.
 */
package com.alvomex.videostarpro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alvomex.starfx.videoshow.R;
import com.wondershare.filmorago.model.EffectItem;
import com.wondershare.filmorago.view.adapter.EffectAdapter;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Clips and transitions (level 4). */
@RunWith(RobolectricTestRunner.class)
public class TransitionsTest {
    @Test
    public void listPutsATransitionInFrontOfEveryClipButTheFirst() throws Exception {
        // One clip gives a one-item list with no transition.
        assertEquals(1, App.start("image").bar.loadClipAndTransitionList().size());
        App app = App.start("image", "video", "image", "image");
        List<EffectItem> list = app.bar.loadClipAndTransitionList();
        assertEquals(7, list.size());
        // The transition item uses action type 262321 and carries the id of the clip it stands in
        // front of.
        assertEquals(262321, list.get(1).getActionType());
        assertEquals(app.service.getClip(1).getVideoClipId(), list.get(1).getId());
        // A second call returns the same list object rather than a rebuilt one.
        assertSame(list, app.bar.loadClipAndTransitionList());
        app.bar.updateListData(list, 4);
        assertEquals(View.VISIBLE, app.bar.findView(R.id.buttons_level4).getVisibility());
        assertEquals(7, app.bar.adapterLevel4.getItemCount());
    }

    @Test
    public void selectStatusPicksTheTransitionAroundTheClip() throws Exception {
        App app = App.start("image", "image", "image", "image");
        // On the level-1 clip list the index maps straight to position 1.
        app.bar.updateClipSelectStatus(1, false);
        assertEquals(1, ((EffectAdapter) ((RecyclerView) app.bar.findView(R.id.recyclerview_level1)).getAdapter()).getSelectedPosition());
        app.bar.updateListData(app.bar.loadClipAndTransitionList(), 4);
        // true picks the transition after clip 2: 2·2 + 1 = 5.
        app.bar.updateClipSelectStatus(2, true);
        assertEquals(5, app.bar.adapterLevel4.getSelectedPosition());
        assertSame(app.bar.adapterLevel4.getItem(5), app.bar.getCurrentClip());
        app.bar.updateClipSelectStatus(2, false);
        // false picks the transition before clip 2: 2·2 − 1 = 3.
        assertEquals(3, app.bar.adapterLevel4.getSelectedPosition());
        app.bar.updateClipSelectStatus(3, true);
        // Clip 3 is last, and the position after it, 7, is past the end, so the last transition,
        // 5, is chosen.
        assertEquals(5, app.bar.adapterLevel4.getSelectedPosition());
        app.bar.updateClipSelectStatus(0, false);
        // The position before clip 0 would be −1, so the first transition, 1, is chosen.
        assertEquals(1, app.bar.adapterLevel4.getSelectedPosition());
        // re-selecting the same position leaves the current selection alone
        EffectItem other = app.bar.adapterLevel4.getItem(0);
        app.bar.setCurrentClip(other);
        // After clip 0 is 0·2 + 1 = 1, the position already selected.
        app.bar.updateClipSelectStatus(0, true);
        assertSame(other, app.bar.getCurrentClip());
    }

    @Test
    public void selectingAClipSelectsTheTransitionInFrontOfIt() throws Exception {
        App app = App.start("image", "image", "image");
        List<EffectItem> list = app.bar.loadClipAndTransitionList();
        app.bar.updateListData(list, 4);
        // Selecting clip 2 at position 4 makes it current and selects the transition in front of
        // it, at position 3.
        app.bar.selectClipAndTransition(list.get(4));
        assertSame(list.get(4), app.bar.getCurrentClip());
        assertSame(list.get(3), app.bar.getSelectedClip());
        // Clip 0 has no transition in front of it, so the selected transition stays at 3.
        app.bar.selectClipAndTransition(list.get(0));
        assertSame(list.get(3), app.bar.getSelectedClip());
    }
}
