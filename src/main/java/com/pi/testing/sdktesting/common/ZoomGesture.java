package com.pi.testing.sdktesting.common;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener for the player view. It accepts every touch-down, so the detector keeps
 * receiving the rest of the gesture and a double tap reaches its OnDoubleTapListener.
 */
public class ZoomGesture extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onDown(MotionEvent e) {
        // SimpleOnGestureListener returns false here by default; that would end the gesture at the
        // first event.
        return true;
    }
}
