package com.pi.stream;

/**
 * Pushes the encoded stream to an RTMP server through the app's JNI library pirtmp (Debian's
 * librtmp): initialize connects and publishes, setAdtsSpsPps sends the AVC or AAC sequence
 * header, writeVideo and writeAudio send FLV video and audio tags, destroy closes the stream.
 * Status codes go to the StatusListener: 1 connecting, 2 connected, 3 stream created, 4
 * publishing, 5 closed; -4 cannot connect or publish, -2 the connection broke while sending.
 */
public class Rtmp {

	public interface StatusListener {
		void onStatus(int code);
	}

	/**
	 * One listener for all instances. It is volatile so a listener set on one thread is seen by
	 * reportError on another.
	 */
	private static volatile StatusListener statusListener;

	/** The native connection, 0 when none is open. */
	private long handle;

	static {
		System.loadLibrary("pirtmp");
	}

	public static void setStatusListener(StatusListener listener) {
		statusListener = listener;
	}

	/** Hands the code to the listener; also called by the native library. */
	public static void reportError(int code) {
		// Read once into a local so a concurrent setStatusListener(null) cannot clear it between
		// check and call.
		StatusListener listener = statusListener;
		if (listener != null) {
			listener.onStatus(code);
		}
	}

	/**
	 * Connects and publishes. video: [0] width, [1] height, [2] fps, [3] bitrate (sent as
	 * onMetaData); audio: [0] sample rate, [1] bitrate, [2] bits per sample, [3] channels, [4]
	 * buffer size; codecType 1 is H.264. connectTimeout is in seconds. Returns 0, or -4 when the
	 * server cannot be reached or refuses to publish.
	 */
	public int initialize(String url, int connectTimeout, int[] video, int[] audio, int codecType) {
		handle = open(url, connectTimeout, video, audio);
		// A zero handle means open failed.
		return handle == 0 ? -4 : 0;
	}

	/**
	 * Sends the AVC sequence header when videoInfo is given (data holds the SPS and PPS with
	 * start codes, videoInfo[5] is where the PPS start code begins) or the AAC sequence header
	 * when audioInfo is given ([5] the AudioSpecificConfig length, [6..] its bytes). The
	 * connection is the one initialize opened; url and timeout are those given to it.
	 */
	public void setAdtsSpsPps(String url, int timeout, int[] videoInfo, int[] audioInfo, byte[] data, long pts) {
		if (handle == 0) {
			return;
		}
		if (videoInfo != null) {
			sendAvcHeader(handle, data, videoInfo[5], pts);
		}
		if (audioInfo != null) {
			// Ints are narrowed to bytes. For example, when [5] is 2 the config is the low bytes
			// of [6] and [7].
			byte[] config = new byte[audioInfo[5]];
			for (int i = 0; i < config.length; i++) {
				config[i] = (byte) audioInfo[i + 6];
			}
			sendAudio(handle, config, config.length, pts, true);
		}
	}

	/** Sends the Annex B frame that starts at offset in data and is size bytes long; pts in ms. */
	public void writeVideo(byte[] data, int size, int offset, long pts) {
		if (handle != 0) {
			// The native order is offset then size, the reverse of this method's parameters.
			sendVideo(handle, data, offset, size, pts);
		}
	}

	/** Sends size bytes of one raw AAC frame; pts in ms. */
	public void writeAudio(byte[] data, int size, long pts) {
		if (handle != 0) {
			sendAudio(handle, data, size, pts, false);
		}
	}

	/** Closes the stream (status 5) when one is open. */
	public void destroy() {
		if (handle != 0) {
			close(handle);
			// Reset so later writes and a second destroy do nothing.
			handle = 0;
		}
	}

	private static native long open(String url, int timeout, int[] video, int[] audio);

	private static native void sendAvcHeader(long handle, byte[] data, int ppsOffset, long pts);

	private static native void sendVideo(long handle, byte[] data, int offset, int size, long pts);

	private static native void sendAudio(long handle, byte[] data, int size, long pts, boolean header);

	private static native void close(long handle);
}
