/*
 * Subclass that passes an ItemTouchCallback to ItemTouchHelper and adds no behaviour of its own.
 */
package com.wondershare.filmorago.view.touch;

import android.support.v7.widget.helper.ItemTouchHelper;

/** The support library's ItemTouchHelper, driven by an ItemTouchCallback. */
public class TouchHelper extends ItemTouchHelper {
    public TouchHelper(ItemTouchCallback callback) {
        super(callback);
    }
}
