/*
 * Callback interface that receives the data of one frame as a ByteBuffer.
 */
package com.camera.usb;

import java.nio.ByteBuffer;

public interface IFrameCallback {
    void onFrame(ByteBuffer frame);
}
