/*
 * Callback told whether a bitmap load succeeded, given its request.
 */
package com.wondershare.utils.bitmap;

public interface BitmapLoadListener {
    void onBitmapLoad(BitmapRequest request);

    void onLoadFail(BitmapRequest request);
}
