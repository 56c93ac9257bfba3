package com.pi.encode;

/**
 * The stream settings that MediaMuxerThread fills in for an RTMP push and hands to Rtmp.
 */
public class CoreParameters {
	public int videoWidth;
	public int videoHeight;
	public int videoBitrate;
	public int videoFrameRate;
	public int videoColorFormat;
	public int iFrameInterval;
	public int videoLevel;
	public int videoProfile;
	public String videoMimeType;
	public String rtmpUrl;
	/**
	 * As in Rtmp.initialize, 1 is H.264.
	 */
	public int codecType;

	/**
	 * Seconds Rtmp may take to connect, 10 by default.
	 */
	public int connectTimeout = 10;

	public int audioBufferSize;
	public int audioSampleRate;
	public int audioBitrate;
	public int audioChannelCount;
	public int audioBitsPerSample;
	public int audioConfigLength;
	public byte[] audioConfig;
}
