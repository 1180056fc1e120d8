/*
 * Converts the fixed 56 dp thumbnail edge to pixels for the current screen.
 */
package com.wondershare.utils.display;

import android.content.Context;

public final class DisplayUtils {
    /** Edge of a list thumbnail, in dp. */
    private static final int THUMBNAIL_DP = 56;

    private DisplayUtils() {
    }

    /** The thumbnail edge in pixels for the context's screen density. */
    public static int getThumbnailSize(Context context) {
        // Rounds to the nearest pixel: density 1.5 gives 84 px and density 2.0 gives 112 px.
        return Math.round(THUMBNAIL_DP * context.getResources().getDisplayMetrics().density);
    }
}
