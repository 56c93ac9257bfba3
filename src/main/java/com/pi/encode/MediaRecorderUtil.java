package com.pi.encode;

/**
 * Held only as a field type by EncodeRenderTexture; it has no behaviour of its own.
 */
public class MediaRecorderUtil {
}
