/*
 * Records, in a private SharedPreferences file, which store groups are downloaded, so the record
 * lasts beyond the running process. One shared instance serves every caller. Each key joins a kind
 * and a group id with a slash, and its value is the group's name, so getState can match on id and
 * name without knowing the kind.
 */
package com.alvomex.videostarpro.small.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvomex.videostarpro.base.WSApplication;

/** Which store groups are downloaded, kept across starts: key "&lt;kind&gt;/&lt;group id&gt;", value the group's name. */
public class EffectStateStore {
    public static final int STATE_NONE = 0;
    public static final int STATE_DOWNLOADED = 2;
    private static EffectStateStore instance;

    public static synchronized EffectStateStore getInstance() {
        if (instance == null) {
            instance = new EffectStateStore();
        }
        return instance;
    }

    /**
     * The preferences are looked up again on every call rather than cached, so the application
     * instance must already exist before any method here runs.
     */
    private static SharedPreferences prefs() {
        return WSApplication.getInstance().getSharedPreferences("effect_state", Context.MODE_PRIVATE);
    }

    public void markDownloaded(String groupId, String tag, String name) {
        prefs().edit().putString(tag + "/" + groupId, name).apply();
    }

    public boolean isDownloaded(String groupId, String tag) {
        return prefs().contains(tag + "/" + groupId);
    }

    /** STATE_DOWNLOADED when the group of that id and name is downloaded, of whatever kind. */
    public int getState(String groupId, String name) {
        for (String key : prefs().getAll().keySet()) {
            // The suffix keeps its slash, so id "2" does not match "sticker/12". When both
            // "sticker/12" and "filter/12" are stored, the first key whose stored name equals name
            // returns STATE_DOWNLOADED.
            if (key.endsWith("/" + groupId) && name.equals(prefs().getString(key, null))) {
                return STATE_DOWNLOADED;
            }
        }
        return STATE_NONE;
    }

    public void remove(String groupId, String tag) {
        prefs().edit().remove(tag + "/" + groupId).apply();
    }
}
