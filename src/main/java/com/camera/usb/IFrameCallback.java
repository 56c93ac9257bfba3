package com.camera.usb;

import java.nio.ByteBuffer;

/**
 * Callback that receives each frame as a ByteBuffer.
 */
public interface IFrameCallback {
    public abstract void onFrame(final ByteBuffer frame);
}
