/*
 * Static helpers through which editor parts reach the bottom bar, the side panel and the shared
 * RenderService of the activity hosting them. The bars are found by MainActivity's fragment tags,
 * so these calls expect the fragments to be attached already. RenderService calls are skipped
 * while no instance exists.
 */
package com.wondershare.filmorago.navigation;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alvomex.starfx.videoshow.R;
import com.alvomex.videostarpro.fragment.FragmentBarBottom;
import com.alvomex.videostarpro.fragment.FragmentBarLeft;
import com.alvomex.videostarpro.screens.MainActivity;
import com.alvomex.videostarpro.services.RenderService;
import com.wondershare.filmorago.model.EffectItem;

/** How the editor's parts reach each other through the activity that holds them. */
public final class Navigator {
    /**
     * Request code for openAddClip; the activity's onActivityResult receives the picked item under
     * this code.
     */
    public static final int REQUEST_ADD_CLIP = 4097;

    private Navigator() {
    }

    /** The editor's bottom bar. */
    public static FragmentBarBottom getTopFragment(Activity activity) {
        // Returns null when no fragment has the tag, and the cast throws when the tagged fragment
        // is of another type.
        return (FragmentBarBottom) activity.getFragmentManager().findFragmentByTag(MainActivity.TAG_BOTTOM);
    }

    /** The editor's side panel. */
    public static FragmentBarLeft getLeftFragment(Activity activity) {
        return (FragmentBarLeft) activity.getFragmentManager().findFragmentByTag(MainActivity.TAG_LEFT);
    }

    /** Opens the system picker for a video, an image or an audio file to add. */
    public static void openAddClip(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("*/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"video/*", "image/*", "audio/*"});
        activity.startActivityForResult(intent, REQUEST_ADD_CLIP);
    }

    /**
     * Redraws the bar's clip views for its current clip, from the clips it holds: the level-1
     * list with the clip marked and, while the pager shows, its counter and thumbnail.
     */
    public static void refreshClipViews(Activity activity) {
        FragmentBarBottom bar = getTopFragment(activity);
        EffectItem clip = bar.getCurrentClip();
        if (clip != null) {
            // With no current clip, no row is selected here, but the list is still redrawn.
            bar.selectItemAt(clip.getIndex());
        }
        bar.refreshAdapterLevel(1);
        // The single-clip view is redrawn only while the level-2 buttons are visible.
        if (bar.findView(R.id.buttons_level2).getVisibility() == View.VISIBLE) {
            bar.showSingleClip();
        }
    }

    /** Has the preview drawn again for the project's current clips. */
    public static void refreshResolution(Activity activity) {
        RenderService service = RenderService.getInstance();
        // Nothing happens while no RenderService exists.
        if (service != null) {
            service.updatePreview(false);
        }
    }

    /**
     * Makes the transition item (in front of its clip) the bar's selection; with apply, the
     * preview also moves to it.
     */
    public static void selectTransition(Activity activity, EffectItem item, boolean apply) {
        if (item == null) {
            return;
        }
        // The bar selection always changes. The preview seeks to the item's index and refreshes
        // only when apply is true and a service exists.
        getTopFragment(activity).selectClipAndTransition(item);
        RenderService service = RenderService.getInstance();
        if (apply && service != null) {
            service.seekToClip(item.getIndex(), 0);
            service.refreshPreview();
        }
    }

    /**
     * The effect id under which a clip keeps an applied effect of this kind: the file name of the
     * item's path, for built-in names and downloaded files alike. Store addresses (http) are kept
     * whole, since they name nothing on this device yet.
     */
    public static String resolveEffectPath(int level, String path) {
        if (path == null || path.startsWith("http")) {
            return path;
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** Brings back the level-3 list of this effect kind, scaled in from pivot. */
    public static void returnToEffectMenu(Activity activity, int effectType, float pivot) {
        FragmentBarBottom bar = getTopFragment(activity);
        bar.applyEffectType(effectType);
        bar.reloadLevelData(effectType, pivot);
    }

    public static void showCaptionEditor(Activity activity, int style, int key) {
        getLeftFragment(activity).showCaptionEditor(style, key);
    }

    public static void hideCaptionEditor(Activity activity) {
        getLeftFragment(activity).hideCaptionEditor();
    }
}
