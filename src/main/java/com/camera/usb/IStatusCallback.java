package com.camera.usb;

import java.nio.ByteBuffer;

/**
 * Callback for a status event with its class, selector, attribute and payload.
 */
public interface IStatusCallback {
    public abstract void onStatus(final int statusClass, final int event, final int selector,
        final int statusAttribute, final ByteBuffer data);
}
