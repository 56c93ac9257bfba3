package com.pi.util;

/**
 * Receives the callback messages that the engine sends back through UnityTransfer.
 */
public interface OnUnityCallBackListener {
	/**
	 * The message is passed on exactly as UnityTransfer received it.
	 */
	void onUnityCallBackMsg(String msg);
}
