/*
 * Built by EffectRepository.getGroups, which filters groups by the start of id. The file list is
 * stored as given and returned itself, so changes made through getFiles show in the group.
 */
package com.alvomex.videostarpro.small.data;

import java.util.ArrayList;

/** A group of effects in the store; its id begins with its kind (filter, overlay, ...). */
public class EffectGroup {
    private final String id;
    private final String name;
    private final ArrayList<EffectFile> files;

    public EffectGroup(String id, String name, ArrayList<EffectFile> files) {
        this.id = id;
        this.name = name;
        this.files = files;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<EffectFile> getFiles() {
        return files;
    }
}
