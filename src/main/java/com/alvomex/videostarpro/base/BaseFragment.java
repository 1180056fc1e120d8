/*
 * Gives editor fragments one shared setup for a single main RecyclerView list. onAttach keeps the
 * host Activity, and onViewCreated keeps the root view and then calls initHandler before
 * initViews, so a subclass's initViews can rely on the handler already existing. Subclasses share
 * the list, its EffectAdapter and a main-thread Handler. They fill the list through setClipItems
 * and redraw single rows through refreshClipItem.
 */
package com.alvomex.videostarpro.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alvomex.starfx.videoshow.R;
import com.alvomex.videostarpro.services.RenderService;
import com.wondershare.filmorago.model.EffectItem;
import com.wondershare.filmorago.view.adapter.EffectAdapter;

import java.util.List;

/**
 * A fragment of the editor with one main list (the level-1 list of the bottom bar). onViewCreated
 * runs initHandler() then initViews(); subclasses override both and chain to these.
 */
public class BaseFragment extends Fragment {
    protected Activity activity;
    protected RecyclerView mainRecyclerView;
    protected EffectAdapter mainAdapter;
    private View rootView;
    /**
     * Only initViews reads this, so setLayoutMode must be called before that runs, for example in
     * a subclass's initViews ahead of the chained call.
     */
    private int layoutMode = LinearLayoutManager.HORIZONTAL;
    private Handler uiHandler;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to a Context that is not
        // an Activity.
        activity = (Activity) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        initHandler();
        initViews();
    }

    /** The main list's orientation: 0 horizontal, 1 vertical (LinearLayoutManager's values). */
    protected void setLayoutMode(int mode) {
        layoutMode = mode;
    }

    protected void initHandler() {
        uiHandler = new Handler(Looper.getMainLooper());
    }

    protected void initViews() {
        // findView needs rootView, which onViewCreated sets just before calling this.
        mainRecyclerView = (RecyclerView) findView(R.id.recyclerview_level1);
        mainAdapter = new EffectAdapter(activity);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(layoutMode);
        mainRecyclerView.setLayoutManager(layoutManager);
        mainRecyclerView.setAdapter(mainAdapter);
    }

    public View findView(int id) {
        return rootView.findViewById(id);
    }

    protected void setClipItems(List<EffectItem> items) {
        mainAdapter.setItems(items);
        // Every row is repainted, since any part of the list may have changed.
        mainAdapter.notifyDataSetChanged();
    }

    protected RenderService getRenderService() {
        return RenderService.getInstance();
    }

    /** Redraws one row of the main list; safe to call from any thread. */
    protected void refreshClipItem(int position) {
        // Posting through the main looper's handler moves the adapter call onto the UI thread. It
        // needs initHandler to have run, which happens in onViewCreated.
        uiHandler.post(() -> mainAdapter.notifyItemChanged(position));
    }
}
