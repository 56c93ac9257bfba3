package com.pi.util;

/**
 * Implemented by the engine side and registered with UnityTransfer; the SDK calls it for the video
 * position.
 */
public interface OnUnityListener {
	/**
	 * UnityTransfer keeps only one listener; registering again replaces it.
	 */
	void onSeekVideo(double progress);

	double onGetVideoProgress();
}
