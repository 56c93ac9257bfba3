/*
 * Declares one callback through which implementers receive a window focus change.
 */
package com.pi.testing.sdktesting.common;

public interface IOnFocusListenable {
    public void onWindowFocusChanged(boolean hasFocus);
}
