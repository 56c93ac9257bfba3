/*
 * Callback interface taking a status event's class, event, selector, attribute and payload bytes.
 */
package com.camera.usb;

import java.nio.ByteBuffer;

public interface IStatusCallback {
    void onStatus(int statusClass, int event, int selector,
        int statusAttribute, ByteBuffer data);
}
