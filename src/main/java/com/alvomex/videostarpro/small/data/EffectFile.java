/*
 * All four fields come from the same-named keys of an entry in a catalogue group's files array,
 * read by EffectRepository.getGroups. None of them changes after construction.
 */
package com.alvomex.videostarpro.small.data;

/** A group's item list in the store: its JSON file's path (from the store's root) and kind. */
public class EffectFile {
    private final long id;
    private final String title;
    private final String path;
    private final String category;

    public EffectFile(long id, String title, String path, String category) {
        this.id = id;
        this.title = title;
        this.path = path;
        this.category = category;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public String getCategory() {
        return category;
    }
}
