/*
 * Wraps the platform's pinch detector and forwards begin, step and end to the package's listener.
 * It passes this wrapper rather than the platform detector, so the listener reads the scale factor
 * through getScaleFactor. Each step also passes the pinch's focus point as middleX and middleY.
 * Callers pass every touch event to onTouchEvent.
 */
package com.tmall.wireless.wangxin.utils.multouchscale;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Android's pinch detector, telling its listener the focus point with each step.
 */
public class ScaleGestureDetector {
    private final android.view.ScaleGestureDetector detector;

    public ScaleGestureDetector(Context context, final SimpleOnScaleGestureListener listener) {
        detector = new android.view.ScaleGestureDetector(context,
                new android.view.ScaleGestureDetector.OnScaleGestureListener() {
                    @Override
                    public boolean onScale(android.view.ScaleGestureDetector d) {
                        // The focus point is read at each step because it moves as the fingers
                        // move.
                        return listener.onScale(ScaleGestureDetector.this, d.getFocusX(), d.getFocusY());
                    }

                    @Override
                    public boolean onScaleBegin(android.view.ScaleGestureDetector d) {
                        // Returning false here makes the platform ignore the rest of this pinch.
                        return listener.onScaleBegin(ScaleGestureDetector.this);
                    }

                    @Override
                    public void onScaleEnd(android.view.ScaleGestureDetector d) {
                        listener.onScaleEnd(ScaleGestureDetector.this);
                    }
                });
    }

    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    /**
     * The span's change since the last step.
     */
    public float getScaleFactor() {
        // A multiplier: 1.1 means the span grew by ten percent since the last onScale, so
        // multiplying the current zoom by it follows the fingers.
        return detector.getScaleFactor();
    }

    public boolean isInProgress() {
        return detector.isInProgress();
    }

    public static class SimpleOnScaleGestureListener {
        public boolean onScale(ScaleGestureDetector detector, float middleX, float middleY) {
            return false;
        }

        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Defaults to true so that a pinch goes ahead unless a subclass declines it.
            return true;
        }

        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }
}
