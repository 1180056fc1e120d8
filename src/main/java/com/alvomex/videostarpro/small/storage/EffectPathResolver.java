/*
 * Maps store groups and files to folders under the app's private files directory. DownloadManager
 * writes into getLocalDir, and thumbnail paths follow the same layout.
 */
package com.alvomex.videostarpro.small.storage;

import com.alvomex.videostarpro.base.WSApplication;

import java.io.File;

/** Where downloaded effects live: under the app's files, in small/&lt;kind&gt;/&lt;group&gt;/. */
public final class EffectPathResolver {
    private EffectPathResolver() {
    }

    public static File getRoot() {
        return new File(WSApplication.getInstance().getFilesDir(), "small");
    }

    /** The folder of a downloaded group. */
    public static String getLocalDir(String category, String groupName) {
        return new File(new File(getRoot(), category), groupName).getPath();
    }

    /** The downloaded thumbnail of a store file: its name with .jpg, in its group's folder. */
    public static String getThumbnailPath(String path, String category) {
        File file = new File(path);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // The group is the store path's parent folder: "fx/neon/glow.mp4" gives group "neon" and
        // the file small/<category>/neon/glow.jpg. A path with no parent gives an empty group
        // name.
        String group = file.getParentFile() != null ? file.getParentFile().getName() : "";
        // dot > 0 leaves names that start with a dot unchanged, so ".hidden" becomes
        // ".hidden.jpg".
        return new File(getLocalDir(category, group), (dot > 0 ? name.substring(0, dot) : name) + ".jpg").getPath();
    }
}
