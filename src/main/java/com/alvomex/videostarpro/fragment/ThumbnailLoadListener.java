/*
 * Forwards a finished pager-thumbnail load to FragmentBarBottom's msgHandler as message 36869
 * carrying the request, and only logs a failure.
 */
package com.alvomex.videostarpro.fragment;

import com.wondershare.utils.bitmap.BitmapLoadListener;
import com.wondershare.utils.bitmap.BitmapRequest;
import com.wondershare.utils.log.Logger;

/** The pager thumbnail's load listener: a load goes to the bar's handler as message 36869. */
class ThumbnailLoadListener implements BitmapLoadListener {
    private final FragmentBarBottom fragment;

    ThumbnailLoadListener(FragmentBarBottom fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBitmapLoad(BitmapRequest request) {
        // obtainMessage puts the request in the message's obj field, for the handler to read back.
        fragment.msgHandler.sendMessage(fragment.msgHandler.obtainMessage(36869, request));
    }

    @Override
    public void onLoadFail(BitmapRequest request) {
        // Nothing is retried or shown, so the thumbnail stays as it was.
        Logger.warn("fragment", "clip thumbnail failed: " + request.getPath());
    }
}
