/*
 * Callback interface that reports a button number together with its state.
 */
package com.camera.usb;

public interface IButtonCallback {
    void onButton(int button, int state);
}
