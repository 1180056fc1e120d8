/*
 * Built by EffectRepository.getItems from the keys fileName and title of one entry in an items
 * array; neither field changes after construction.
 */
package com.alvomex.videostarpro.small.data;

/** One effect of a group: the file its media and thumbnail are named after, and its title. */
public class EffectItemInfo {
    private final String fileName;
    private final String title;

    public EffectItemInfo(String fileName, String title) {
        this.fileName = fileName;
        this.title = title;
    }

    public String getFileName() {
        return fileName;
    }

    public String getTitle() {
        return title;
    }
}
