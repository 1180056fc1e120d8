/*
 * Holds one caption's text, font, size, colour, style number and placement rectangle, identified
 * by a key fixed at construction. CaptionAdapter fills and lists these objects.
 */
package com.wondershare.filmorago.model;

import android.graphics.RectF;

/** One caption of a subtitle clip, as the level-7 list shows it. */
public class CaptionInfo {
    /**
     * Never changes after construction. CaptionAdapter.getCaptionPosition finds captions by this
     * key and returns the first match.
     */
    private final int key;
    private int color;
    private int fontSize;
    private String fontName;
    private String text;
    private RectF textRegion;
    private int style;

    public CaptionInfo(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public RectF getTextRegion() {
        return textRegion;
    }

    /**
     * The RectF is stored as given, not copied, so later changes to the caller's rectangle show
     * here too.
     */
    public void setTextRegion(RectF textRegion) {
        this.textRegion = textRegion;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }
}
