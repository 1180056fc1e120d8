/*
 * Reads the effect store over URLs. openStoreFile resolves a store-relative path against the base
 * set in preferences. getGroups parses catalogue.json into groups of files, and getItems parses a
 * group's item list from the store or from local storage under EffectPathResolver's root.
 * getGroups also saves the last fetched catalogue there, so it can be read again without the
 * network. readAll reads each file whole into memory before it is parsed as UTF-8 JSON.
 */
package com.alvomex.videostarpro.small.data;

import android.content.Context;

import com.alvomex.starfx.videoshow.R;
import com.alvomex.videostarpro.base.WSApplication;
import com.alvomex.videostarpro.small.storage.EffectPathResolver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The effect store's content: its catalogue of groups (catalogue.json) and each group's item
 * list. Where the store lives is the setting "url" of the preferences "store", by default the
 * string store_url.
 */
public class EffectRepository {
    public static final String PREFS = "store";
    public static final String KEY_URL = "url";
    private static final String CATALOGUE = "catalogue.json";
    private static EffectRepository instance;

    /**
     * synchronized, so two threads can't both create the instance.
     */
    public static synchronized EffectRepository getInstance() {
        if (instance == null) {
            instance = new EffectRepository();
        }
        return instance;
    }

    /** Opens a file of the store, by its path from the store's root. */
    public InputStream openStoreFile(String path) throws IOException {
        // Uses the application as the Context, which needs WSApplication.onCreate to have run.
        Context context = WSApplication.getInstance();
        String base = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY_URL, context.getString(R.string.store_url));
        // The path is resolved by URL rules. A base ending in a slash gets the path appended;
        // otherwise the path replaces the base's last segment, and a path starting with a slash
        // replaces the whole base path.
        return new URL(new URL(base), path).openStream();
    }

    /**
     * The groups of one kind (all kinds for null). With cachedOnly the copy of the catalogue that
     * was last fetched is read, and nothing when there is none; else the store's catalogue is
     * fetched and kept as that copy. A catalogue that can't be read gives no groups.
     */
    public ArrayList<EffectGroup> getGroups(String tag, boolean cachedOnly) {
        ArrayList<EffectGroup> groups = new ArrayList<>();
        File copy = new File(EffectPathResolver.getRoot(), CATALOGUE);
        try {
            // With cachedOnly and no saved copy, returns an empty list without touching the
            // network.
            if (cachedOnly && !copy.exists()) {
                return groups;
            }
            byte[] catalogue;
            try (InputStream in = cachedOnly ? new FileInputStream(copy) : openStoreFile(CATALOGUE)) {
                catalogue = readAll(in);
            }
            // The fetched bytes are saved before parsing, so a catalogue that then fails to parse
            // still replaces the saved copy.
            if (!cachedOnly) {
                // If the root directory can't be made, the error shows up as an IOException when
                // the output stream opens.
                copy.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(copy)) {
                    out.write(catalogue);
                }
            }
            JSONArray list = new JSONObject(new String(catalogue, StandardCharsets.UTF_8)).getJSONArray("groups");
            for (int i = 0; i < list.length(); i++) {
                JSONObject group = list.getJSONObject(i);
                // A prefix test: the tag filter keeps every group whose id begins with filter, and
                // a null tag keeps all.
                if (tag != null && !group.getString("id").startsWith(tag)) {
                    continue;
                }
                ArrayList<EffectFile> files = new ArrayList<>();
                JSONArray fileList = group.getJSONArray("files");
                for (int j = 0; j < fileList.length(); j++) {
                    JSONObject file = fileList.getJSONObject(j);
                    files.add(new EffectFile(file.getLong("id"), file.getString("title"), file.getString("path"),
                            file.getString("category")));
                }
                groups.add(new EffectGroup(group.getString("id"), group.getString("name"), files));
            }
        } catch (IOException | JSONException e) {
            // A missing key or a bad read drops every group found so far, so the result is all or
            // nothing.
            groups.clear();
        }
        return groups;
    }

    /** A group's items, from its JSON file in the store (fromStore) or its downloaded copy. */
    public ArrayList<EffectItemInfo> getItems(String fileId, String path, boolean fromStore) throws IOException, JSONException {
        byte[] json;
        // Without fromStore, the path is read relative to the local root.
        try (InputStream in = fromStore ? openStoreFile(path) : new FileInputStream(new File(EffectPathResolver.getRoot(), path))) {
            json = readAll(in);
        }
        // Unlike getGroups, this method passes read and parse errors on to the caller.
        JSONArray list = new JSONObject(new String(json, StandardCharsets.UTF_8)).getJSONArray("items");
        ArrayList<EffectItemInfo> items = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            items.add(new EffectItemInfo(item.getString("fileName"), item.getString("title")));
        }
        return items;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read returns -1 at the end of the stream, which ends the loop; with a non-empty buffer
        // it never returns 0.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
