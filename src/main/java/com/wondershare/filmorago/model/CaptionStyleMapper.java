/*
 * Converts an engine style name into its position in STYLES, which is the number the editor uses.
 */
package com.wondershare.filmorago.model;

import java.util.Arrays;

/** Caption styles: the engine names them, the editor numbers them. */
public final class CaptionStyleMapper {
    /**
     * The array order is the numbering: reordering it changes the number every name maps to.
     */
    public static final String[] STYLES = {"normal", "bold", "italic", "bold_italic"};

    private CaptionStyleMapper() {
    }

    /** The index of the named style, -1 when it is unknown. */
    public static int toStyleIndex(String style) {
        // Matching is exact and case-sensitive: "bold" gives 1, while "Bold" or null gives -1.
        return Arrays.asList(STYLES).indexOf(style);
    }
}
