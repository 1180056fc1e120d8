/*
 * Loads list thumbnails off the main thread and keeps them in a shared memory cache. loadBitmap
 * answers from the LruCache when the request allows it; otherwise it queues a decode on one worker
 * thread. The result is cached and reported to the request's BitmapLoadListener on the main
 * thread. The static instance is set in onCreate, so getInstance gives null before the application
 * is created.
 */
package com.alvomex.videostarpro.base;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.wondershare.utils.bitmap.BitmapLoadListener;
import com.wondershare.utils.bitmap.BitmapRequest;
import com.wondershare.utils.bitmap.LoadPriority;
import com.wondershare.utils.bitmap.MediaType;
import com.wondershare.utils.log.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The application: it loads and caches the thumbnails that the lists show. */
public class WSApplication extends Application {
    private static WSApplication instance;
    /**
     * The capacity is 8 MiB counted in bytes, because sizeOf reports getByteCount. For example, a
     * 256 by 256 ARGB_8888 thumbnail costs 262144 bytes, so about 32 fit before the least recently
     * used are evicted.
     */
    private final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /**
     * There is one thread, so loads run one at a time in the order they were queued.
     */
    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static WSApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Returns the cached bitmap for the request, or null after queueing its load. A finished load
     * is cached and reported to the request's listener on the main thread.
     */
    public Bitmap loadBitmap(BitmapRequest request, LoadPriority priority) {
        Bitmap cached = bitmapCache.get(request.getKey());
        // A cached bitmap is returned only when the request's cache flag is TRUE; a null or false
        // flag reloads even on a hit.
        if (cached != null && Boolean.TRUE.equals(request.getCacheEnabled())) {
            return cached;
        }
        loader.execute(() -> {
            Bitmap bitmap = decode(request);
            // The listener is always called on the main thread, whatever thread called loadBitmap.
            mainHandler.post(() -> {
                BitmapLoadListener listener = request.getListener();
                if (bitmap != null) {
                    bitmapCache.put(request.getKey(), bitmap);
                }
                if (listener == null) {
                    return;
                }
                if (bitmap != null) {
                    listener.onBitmapLoad(request);
                } else {
                    listener.onLoadFail(request);
                }
            });
        });
        // Null means the bitmap is not ready yet. The caller gets it later through the listener,
        // or from the cache on a later call.
        return null;
    }

    private static Bitmap decode(BitmapRequest request) {
        // The size is clamped to 1 so that a zero or negative size can't divide by zero below.
        int size = Math.max(1, request.getSize());
        try {
            if (request.getMediaType() == MediaType.Video) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(request.getPath());
                    Bitmap frame = retriever.getFrameAtTime(0);
                    // A video thumbnail is the frame at time 0, stretched to a square of size by
                    // size pixels.
                    return frame == null ? null : Bitmap.createScaledBitmap(frame, size, size, true);
                } finally {
                    // The retriever is released in finally, so its native resources go back even
                    // if setDataSource throws.
                    retriever.release();
                }
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(request.getPath(), bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A 4000 by 3000 photo with size 200 gives 3000 / 200 = 15, which BitmapFactory rounds
            // down to a power of two, here 8. If the bounds pass failed, outWidth is -1, the
            // quotient is 0 and the clamp keeps 1.
            options.inSampleSize = Math.max(1, Math.min(bounds.outWidth, bounds.outHeight) / size);
            return BitmapFactory.decodeFile(request.getPath(), options);
        } catch (Exception e) {
            Logger.warn("bitmap", "load failed: " + request.getPath() + " " + e);
            return null;
        }
    }
}
