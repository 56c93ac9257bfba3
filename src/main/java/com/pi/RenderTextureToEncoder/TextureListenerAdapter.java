package com.pi.RenderTextureToEncoder;

/**
 * Hands each drawn frame on to the caller's listener.
 */
public class TextureListenerAdapter implements TextureListener {
	private final TextureListener mListener;

	/**
	 * listener must not be null; every frame calls it without a check.
	 */
	public TextureListenerAdapter(TextureListener listener) {
		mListener = listener;
	}

	@Override
	public void onDrawframe() {
		mListener.onDrawframe();
	}
}
