/*
 * Model for one row in the editor's bar lists. It holds fixed display data given at construction
 * plus state set later: position, paths, resource type, selection and mark flags, a bitmap
 * listener and optional children. EffectAdapter reads it to draw a row, and a group row's
 * selection comes from its children through hasSelectedChild.
 */
package com.wondershare.filmorago.model;

import com.wondershare.utils.bitmap.BitmapLoadListener;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a bar list: a clip, a transition, a menu button, an effect or an effect group
 * (an entry with children). It shows its icon, or the image at imagePath once loaded, and its
 * name (the string resource nameRes, or name when nameRes is -1).
 */
public class EffectItem {
    private final int itemType;
    /**
     * -1 means no icon; a row with no loaded bitmap and no icon shows an empty image.
     */
    private final int iconRes;
    /**
     * -1 means no string resource, in which case EffectAdapter shows name instead.
     */
    private final int nameRes;
    private String name;
    private final int actionType;
    private int id;
    /**
     * The item's position in its list. EffectAdapter.moveItem renumbers every item after a drag,
     * and Navigator uses this value to select and seek to a clip.
     */
    private int index;
    /**
     * When set, EffectAdapter loads this path as the row's image, taking precedence over the icon.
     */
    private String imagePath;
    private String effectPath;
    /**
     * EffectAdapter loads the image as a video frame when this is "video", and as an image
     * otherwise.
     */
    private String resourceType;
    private String groupId;
    private int groupState;
    /**
     * EffectAdapter maps selected to the view's selected state and marked to its activated state,
     * so the two can look different.
     */
    private boolean selected;
    private boolean marked;
    private BitmapLoadListener bitmapLoadListener;
    /**
     * Null for a plain item. hasChildren also treats an empty list as having no children.
     */
    private List<EffectItem> children;

    public EffectItem(int itemType, int iconRes, int nameRes, String name, int actionType) {
        this.itemType = itemType;
        this.iconRes = iconRes;
        this.nameRes = nameRes;
        this.name = name;
        this.actionType = actionType;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getNameRes() {
        return nameRes;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getActionType() {
        return actionType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getEffectPath() {
        return effectPath;
    }

    public void setEffectPath(String effectPath) {
        this.effectPath = effectPath;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupState(int groupState) {
        this.groupState = groupState;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public BitmapLoadListener getBitmapLoadListener() {
        return bitmapLoadListener;
    }

    public void setBitmapLoadListener(BitmapLoadListener bitmapLoadListener) {
        this.bitmapLoadListener = bitmapLoadListener;
    }

    public List<EffectItem> getChildren() {
        return children;
    }

    /**
     * The list is kept rather than copied, so later changes to it show here.
     */
    public void setChildren(ArrayList<EffectItem> children) {
        this.children = children;
    }

    public boolean hasChildren() {
        return children != null && !children.isEmpty();
    }

    /** Selects the child at index alone; -1 selects none. */
    public void setSelectedChild(int index) {
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                children.get(i).setSelected(i == index);
            }
        }
    }

    /** A group shows as selected while one of its children is. */
    public boolean hasSelectedChild() {
        // Null children give false.
        if (children != null) {
            for (EffectItem child : children) {
                if (child.isSelected()) {
                    return true;
                }
            }
        }
        return false;
    }
}
