package com.pi.RenderTextureToEncoder;

/**
 * Told each time a frame has been drawn to the output.
 */
public interface TextureListener {
	/**
	 * Takes no arguments, so the listener learns only that a frame was drawn, not which one.
	 */
	void onDrawframe();
}
