package com.pi.encode;

/**
 * Status listener held by EncodeRenderTexture and MediaMuxerThread; hands every code on to the
 * caller's EncodeListener.
 */
public class MuxerListener {
	private final EncodeListener mListener;

	public MuxerListener(EncodeListener listener) {
		mListener = listener;
	}

	public void onRtmpStatus(int code) {
		// No filtering: every code reaches the listener, which must not be null.
		mListener.onStatus(code);
	}
}
