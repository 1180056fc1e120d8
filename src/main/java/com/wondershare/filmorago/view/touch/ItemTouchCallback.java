/*
 * Connects ItemTouchHelper to EffectAdapter. Horizontal drags are allowed, and each step of a drag
 * goes to moveItem, which reorders both the list and the project's clips.
 */
package com.wondershare.filmorago.view.touch;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.wondershare.filmorago.view.adapter.EffectAdapter;

/** Long-press dragging of a horizontal clip list: a drop moves the clip there. */
public class ItemTouchCallback extends ItemTouchHelper.Callback {
    private final EffectAdapter adapter;

    public ItemTouchCallback(EffectAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Left and right only, to suit a horizontal list; the 0 passes no swipe directions.
        return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        // Called for each row the dragged item passes, so a long drag moves the clip one row at a
        // time. Returning true tells the helper the move took place.
        adapter.moveItem(from.getAdapterPosition(), to.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Swiping is off (no swipe flags), so this is never called.
    }
}
