/*
 * Callback contract for the store downloads that DownloadManager performs, with every method
 * called on the main thread.
 */
package com.alvomex.videostarpro.small.download;

/** Told of a store download's course, on the main thread. */
public interface MallDownloadListener {
    /** progress of total files of group id are in; groupPos is the file's place in its group, filePos its id. */
    void onDownloadProgress(String id, int groupPos, long filePos, int progress, int total);

    /**
     * Called once, after all files and the list are written and the group is recorded; completed
     * then equals total.
     */
    void onDownloadComplete(String id, int groupPos, long filePos, int completed, int total);

    void onDownloadFailed(String groupId);

    /** A group is ready to use: "1" followed by its id. */
    void handleEffectSelection(String groupId);
}
