package com.pi.util;

/**
 * Holds the latest I420 frame of the YUV input for the engine to upload into its input texture.
 * The frame size is set first; a frame whose planes do not fit it is refused.
 */
public class YUVToTexture {
	public static final int SUCCESS = 0;
	public static final int ERR_SIZE_NOT_SET = -1;
	public static final int ERR_FRAME_SIZE = -2;

	private static int mWidth = 0;
	private static int mHeight = 0;
	private static byte[] mFrame = null;
	private static boolean mHasNewFrame = false;

	private YUVToTexture() {}

	public static synchronized void setWidth(int width) {
		mWidth = width;
		// Changing a dimension drops the buffer, so the next frame allocates one of the new size.
		mFrame = null;
	}

	public static synchronized void setHeight(int height) {
		mHeight = height;
		mFrame = null;
	}

	/**
	 * Copies the three planes into one I420 buffer: Y is width x height, U and V are each a
	 * quarter of it (rounded up for odd sizes).
	 */
	public static synchronized int putFrameYUV(byte[] yData, byte[] uData, byte[] vData) {
		if (mWidth <= 0 || mHeight <= 0) {
			return (ERR_SIZE_NOT_SET);
		}
		int ySize = mWidth * mHeight;
		// Example: 5x3 gives Y 15, U and V 3*2 = 6 each, 27 bytes in all; 4x2 gives 8, 2 and 2.
		int uvSize = ((mWidth + 1) / 2) * ((mHeight + 1) / 2);
		if (yData == null || uData == null || vData == null
				|| yData.length != ySize || uData.length != uvSize || vData.length != uvSize) {
			return (ERR_FRAME_SIZE);
		}
		// The buffer is reused for every frame of the same size.
		if (mFrame == null) {
			mFrame = new byte[ySize + 2 * uvSize];
		}
		System.arraycopy(yData, 0, mFrame, 0, ySize);
		System.arraycopy(uData, 0, mFrame, ySize, uvSize);
		System.arraycopy(vData, 0, mFrame, ySize + uvSize, uvSize);
		// A frame the engine has not taken yet is overwritten; only the latest one is kept.
		mHasNewFrame = true;
		return (SUCCESS);
	}

	/**
	 * Engine side: the frame put since the last call, or null when there is none.
	 */
	public static synchronized byte[] takeFrameYUV() {
		if (!mHasNewFrame) {
			return (null);
		}
		mHasNewFrame = false;
		// Returning a copy keeps the caller's bytes from changing when the next frame is put.
		return (mFrame.clone());
	}
}
