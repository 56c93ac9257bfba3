package com.pi.util;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;

import com.pi.RenderTextureToEncoder.TextureListener;

/**
 * Java side of the bridge to the engine. The SDK sets its listeners, the input sizes and the
 * output target here; the engine calls back when it is ready, when it has made the texture of an
 * input source, with callback messages, with its output size and with each output frame.
 */
public class UnityTransfer {
	private static final String TAG = "UnityTransfer";

	public interface OnUnityIsReadyListener {
		void onUnitysReady();
	}

	public interface OnInputTextureIsReadyListener {
		void onInputTextureIsReady();
	}

	/**
	 * Listeners and output settings live in this instance and are lost when destroy() clears it.
	 */
	private static UnityTransfer mInstance = null;

	/**
	 * The input arrays are static, so they outlive destroy(); they start empty, so any index fails
	 * until a source count is set.
	 */
	private static int[] mInputWidths = new int[0];
	private static int[] mInputHeights = new int[0];
	private static SurfaceTexture[] mInputSurfaceTextures = new SurfaceTexture[0];

	private OnUnityIsReadyListener mOnUnityIsReadyListener = null;
	private OnInputTextureIsReadyListener mOnInputTextureIsReadyListener = null;
	private OnUnityCallBackListener mOnUnityCallBackListener = null;
	private OnUnityListener mOnUnityListener = null;

	private Surface mOutputSurface = null;
	private TextureListener mOutputTextureListener = null;
	private int mOutputImageWidth = 0;
	private int mOutputImageHeight = 0;

	private UnityTransfer() {}

	/**
	 * This locks the class, the same lock the static methods use.
	 */
	public static synchronized UnityTransfer getInstance() {
		if (mInstance == null) {
			mInstance = new UnityTransfer();
		}
		return (mInstance);
	}

	/**
	 * Sets how many input sources the engine takes; the sizes and textures of earlier sources are
	 * dropped.
	 */
	public static synchronized void setInputImageSrcCount(int count) {
		// The old textures are released before their arrays are dropped; indices from the earlier
		// count become invalid.
		releaseInputSurfaceTextures();
		mInputWidths = new int[count];
		mInputHeights = new int[count];
		mInputSurfaceTextures = new SurfaceTexture[count];
	}

	/**
	 * The index must be below the count last set. If its texture does not exist yet, the size is
	 * applied when onInputTextureCreated makes it.
	 */
	public static synchronized void setInputTextureSize(int index, int width, int height) {
		mInputWidths[index] = width;
		mInputHeights[index] = height;
		if (mInputSurfaceTextures[index] != null) {
			mInputSurfaceTextures[index].setDefaultBufferSize(width, height);
		}
	}

	/**
	 * Null until the engine has made the texture of that source.
	 */
	public static synchronized SurfaceTexture getInputSurfaceTexture(int index) {
		return (mInputSurfaceTextures[index]);
	}

	/**
	 * Releases the input textures and forgets every listener and the output target.
	 */
	public static synchronized void destroy() {
		releaseInputSurfaceTextures();
		// A later getInstance() returns a fresh object with null listeners and zero output size.
		// The input arrays keep their length, with empty texture slots.
		mInstance = null;
	}

	private static void releaseInputSurfaceTextures() {
		for (int i = 0; i < mInputSurfaceTextures.length; i++) {
			if (mInputSurfaceTextures[i] != null) {
				mInputSurfaceTextures[i].release();
				mInputSurfaceTextures[i] = null;
			}
		}
	}

	public void setOnUnityIsReadyListener(OnUnityIsReadyListener listener) {
		mOnUnityIsReadyListener = listener;
	}

	public void setOnInputTextureIsReadyListener(OnInputTextureIsReadyListener listener) {
		mOnInputTextureIsReadyListener = listener;
	}

	public void setOnUnityCallBackListener(OnUnityCallBackListener listener) {
		mOnUnityCallBackListener = listener;
	}

	public OnUnityListener getOnUnityListener() {
		return (mOnUnityListener);
	}

	public int getOutputImageWidth() {
		return (mOutputImageWidth);
	}

	public int getOutputImageHeight() {
		return (mOutputImageHeight);
	}

	public void setOutputSurface(Surface surface) {
		mOutputSurface = surface;
	}

	public void setOutputTextureListener(TextureListener listener) {
		mOutputTextureListener = listener;
	}

	// Called by the engine.

	public void registerOnUnityListener(OnUnityListener listener) {
		mOnUnityListener = listener;
	}

	public void onUnityReady() {
		Log.d(TAG, "onUnityReady()");
		if (mOnUnityIsReadyListener != null) {
			mOnUnityIsReadyListener.onUnitysReady();
		}
	}

	/**
	 * The engine has made the texture of input source index: it gets a SurfaceTexture of the
	 * size set for that source, and the input-texture listener is told.
	 */
	public void onInputTextureCreated(int index, int textureId) {
		// The lock keeps this from overlapping setInputImageSrcCount or destroy; the index must
		// still be below the current count.
		synchronized (UnityTransfer.class) {
			// If the engine makes the texture of a source again, the previous one is released.
			if (mInputSurfaceTextures[index] != null) {
				mInputSurfaceTextures[index].release();
			}
			SurfaceTexture surfaceTexture = new SurfaceTexture(textureId);
			// A size of 0 means none was set yet, and the texture keeps its default buffer size.
			if (mInputWidths[index] > 0 && mInputHeights[index] > 0) {
				surfaceTexture.setDefaultBufferSize(mInputWidths[index], mInputHeights[index]);
			}
			mInputSurfaceTextures[index] = surfaceTexture;
		}
		// The listener runs outside the lock and is not told which source became ready.
		if (mOnInputTextureIsReadyListener != null) {
			mOnInputTextureIsReadyListener.onInputTextureIsReady();
		}
	}

	public void onUnityCallBackMsg(String msg) {
		if (mOnUnityCallBackListener != null) {
			mOnUnityCallBackListener.onUnityCallBackMsg(msg);
		}
	}

	/**
	 * Nothing is checked here; both values are 0 until the engine sets them.
	 */
	public void setOutputImageSize(int width, int height) {
		mOutputImageWidth = width;
		mOutputImageHeight = height;
	}

	/**
	 * The surface the engine renders its output image into.
	 */
	public Surface getOutputSurface() {
		return (mOutputSurface);
	}

	/**
	 * The engine has drawn one output frame.
	 */
	public void onOutputFrame() {
		// With no listener set, frames are dropped without notice.
		if (mOutputTextureListener != null) {
			mOutputTextureListener.onDrawframe();
		}
	}
}
