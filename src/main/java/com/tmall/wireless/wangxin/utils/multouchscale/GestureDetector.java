/*
 * Adapts the platform's gesture detector to the package's own listener. Scroll, confirmed single
 * tap and double tap are forwarded as they arrive, and onTouchEvent also reports each ACTION_UP
 * through onUp. Callers pass every touch event to onTouchEvent so taps and scrolls can be
 * recognised.
 */
package com.tmall.wireless.wangxin.utils.multouchscale;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Android's gesture detector, telling its listener also when the finger leaves the screen.
 */
public class GestureDetector {
    private final android.view.GestureDetector detector;
    private final SimpleOnGestureListener listener;

    public GestureDetector(Context context, final SimpleOnGestureListener listener) {
        this.listener = listener;
        // Only these three callbacks are forwarded; the listener never hears of the platform's
        // other gestures.
        detector = new android.view.GestureDetector(context, new android.view.GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return listener.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return listener.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return listener.onDoubleTap(e);
            }
        });
    }

    public boolean onTouchEvent(MotionEvent event) {
        // The platform detector sees every event first, so its tap and double-tap timing are
        // unchanged.
        boolean handled = detector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // OR-ing keeps the event reported as handled when either the detector or onUp consumed
            // it.
            handled |= listener.onUp(event);
        }
        return handled;
    }

    /**
     * Every callback defaults to false, so a subclass overrides only the gestures it handles.
     */
    public static class SimpleOnGestureListener {
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        public boolean onUp(MotionEvent e) {
            return false;
        }

        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }
    }
}
