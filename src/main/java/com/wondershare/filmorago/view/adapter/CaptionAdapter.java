/*
 * A RecyclerView adapter for a clip's captions. It keeps its own list of CaptionInfo, tracks one
 * selected position, and redraws every row after each change. Captions come in all at once through
 * setCaptions, singly through addCaption, or singly with selection through appendCaption, and a
 * tap moves the selection. Selection is a position, not a key, so getCaptionPosition maps a key to
 * its current position.
 */
package com.wondershare.filmorago.view.adapter;

import android.content.Context;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvomex.starfx.videoshow.R;
import com.wondershare.filmorago.model.CaptionInfo;

import java.util.ArrayList;
import java.util.List;

/** The level-7 list: the captions of the current clip's subtitle clip; a tap selects one. */
public class CaptionAdapter extends RecyclerView.Adapter<CaptionAdapter.Holder> {
    private final Context context;
    /**
     * The adapter's own list: setCaptions copies entries in rather than holding the caller's list.
     */
    private final List<CaptionInfo> captions = new ArrayList<>();
    /**
     * -1 means nothing is selected. Replacing or clearing the captions resets it, and removing one
     * checks it.
     */
    private int selectedIndex = -1;

    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView view) {
            super(view);
        }
    }

    public CaptionAdapter(Context context) {
        this.context = context;
    }

    /** The selected caption's position, -1 when none is. */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getCaptionCount() {
        return captions.size();
    }

    public CaptionInfo getCaption(int index) {
        // Indices out of range, including -1, give null instead of throwing, so
        // getCaption(getSelectedIndex()) is null when nothing is selected.
        return index >= 0 && index < captions.size() ? captions.get(index) : null;
    }

    /** The position of the caption with this key, -1 when none has it. */
    public int getCaptionPosition(int key) {
        // A linear scan; when keys repeat, the first position wins.
        for (int i = 0; i < captions.size(); i++) {
            if (captions.get(i).getKey() == key) {
                return i;
            }
        }
        return -1;
    }

    public void addCaption(CaptionInfo caption) {
        // Leaves the current selection as it is, unlike appendCaption.
        captions.add(caption);
        notifyDataSetChanged();
    }

    public void removeCaption(int index) {
        if (index >= 0 && index < captions.size()) {
            captions.remove(index);
            // With captions 0 to 2 and 2 selected, removing 0 leaves two captions, so 2 is past
            // the end and the selection clears. Removing the selected caption also clears it.
            // Otherwise the selected number stays the same.
            if (selectedIndex >= captions.size() || selectedIndex == index) {
                selectedIndex = -1;
            }
            notifyDataSetChanged();
        }
    }

    public void clearCaptions() {
        captions.clear();
        selectedIndex = -1;
        notifyDataSetChanged();
    }

    public void setCaptions(List<CaptionInfo> list) {
        captions.clear();
        captions.addAll(list);
        selectedIndex = -1;
        notifyDataSetChanged();
    }

    /** Adds a new caption at the end and selects it. */
    public void appendCaption(String text, String fontPath, int color, int style, int key, RectF region, int size) {
        CaptionInfo caption = new CaptionInfo(key);
        caption.setText(text);
        caption.setFontName(fontPath);
        caption.setColor(color);
        caption.setStyle(style);
        caption.setTextRegion(region);
        caption.setFontSize(size);
        captions.add(caption);
        // The new caption is last, so its position is size minus one.
        selectedIndex = captions.size() - 1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return captions.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        // Padding values are in pixels.
        view.setPadding(24, 0, 24, 0);
        // getColor with a theme argument requires API level 23 or later.
        view.setTextColor(context.getResources().getColor(R.color.bar_text, null));
        view.setBackgroundResource(R.drawable.item_bg_selector);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        TextView view = (TextView) holder.itemView;
        view.setText(captions.get(position).getText());
        view.setSelected(position == selectedIndex);
        view.setOnClickListener(v -> {
            // The position is read at tap time, so it reflects changes made since binding. A full
            // redraw follows so the previously selected row loses its selected state.
            selectedIndex = holder.getAdapterPosition();
            notifyDataSetChanged();
        });
    }
}
