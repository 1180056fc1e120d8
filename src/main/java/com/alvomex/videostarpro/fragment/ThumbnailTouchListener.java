/*
 * Feeds touches on the pager thumbnail to the given GestureDetector while the bar fragment is
 * added to its activity.
 */
package com.alvomex.videostarpro.fragment;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/** Hands touches on the pager's thumbnail to its GestureDetector. */
class ThumbnailTouchListener implements View.OnTouchListener {
    private final FragmentBarBottom fragment;
    private final GestureDetector detector;

    ThumbnailTouchListener(FragmentBarBottom fragment, GestureDetector detector) {
        this.fragment = fragment;
        this.detector = detector;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // When the fragment is not added, the short-circuit skips the detector and returns false.
        // The touch is then not consumed, and no fling reaches a detached bar.
        return fragment.isAdded() && detector.onTouchEvent(event);
    }
}
