/*
 * Hands FragmentBarBottom the DownloadManager from MallService's binder and registers the fragment
 * as its listener. On disconnect it unregisters the fragment and clears the field, so the bar's
 * downloadManager follows the connection.
 */
package com.alvomex.videostarpro.fragment;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alvomex.videostarpro.small.download.MallService;

/** The bar's connection to MallService: while bound, the bar hears the store's downloads. */
class MallServiceConnection implements ServiceConnection {
    private final FragmentBarBottom fragment;

    MallServiceConnection(FragmentBarBottom fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast assumes the binder is MallService's MallBinder.
        fragment.downloadManager = ((MallService.MallBinder) service).getDownloadManager();
        fragment.downloadManager.addListener(fragment);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Android calls this when the connection to the service is lost, not on unbindService.
        if (fragment.downloadManager != null) {
            fragment.downloadManager.removeListener(fragment);
        }
        fragment.downloadManager = null;
    }
}
