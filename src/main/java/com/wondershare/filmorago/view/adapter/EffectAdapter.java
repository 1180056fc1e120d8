/*
 * A RecyclerView adapter over a list of EffectItem that it holds by reference. It draws each row
 * from its item's state and, for clip lists, moves clips in RenderService when rows are dragged.
 * An item with an image path gets its bitmap from the application's loader, with the item's own
 * listener passed along; otherwise its icon shows. A row shows as selected when the adapter's
 * position, the item's own flag or a selected child says so.
 */
package com.wondershare.filmorago.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvomex.starfx.videoshow.R;
import com.alvomex.videostarpro.base.WSApplication;
import com.alvomex.videostarpro.services.RenderService;
import com.wondershare.filmorago.model.EffectItem;
import com.wondershare.utils.bitmap.BitmapRequest;
import com.wondershare.utils.bitmap.LoadPriority;
import com.wondershare.utils.bitmap.MediaType;
import com.wondershare.utils.display.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar list of EffectItems: each row shows the item's loaded image (or its icon), its name, and
 * whether it is selected (the selected position, a selected item, or a group with a selected
 * child) or marked.
 */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.Holder> {
    private final Context context;
    /**
     * Held by reference, so moveItem reorders the caller's list as well.
     */
    private List<EffectItem> items = new ArrayList<>();
    private int selectedPosition = -1;

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.item_icon);
            name = view.findViewById(R.id.item_name);
        }
    }

    public EffectAdapter(Context context) {
        this.context = context;
    }

    /** Shows this list; the adapter keeps the list itself, so changes to it show on a refresh. */
    public void setItems(List<EffectItem> items) {
        // Null becomes an empty list, so counting and binding never meet null. No notify is sent
        // here, so the caller must refresh the view.
        this.items = items != null ? items : new ArrayList<>();
    }

    /** Lets go of the list shown, leaving the caller's list as it is. */
    public void clearItems() {
        // Like setItems, this sends no notify.
        items = new ArrayList<>();
    }

    public EffectItem getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * -1 clears the position selection; the items' own selected flags are left unchanged.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /** Marks the row of the clip being edited: the same mark as a selection. */
    public void setFocusPosition(int position) {
        setSelectedPosition(position);
    }

    /** Gives the item at position a new state and name, e.g. a download's progress. */
    public void updateItem(int position, int state, String name) {
        // getItem returns null for positions out of range, so those are ignored. Only the changed
        // row is rebound.
        EffectItem item = getItem(position);
        if (item != null) {
            item.setGroupState(state);
            item.setName(name);
            notifyItemChanged(position);
        }
    }

    /** Moves a row, and the clip it stands for in the project's order. */
    public void moveItem(int from, int to) {
        // [A, B, C, D] moved from 0 to 2 becomes [B, C, A, D]. Indices are then rewritten from 0
        // to 3, so each item's index matches its row again.
        items.add(to, items.remove(from));
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setIndex(i);
        }
        RenderService service = RenderService.getInstance();
        if (service != null) {
            // The project's clip order follows with the same from and to. While no RenderService
            // exists, only the list moves.
            service.moveClip(from, to);
        }
        // Animates the single move instead of rebinding every row.
        notifyItemMoved(from, to);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_effect, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        EffectItem item = items.get(position);
        if (item.getNameRes() != -1) {
            holder.name.setText(item.getNameRes());
        } else {
            holder.name.setText(item.getName());
        }
        Bitmap bitmap = null;
        if (item.getImagePath() != null) {
            BitmapRequest request = new BitmapRequest();
            request.setPath(item.getImagePath());
            request.setSize(DisplayUtils.getThumbnailSize(context));
            // Only "video" loads as a video frame; any other type, null included, loads as an
            // image.
            request.setMediaType("video".equals(item.getResourceType()) ? MediaType.Video : MediaType.Image);
            request.setPosition(position);
            request.setListener(item.getBitmapLoadListener());
            bitmap = ((WSApplication) context.getApplicationContext()).loadBitmap(request, LoadPriority.Queue);
        }
        // A null result from the loader, or no image path at all, falls back to the icon, and to
        // an empty image when the icon is -1.
        if (bitmap != null) {
            holder.icon.setImageBitmap(bitmap);
        } else if (item.getIconRes() != -1) {
            holder.icon.setImageResource(item.getIconRes());
        } else {
            holder.icon.setImageDrawable(null);
        }
        // The three sources are combined, so clearing the position alone does not unselect an item
        // whose own flag, or one of its children, is selected.
        holder.itemView.setSelected(position == selectedPosition || item.isSelected() || item.hasSelectedChild());
        // Marked maps to the activated state, separate from selected, so the row background can
        // style it differently.
        holder.itemView.setActivated(item.isMarked());
    }
}
