package com.wondershare.filmorago.analytics;

import android.util.Log;

/**
 * Stand-in for the analytics tracker, a service that is not rebuilt here: each event is written
 * to the log under the tag "trackerpro" as "category/action", and sent nowhere.
 */
public final class trackerpro {
    private trackerpro() {
    }

    public static void trackEvent(String category, String action) {
        Log.i("trackerpro", category + "/" + action);
    }
}
