package com.pi.encode;

/**
 * The caller's listener for recording and streaming status: 4 publishing, 65521 the MP4 recording
 * was split into the next file, -2 and -4 RTMP errors, other negative codes from the muxer.
 */
public interface EncodeListener {
	/**
	 * Codes come through MuxerListener.onRtmpStatus unchanged.
	 */
	void onStatus(int code);
}
