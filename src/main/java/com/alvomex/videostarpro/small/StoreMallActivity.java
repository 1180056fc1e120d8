/*
 * Lists the store's effect groups of one kind in a plain ListView and starts a group's download on
 * tap. onCreate binds to MallService for a DownloadManager, and a background thread fetches the
 * catalogue through EffectRepository. The results are added to both the group list and the adapter
 * on the UI thread in the same order, so a list position indexes groups directly. Taps before the
 * service connects do nothing.
 */
package com.alvomex.videostarpro.small;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alvomex.videostarpro.small.data.EffectGroup;
import com.alvomex.videostarpro.small.data.EffectRepository;
import com.alvomex.videostarpro.small.download.DownloadManager;
import com.alvomex.videostarpro.small.download.MallService;

import java.util.ArrayList;
import java.util.List;

/**
 * The effect store: the store's groups of the kind named by fromType (2 filter, 3 overlay,
 * 4 element, 6 caption; all kinds without it). A tap on a group downloads it.
 */
public class StoreMallActivity extends Activity {
    private final List<EffectGroup> groups = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private DownloadManager downloadManager;
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            downloadManager = ((MallService.MallBinder) service).getDownloadManager();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            downloadManager = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        // The position matches groups, because both lists are filled together in the order of
        // found.
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (downloadManager != null) {
                downloadManager.download(groups.get(position));
            }
        });
        setContentView(list);
        // BIND_AUTO_CREATE creates MallService if needed; onDestroy releases the binding.
        bindService(new Intent(this, MallService.class), connection, Context.BIND_AUTO_CREATE);
        // An unknown or missing fromType maps to null, which getGroups reads as every kind.
        String tag = tagOf(getIntent().getIntExtra("fromType", 0));
        new Thread(() -> {
            // With cachedOnly false the catalogue is fetched over the network, hence the separate
            // thread. A failed fetch yields an empty list and an empty screen.
            ArrayList<EffectGroup> found = EffectRepository.getInstance().getGroups(tag, false);
            runOnUiThread(() -> {
                groups.addAll(found);
                for (EffectGroup group : found) {
                    // Each row shows the title of the group's first file, not the group's name.
                    adapter.add(group.getFiles().get(0).getTitle());
                }
            });
        }).start();
    }

    @Override
    protected void onDestroy() {
        unbindService(connection);
        super.onDestroy();
    }

    private static String tagOf(int fromType) {
        switch (fromType) {
            case 2:
                return "filter";
            case 3:
                return "overlay";
            case 4:
                return "element";
            case 6:
                return "caption";
            default:
                return null;
        }
    }
}
