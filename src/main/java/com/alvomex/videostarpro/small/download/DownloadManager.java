/*
 * Downloads one store group in the background and reports its progress to registered listeners on
 * the main thread. download queues a job on a single worker thread, so groups run strictly one
 * after another. fetchGroup reads the group's first file as a JSON list and copies every file that
 * list names, from the same store folder, into the group's local folder. It writes the list itself
 * last and then records the group in EffectStateStore.
 */
package com.alvomex.videostarpro.small.download;

import android.os.Handler;
import android.os.Looper;

import com.alvomex.videostarpro.small.data.EffectFile;
import com.alvomex.videostarpro.small.data.EffectGroup;
import com.alvomex.videostarpro.small.data.EffectRepository;
import com.alvomex.videostarpro.small.data.EffectStateStore;
import com.alvomex.videostarpro.small.storage.EffectPathResolver;
import com.wondershare.utils.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;
import java.util.concurrent.Executors;

/**
 * Downloads store groups, one at a time: a group's item list names its files ("files"), which
 * are fetched into the group's local folder, then the list itself; only then is the group
 * recorded as downloaded.
 */
public class DownloadManager {
    /**
     * A copy-on-write list, so add and remove calls from any thread never disturb a notification
     * that is iterating over it on the main thread.
     */
    private final List<MallDownloadListener> listeners = new CopyOnWriteArrayList<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void addListener(MallDownloadListener listener) {
        // Registering the same listener twice keeps one entry, so it is called once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(MallDownloadListener listener) {
        listeners.remove(listener);
    }

    public void download(EffectGroup group) {
        worker.execute(() -> fetchGroup(group));
    }

    private void fetchGroup(EffectGroup group) {
        EffectRepository repository = EffectRepository.getInstance();
        // The group's first file is its item list. A group with no files makes get(0) throw here,
        // before the try block and outside its catch.
        EffectFile list = group.getFiles().get(0);
        File dir = new File(EffectPathResolver.getLocalDir(list.getCategory(), group.getName()));
        // The list's store folder, trailing slash kept: for "fx/neon/list.json" this gives
        // "fx/neon/", so each listed name is fetched from beside the list.
        String folder = list.getPath().substring(0, list.getPath().lastIndexOf('/') + 1);
        try {
            byte[] json;
            try (InputStream in = repository.openStoreFile(list.getPath())) {
                json = EffectRepository.readAll(in);
            }
            // Only the "files" array is read. Text that is not JSON, or a missing key, throws
            // JSONException and takes the failure path.
            JSONArray files = new JSONObject(new String(json, StandardCharsets.UTF_8)).getJSONArray("files");
            // The total counts the listed files plus the list itself. With 4 listed files,
            // progress runs from 1/5 to 4/5 and completion reports 5/5.
            int total = files.length() + 1;
            dir.mkdirs();
            for (int i = 0; i < files.length(); i++) {
                try (InputStream in = repository.openStoreFile(folder + files.getString(i))) {
                    write(new File(dir, files.getString(i)), EffectRepository.readAll(in));
                }
                // Copied into a final local because the lambda runs later, on the main thread.
                int done = i + 1;
                tellListeners(listener -> listener.onDownloadProgress(group.getId(), 0, list.getId(), done, total));
            }
            // The list is written after its files, and the group is marked only after that, so a
            // group that is marked has all its files in place.
            write(new File(dir, new File(list.getPath()).getName()), json);
            EffectStateStore.getInstance().markDownloaded(group.getId(), list.getCategory(), group.getName());
            tellListeners(listener -> {
                listener.onDownloadComplete(group.getId(), 0, list.getId(), total, total);
                listener.handleEffectSelection("1" + group.getId());
            });
        } catch (IOException | JSONException e) {
            Logger.warn("store", "download of " + group.getId() + " failed: " + e);
            // On any read, parse or write failure, the files already written to the group folder
            // are deleted, but the folder itself stays. listFiles returns null when the folder
            // does not exist.
            File[] partial = dir.listFiles();
            if (partial != null) {
                for (File file : partial) {
                    file.delete();
                }
            }
            tellListeners(listener -> listener.onDownloadFailed(group.getId()));
        }
    }

    /** Tells every listener, on the main thread. */
    private void tellListeners(Consumer<MallDownloadListener> call) {
        // Each event is posted as one runnable, and the listeners registered when it runs are the
        // ones called.
        mainHandler.post(() -> listeners.forEach(call));
    }

    /**
     * Any existing file of the same name is overwritten.
     */
    private static void write(File file, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}
