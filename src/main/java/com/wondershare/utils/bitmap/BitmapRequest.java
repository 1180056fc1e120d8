/*
 * Carries one bitmap load's parameters together with the BitmapLoadListener to notify; getKey
 * builds the cache identity from path and size alone.
 */
package com.wondershare.utils.bitmap;

/** What to load (a file's path, as image or video frame), at which size, and whom to tell. */
public class BitmapRequest {
    private String path;
    /**
     * Boxed, so it can also be set to null; it defaults to TRUE.
     */
    private Boolean cacheEnabled = Boolean.TRUE;
    private int size;
    private MediaType mediaType = MediaType.Image;
    private BitmapLoadListener listener;
    private int position = -1;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Boolean getCacheEnabled() {
        return cacheEnabled;
    }

    public void setCacheEnabled(Boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public BitmapLoadListener getListener() {
        return listener;
    }

    public void setListener(BitmapLoadListener listener) {
        this.listener = listener;
    }

    /** The list position the bitmap is for, -1 when none. */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /** The cache key: one bitmap per file and size. */
    public String getKey() {
        // Example: path "/a/b.png" at size 112 gives "/a/b.png@112", and a null path gives
        // "null@112". Media type, listener and position are left out, so requests that differ only
        // in those share one key.
        return path + "@" + size;
    }
}
