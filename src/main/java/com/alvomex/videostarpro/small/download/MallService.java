/*
 * A bound service that owns one DownloadManager for its whole life, so every client that binds
 * shares the same download queue and listener list.
 */
package com.alvomex.videostarpro.small.download;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/** The store's bound service: its binder hands out the store's DownloadManager. */
public class MallService extends Service {
    private final DownloadManager downloadManager = new DownloadManager();

    public class MallBinder extends Binder {
        public DownloadManager getDownloadManager() {
            return downloadManager;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but every binder returns the same manager.
        return new MallBinder();
    }
}
