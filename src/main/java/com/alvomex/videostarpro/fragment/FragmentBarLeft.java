/*
 * Holds the side panel's two views and a little caption state. That state is a map from subtitle
 * clip id to the caption keys under it, plus the key of the caption being edited, where -1 means
 * none. showCaptionEditor sets the key and shows the style view; hideCaptionEditor clears both,
 * and isCaptionEditorShown reads the view's visibility. The views exist only after onCreateView,
 * so the view methods need it to have run first.
 */
package com.alvomex.videostarpro.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvomex.starfx.videoshow.R;
import com.wondershare.filmorago.model.CaptionStyleMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The editor's side panel: the effect selection and the caption editor. */
public class FragmentBarLeft extends Fragment {
    /**
     * Each list keeps insertion order with no duplicate keys.
     */
    private final Map<Integer, List<Integer>> captionKeys = new HashMap<>();
    private TextView effectView;
    private TextView captionStyleView;
    private int editingKey = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bar_left, container, false);
        effectView = view.findViewById(R.id.left_effect);
        captionStyleView = view.findViewById(R.id.caption_style);
        return view;
    }

    /** Keeps the caption key under its subtitle clip, once. */
    public void addCaptionKey(int videoClipId, int key) {
        List<Integer> keys = captionKeys.computeIfAbsent(videoClipId, id -> new ArrayList<>());
        // A linear scan, so adding a key that is already there leaves the list unchanged.
        if (!keys.contains(key)) {
            keys.add(key);
        }
    }

    public List<Integer> getCaptionKeys(int videoClipId) {
        // An unknown clip id gives a new empty list that is not stored in the map.
        return captionKeys.getOrDefault(videoClipId, new ArrayList<>());
    }

    /** Shows the style of the caption being edited. */
    public void setCaptionStyle(String style, int key) {
        editingKey = key;
        captionStyleView.setText(style);
    }

    public int getEditingKey() {
        return editingKey;
    }

    /** Opens caption editing for the caption with this key, in the style of that index. */
    public void showCaptionEditor(int styleIndex, int key) {
        // A negative index shows an empty style; the key is recorded through setCaptionStyle
        // either way.
        setCaptionStyle(styleIndex >= 0 ? CaptionStyleMapper.STYLES[styleIndex] : "", key);
        captionStyleView.setVisibility(View.VISIBLE);
    }

    public void hideCaptionEditor() {
        editingKey = -1;
        captionStyleView.setVisibility(View.GONE);
    }

    public boolean isCaptionEditorShown() {
        return captionStyleView.getVisibility() == View.VISIBLE;
    }

    public void clearEffectSelection() {
        effectView.setSelected(false);
    }
}
