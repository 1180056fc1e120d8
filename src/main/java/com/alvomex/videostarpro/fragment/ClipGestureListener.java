/*
 * Turns a mostly horizontal fling on the pager's thumbnail into a call to the bar's onClick with
 * its page-down or page-up view, so flings and taps on those views share one path.
 */
package com.alvomex.videostarpro.fragment;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.alvomex.starfx.videoshow.R;

/** A horizontal fling on the pager's thumbnail: leftwards to the next clip, rightwards to the previous. */
class ClipGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final FragmentBarBottom fragment;

    ClipGestureListener(FragmentBarBottom fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Claiming the down event makes the detector report the gesture as handled, so the view
        // keeps receiving its later events and onFling can fire.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Ties and mostly vertical flings are ignored. For example, velocityX -1200 with velocityY
        // 300 counts, and the negative X picks main_page_down.
        if (Math.abs(velocityX) <= Math.abs(velocityY)) {
            return false;
        }
        fragment.onClick(fragment.findView(velocityX < 0 ? R.id.main_page_down : R.id.main_page_up));
        return true;
    }
}
