package com.pi.encode;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.SystemClock;

import com.pi.log.Logger;
import com.pi.stream.Rtmp;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.AccessControlException;
import java.util.Vector;

public class MediaMuxerThread extends Thread {
	/**
	 * Between setup and release this thread does no work of its own; samples are written by
	 * whichever threads call writeMuxerData.
	 */
	@Override
	public void run() {
        Logger.info("MediaMuxerRunnable","run");

		// Every branch parks on lock until exitThreads sets exitFlag. The while recheck covers
		// wakeups from startMuxerIfReady's notify and spurious wakeups; the check under the lock
		// keeps a notify given between the while check and the wait from being lost.
		if (initMuxer2() < 0) {

			if (this.url.toLowerCase().startsWith("rtmp:")) {
				Logger.info("MediaMuxerRunnable","Muxer initMuxer() < 0");
				while (!this.exitFlag) {
					try {
						synchronized (this.lock) {
							if (!this.exitFlag)
								this.lock.wait();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				releaseMuxer();
				Logger.info("MediaMuxerRunnable","Muxer rtmp stopMediaMuxer()");
			} else {
				while (!this.exitFlag) {
					try {
						synchronized (this.lock) {
							if (!this.exitFlag)
								this.lock.wait();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				releaseMuxer();
				Logger.info("MediaMuxerRunnable","Muxer record stopMediaMuxer()");
			}
		} else {
			// Setup succeeded: wait the same way; a notify from startMuxerIfReady also lands here,
			// and the loop goes back to waiting because exitFlag is still false.
			while (!this.exitFlag) {
				try {
					synchronized (this.lock) {
						if (!this.exitFlag)
							this.lock.wait();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			releaseMuxer();
		}
        Logger.info("MediaMuxerRunnable","Muxer end");
	}

	/**
	 * Returns -1 only when Rtmp setup fails; then no encoder thread starts and muxerDatas stays
	 * null, so writeMuxerData ignores every call. A failure to create the MediaMuxer is reported
	 * with code -7 and setup carries on with mediaMuxer null, still returning 0.
	 */
	private int initMuxer2() {
		// Cleared so isReadyToStart waits for fresh addTrack calls.
		this.audioAdded = false;
		this.videoAdded = false;

		Logger.info("MediaMuxerRunnable", "flv muxer started url[" + this.url
					+ "] resolution[" + this.width + "*" + this.height + "]");

		// Drops any muxer or Rtmp client left over, since rtmp is static and can outlive an
		// instance.
		releaseMuxer();

		if ((this.url.toLowerCase().startsWith("rtmp://")) && (useRtmp)) {

			this.coreParameters = new CoreParameters();

			this.coreParameters.videoWidth = this.width;
			this.coreParameters.videoHeight = this.height;
			this.coreParameters.videoBitrate = this.bitrate;
			this.coreParameters.videoFrameRate = this.fps;
			this.coreParameters.videoColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;
			this.coreParameters.iFrameInterval = 1;
			this.coreParameters.videoLevel = 5;
			this.coreParameters.videoProfile = 10;
			this.coreParameters.videoMimeType = "video/avc";
			this.coreParameters.rtmpUrl = this.url;

			this.coreParameters.codecType = 1;

			// A negative result from Rtmp.initialize aborts setup with error code -4 before any
			// encoder thread exists.
			if (initRtmp(this.coreParameters.codecType) < 0) {
				Logger.error("MediaMuxerRunnable", "initRtmp error");
				Rtmp.reportError(-4);
				return -1;
			}

			Logger.info("MediaMuxerRunnable", "initRtmp end");
		}
		try {
			// Created before the encoder threads start, because writeMuxerData drops every sample
			// while this is null.
			this.muxerDatas = new Vector<MuxerData>();

			this.audioThread = new AudioThread(new WeakReference<MediaMuxerThread>(this));

			// The constructor receives height before width. Both threads hold only a weak
			// reference back to this object.
			this.videoThread = new VideoEncoderThread(this.height, this.width, this.fps, this.bitrate, new WeakReference<MediaMuxerThread>(this));

			if (DEBUG) {
				Logger.debug("MediaMuxerRunnable", "Create muxer and save to : " + this.url);
			}

			if (!this.url.toLowerCase().startsWith("rtmp://")) {
				try {
					this.mediaMuxer = new MediaMuxer(this.url, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

					if (this.mediaMuxer == null) {
						Logger.error("MediaMuxerRunnable","Create mMediaMuxer null ");
						Rtmp.reportError(-7);
						return -1;
					}
				}
				catch (IllegalArgumentException e) {
					Logger.error("MediaMuxerRunnable","Create mMediaMuxer IllegalArgumentException ");
					Rtmp.reportError(-7);
					e.printStackTrace();
				}
				catch (IOException e) {
					Logger.error("MediaMuxerRunnable","Create mMediaMuxer IOException");
					Rtmp.reportError(-7);
					e.printStackTrace();
				}

			}

			// The encoder threads start after the MediaMuxer exists, so addTrack adds each format
			// to it; for RTMP there is no MediaMuxer and addTrack only records the format.
			this.videoThread.start();
			this.audioThread.start();

			Logger.info("MediaMuxerRunnable","videoThread.start end");
			return 0;
		} catch (Exception e) {
			Logger.error("MediaMuxerRunnable","Create mMediaMuxer Exception ");
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Creates the static Rtmp client and packs parameters into 100-slot int arrays: video as
	 * width, height, frame rate, bitrate in slots 0 to 3; audio as sample rate, bitrate, bits per
	 * sample, channel count, buffer size in slots 0 to 4, the rest left zero. The audio settings
	 * fixed here (44100 Hz, stereo, 16-bit) are reused when the audio config is sent.
	 * connectTimeout is whatever CoreParameters holds. The result of initialize is returned
	 * unchanged.
	 */
	private int initRtmp(int codecType) {
		this.rtmp = new Rtmp();
		this.coreParameters.codecType = codecType;
		int[] videoParams = new int[100];
		videoParams[0] = this.coreParameters.videoWidth;
		videoParams[1] = this.coreParameters.videoHeight;
		videoParams[2] = this.coreParameters.videoFrameRate;
		videoParams[3] = this.coreParameters.videoBitrate;

		this.coreParameters.audioBufferSize = 4096;
		this.coreParameters.audioSampleRate = 44100;
		this.coreParameters.audioBitrate = 16000;
		this.coreParameters.audioChannelCount = 2;
		this.coreParameters.audioBitsPerSample = 16;

		int[] audioParams = new int[100];
		audioParams[0] = this.coreParameters.audioSampleRate;
		audioParams[3] = this.coreParameters.audioChannelCount;
		audioParams[1] = this.coreParameters.audioBitrate;
		audioParams[2] = this.coreParameters.audioBitsPerSample;
		audioParams[4] = this.coreParameters.audioBufferSize;

		Logger.info("MediaMuxerRunnable","mRtmp.Initialize");
		return this.rtmp.initialize(this.coreParameters.rtmpUrl, this.coreParameters.connectTimeout, videoParams, audioParams, this.coreParameters.codecType);
	}

	/**
	 * Teardown that can run twice: stop and release sit in separate try blocks so release still
	 * runs if stop throws (for example when start was never called), and each reference is nulled
	 * so a second call does nothing. Clearing muxerStarted makes writeMuxerData queue again.
	 */
	private void releaseMuxer() {
		if (DEBUG) {
			Logger.info("MediaMuxerRunnable","stopMediaMuxer enter");
		}

		if (this.mediaMuxer != null) {
			try {
				this.mediaMuxer.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				this.mediaMuxer.release();
			} catch (Exception e) {
				e.printStackTrace();
			}

			this.muxerStarted = false;
			this.mediaMuxer = null;
		}

		if (this.rtmp != null) {
			if (DEBUG)
				Logger.info("MediaMuxerRunnable","stopMediaMuxer mRtmp != null");

			// rtmp is static, so this destroys the client shared by the whole class.
			this.rtmp.destroy();
			if (DEBUG) {
				Logger.info("MediaMuxerRunnable","stopMediaMuxer mRtmp.Destroy()");
			}
			this.rtmp = null;
		}

		if (this.coreParameters != null) {
			if (DEBUG)
				Logger.info("MediaMuxerRunnable","stopMediaMuxer mCoreParameters != null");

			this.coreParameters = null;
		}

		if (DEBUG) {
			Logger.info("MediaMuxerRunnable","stopMediaMuxer exit");
		}
	}

	/**
	 * Asks both encoder threads to stop, waits 100 ms, joins each while ignoring interrupts, and
	 * only then sets exitFlag under the lock and notifies run. This order makes run's releaseMuxer
	 * follow the end of both encoder threads.
	 */
	private void exitThreads() {
		if (DEBUG)
			Logger.info("MediaMuxerRunnable","exit() enter");

		if (this.videoThread != null)
			this.videoThread.requestExit();
		if (this.audioThread != null) {
			this.audioThread.requestExit();
		}
		SystemClock.sleep(100L);

		if (this.videoThread != null) {
			try {
				this.videoThread.join();
			} catch (InterruptedException e) {
			}
		}

		if (this.audioThread != null) {
			try {
				this.audioThread.join();
			} catch (InterruptedException e) {
			}
		}

		synchronized (this.lock) {
			this.exitFlag = true;

			if (DEBUG) {
				Logger.error("MediaMuxerRunnable"," isExit：" + this.exitFlag);
			}

			this.lock.notify();
		}

		if (DEBUG)
			Logger.info("MediaMuxerRunnable","exit() exit");
	}

	/**
	 * Runs on each addTrack call; once both flags are true it starts the MediaMuxer if there is
	 * one (RTMP has none) and sets muxerStarted, which switches writeMuxerData from queueing to
	 * writing. The notify wakes run, which sees exitFlag false and waits again.
	 */
	private void startMuxerIfReady() {
		synchronized (this.lock) {
			if (isReadyToStart()) {
				if (this.mediaMuxer != null) {
					this.mediaMuxer.start();
				}
				this.muxerStarted = true;
				Logger.info("MediaMuxerRunnable", "Muxer start");

				this.lock.notify();
			}
		}
	}

	private boolean isReadyToStart() {
		return this.audioAdded && this.videoAdded;
	}

	/**
	 * Index 0 is video and any other index audio. Only the first format of each kind is kept and
	 * given a MediaMuxer track; later ones only repeat the readiness check. Example: the video
	 * format arrives first, videoAdded becomes true and nothing starts; when the audio format
	 * follows, both flags are true and the muxer starts. Synchronized on this object, not on lock.
	 */
	public synchronized void addTrack(int trackIndex, MediaFormat mediaFormat) {
		// Index 1 with a null format marks audio as present without creating a track, so a session
		// can start with video alone.
		if ((trackIndex == 1) && (mediaFormat == null)) {
			Logger.error("MediaMuxerRunnable", "Set isAudioAdd true");
			this.audioAdded = true;
			startMuxerIfReady();
		} else {
			if (trackIndex == 0) {
				if (this.videoFormat == null) {
					this.videoFormat = mediaFormat;
					if (this.mediaMuxer != null) {
						this.videoTrackIndex = this.mediaMuxer.addTrack(mediaFormat);
					}

					this.videoAdded = true;
				}
			}else if (this.audioFormat == null) {
				this.audioFormat = mediaFormat;
				if (this.mediaMuxer != null) {
					this.audioTrackIndex = this.mediaMuxer.addTrack(mediaFormat);
				}

				this.audioAdded = true;
			}

			startMuxerIfReady();
		}
	}

	/**
	 * Copies the bytes from the original's position to its limit into a new heap buffer of the
	 * same capacity, then flips it so the copy reads from 0 to the copied length; the original's
	 * position ends at its limit. On an exception the error is logged, code -9 is reported for the
	 * three named kinds, and the buffer built so far is returned, null if allocation failed.
	 */
	private static ByteBuffer cloneByteBuffer(ByteBuffer original)
	{
		ByteBuffer clone =null;
		try {
			clone = ByteBuffer.allocate(original.capacity());

			clone.put(original);
			((Buffer) clone).flip();
		}
		catch (IllegalArgumentException e) {
			Logger.debug("MediaMuxerRunnable","IllegalArgumentException cloneByteBuffer" );
			Rtmp.reportError(-9);

			e.printStackTrace();
			Logger.error("MediaMuxerRunnable", "cloneByteBuffer!" + e.toString());
		}
		catch (IllegalStateException e) {
			Logger.debug("MediaMuxerRunnable","IllegalStateException cloneByteBuffer" );
			Rtmp.reportError(-9);

			e.printStackTrace();
			Logger.error("MediaMuxerRunnable", "cloneByteBuffer!" + e.toString());
		}
		catch (AccessControlException e) {
			Logger.debug("MediaMuxerRunnable","cloneByteBuffer" );
			Rtmp.reportError(-9);

			e.printStackTrace();
		}
		catch (Exception e) {
			Logger.error("MediaMuxerRunnable",  e.toString());
			e.printStackTrace();
		}

		return clone;
	}

	/**
	 * Returns at once while muxerDatas is null. Under lock, while the static instance is missing
	 * or not started, it queues a copy of the sample; once started it first writes every queued
	 * sample in arrival order and then the current one. It reads instance rather than this, so it
	 * relies on the static instance being this object.
	 */
	public void writeMuxerData(int trackIndex,ByteBuffer byteBuffer,
			MediaCodec.BufferInfo bufferInfo) {
		if (this.muxerDatas == null) {
			return;
		}

		synchronized (this.lock) {
			if ((instance == null) || (!instance.muxerStarted)) {
				if(instance == null)
				{
					Logger.trace("mediaMuxerThread != null " );
				}
				else
				{
					Logger.trace("mediaMuxerThread.isMediaMuxerStart:"+ instance.muxerStarted );
				}
				// A copy is queued because the caller's buffer and info may change after this
				// returns; a sample whose copy failed, leaving a null buffer, is dropped.
				MuxerData md = new MuxerData(trackIndex, byteBuffer,
						bufferInfo);

				if (md.buffer != null) {
					this.muxerDatas.add(md);
				}
			} else {
				while (!this.muxerDatas.isEmpty())
				{
					Logger.trace("muxerDatas.isEmpty()" );

					// Removing from the head keeps first-in, first-out order.
					MuxerData md = this.muxerDatas.remove(0);
					writeSample(md.trackIndex, md.buffer, md.bufferInfo);
				}

				writeSample(trackIndex, byteBuffer, bufferInfo);
			}
		}
	}

	/**
	 * Samples, including queued ones being drained, are dropped while
	 * EncodeRenderTexture.startRecordFlag is false. Track 0 maps to the video track, anything else
	 * to audio. Any exception in the write path is logged and reported as -9, and the sample is
	 * lost.
	 */
	private void writeSample(int trackIndex,ByteBuffer byteBuffer,
			MediaCodec.BufferInfo bufferInfo) {
		if (!EncodeRenderTexture.startRecordFlag) {
			if(DEBUG)
				Logger.info("MediaMuxerRunnable","EncodeRenderTexture.startRecordFlag = "+ EncodeRenderTexture.startRecordFlag);
			return  ;
		}

		synchronized (this.lock) {
			int muxerTrackIndex = 0;

			if (trackIndex == 0)
				muxerTrackIndex = this.videoTrackIndex;
			else {
				muxerTrackIndex = this.audioTrackIndex;
			}

			if (DEBUG) {
				Logger.info("MediaMuxerRunnable", "写入混合数据 " + bufferInfo.size
						+ " muxerDatas length:" + this.muxerDatas.size() + "bufferInfo:"+ bufferInfo.presentationTimeUs +"  trackIndex 0 视频　１音频:" + trackIndex);
			}

			try {
				if (this.mediaMuxer != null) {
					// Codec config buffers are not written to MediaMuxer, which takes that data
					// from the format given to addTrack.
					if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
						try {
							this.mediaMuxer.writeSampleData(muxerTrackIndex,byteBuffer, bufferInfo);
						}
						catch (IllegalArgumentException e) {
							Logger.debug("MediaMuxerRunnable","IllegalArgumentException mMediaMuxer.writeSampleData" );
							Rtmp.reportError(-9);
							e.printStackTrace();
							Logger.error("MediaMuxerRunnable", "write record muxer data fail!" + e.toString());
						}
						catch (IllegalStateException e) {
							Logger.debug("MediaMuxerRunnable","IllegalStateException mMediaMuxer.writeSampleData" );
							Rtmp.reportError(-9);
							e.printStackTrace();
							Logger.error("MediaMuxerRunnable", "write record muxer data fail!" + e.toString());
						}
						catch (AccessControlException e) {
							Logger.debug("MediaMuxerRunnable","AccessControlException mMediaMuxer.writeSampleData" );
							Rtmp.reportError(-9);
							e.printStackTrace();
							Logger.error("MediaMuxerRunnable", "write record muxer data fail!" + e.toString());
						}
					} else if (DEBUG)
						Logger.error("MediaMuxerRunnable","bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG!");
				}else if((this.rtmp != null) && (trackIndex == 0))//video  rtmp
				{
					int i = 0;
					int j = 0;
					byte[] tmp = new byte[bufferInfo.size];

					if(bufferInfo.size != tmp.length)
					{
						Logger.info("MediaMuxerRunnable", "bufferInfo.size != tmp.length"+bufferInfo.size+tmp.length);
					}
					// Video config goes to setAdtsSpsPps instead of writeVideo.
					if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
							byteBuffer.get(tmp, 0, tmp.length);

						// Slots 0 to 3 hold width, height, frame rate and bitrate, slot 4 stays
						// zero, slot 5 the offset of the second start code, slot 6 the byte count
						// from there to the end, and slots 7 onward each config byte.
						int[] paramsInfo = new int[bufferInfo.size + 7];

							i = 0;
							j = 0;
						Logger.info("MediaMuxerRunnable","jerry BUFFER_FLAG_CODEC_CONFIG lenth:"+tmp.length+"  size:"+ bufferInfo.size);
							// Find the first start code, then the start code of the PPS that follows it
							while (tmp.length - i > 0)
							{
								// Matches a four-byte 00 00 00 01 start code. The inner scan
								// starts at index 4, right after a start code at index 0. Example:
								// a 22-byte config whose second start code is at 14 gives slot 5 =
								// 14 and slot 6 = 8.
								if ((tmp[i] == 0) && (tmp[i + 1] == 0) && (tmp[i + 2] == 0) && (tmp[i + 3] == 1))
								{
									Logger.info("MediaMuxerRunnable", "find next pps");

									j = 4;
									while (tmp.length - j > 0)
									{
										if ((tmp[j] == 0) && (tmp[j + 1] == 0) && (tmp[j + 2] == 0) && (tmp[j + 3] == 1))
										{
											paramsInfo[5] = j;
											break;
										}
										j++;
									}
									paramsInfo[6] = (tmp.length - j);
									break;
								}
								i++;
							}

						Logger.info("MediaMuxerRunnable", "jerry BUFFER_FLAG_CODEC_CONFIG over");

							j = 0;
							while (j < tmp.length)
							{
								// Masking with 0xFF stores each byte unsigned, so 0xE1 becomes 225
								// rather than -31.
								paramsInfo[j + 7] = (tmp[j] & 0xFF);
								j++;
							}
						paramsInfo[0] = this.coreParameters.videoWidth;
						paramsInfo[1] = this.coreParameters.videoHeight;
						paramsInfo[2] = this.coreParameters.videoFrameRate;
						paramsInfo[3] = this.coreParameters.videoBitrate;

							String url = this.coreParameters.rtmpUrl;
						// prevOutputPtsUs holds a System.currentTimeMillis value: the first sample
						// of either track sets it and gets time 0, and later samples get the
						// milliseconds elapsed since then, so a sample 40 ms later gets 40. The
						// base is shared by audio and video.
						if(prevOutputPtsUs == 0)
						{
							prevOutputPtsUs = System.currentTimeMillis();
							bufferInfo.presentationTimeUs = 0;
							Logger.debug("MediaMuxerRunnable", "prevOutputPTSUs = 0");
						}
						else
						{
							bufferInfo.presentationTimeUs = (System.currentTimeMillis()-prevOutputPtsUs);
						}
							this.rtmp.setAdtsSpsPps(url,  this.coreParameters.connectTimeout, paramsInfo, null,  tmp,bufferInfo.presentationTimeUs);

							// Zeroing size keeps the check below from also sending the config as a
							// frame; this changes the caller's BufferInfo.
							bufferInfo.size = 0;

					}

					if(bufferInfo.size != 0)
					{
                        byteBuffer.get(tmp, 0, tmp.length);

						if(prevOutputPtsUs == 0)
						{
							prevOutputPtsUs = System.currentTimeMillis();
							bufferInfo.presentationTimeUs = 0;
							Logger.debug("MediaMuxerRunnable", "prevOutputPTSUs = 0");
						}
						else
						{
							bufferInfo.presentationTimeUs = (System.currentTimeMillis()-prevOutputPtsUs);
						}

							// The encoder's presentation time has been overwritten, so the stream
							// is timed by the wall clock at write time.
							this.rtmp.writeVideo(tmp,  bufferInfo.size, bufferInfo.offset, bufferInfo.presentationTimeUs);
					}

				}
				else if((this.rtmp != null) && (trackIndex == 1))//audio
				{
					if(bufferInfo.size != 0)
					{
						byte[] tmp = new byte[bufferInfo.size];
                        byteBuffer.get(tmp, 0, tmp.length);

						if(bufferInfo.size != tmp.length)
						{
							Logger.info("MediaMuxerRunnable", "bufferInfo.size != tmp.length"+bufferInfo.size+tmp.length);
						}

						// Audio config is kept in coreParameters and sent once through
						// setAdtsSpsPps with no video parameters.
						if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
							int m = 0;

							this.coreParameters.audioConfigLength = tmp.length;
							this.coreParameters.audioConfig = new byte[tmp.length];
							// Slots 0 to 4 follow initRtmp's audio layout, slot 5 is the config
							// length and slots 6 onward the config bytes, stored signed here,
							// unlike the video path.
							int[] paramsInfo = new int[bufferInfo.size + 6];
							paramsInfo[0] = this.coreParameters.audioSampleRate;
							paramsInfo[3] = this.coreParameters.audioChannelCount;
							paramsInfo[1] = this.coreParameters.audioBitrate;
							paramsInfo[2] = this.coreParameters.audioBitsPerSample;
							paramsInfo[4] = this.coreParameters.audioBufferSize;
							paramsInfo[5] = this.coreParameters.audioConfigLength;
							while (m < tmp.length)
							{
							    Logger.info("MediaMuxerRunnable","aac info tmp["+m+"]="+tmp[m]);
								this.coreParameters.audioConfig[m] = tmp[m];
								paramsInfo[m + 6] = this.coreParameters.audioConfig[m];
								m++;
							}
						Logger.info("MediaMuxerRunnable","jerry BUFFER_FLAG_CODEC_CONFIG lenth:"+tmp.length+"  size:"+ bufferInfo.size);

							if(prevOutputPtsUs == 0)
							{
								prevOutputPtsUs = System.currentTimeMillis();
								bufferInfo.presentationTimeUs = 0;
								Logger.debug("MediaMuxerRunnable", "prevOutputPTSUs = 0");
							}
							else
							{
								bufferInfo.presentationTimeUs = (System.currentTimeMillis()-prevOutputPtsUs);
							}

                                this.rtmp.setAdtsSpsPps(this.coreParameters.rtmpUrl,  this.coreParameters.connectTimeout, null, paramsInfo, null,bufferInfo.presentationTimeUs);

								// As on the video side, zeroing size stops the config from also
								// going out through writeAudio.
								bufferInfo.size = 0;

						}

						if(bufferInfo.size != 0)
						{
							if(prevOutputPtsUs == 0)
							{
								prevOutputPtsUs = System.currentTimeMillis();
								bufferInfo.presentationTimeUs = 0;
								Logger.debug("MediaMuxerRunnable", "prevOutputPTSUs = 0");
							}
							else
							{
								bufferInfo.presentationTimeUs = (System.currentTimeMillis()-prevOutputPtsUs);
							}

							this.rtmp.writeAudio(tmp,bufferInfo.size, bufferInfo.presentationTimeUs);
						}
					}
				}
			}
			catch (Exception e) {
				Logger.error("MediaMuxerRunnable", "写入混合数据失败!" + e.toString());
				Rtmp.reportError(-9);
			}
		}
	}

	private int width;
	private int height;
	private int fps;
	private int bitrate;
	private String url;
	private int audioTrackIndex;
	private AudioThread audioThread;
	private CoreParameters coreParameters;
	/**
	 * Guards muxerDatas, muxerStarted, the writes and the exit handshake; run waits on it.
	 */
	private final Object lock = new Object();

	private MediaFormat audioFormat;
	public static MuxerListener listener;
	private volatile boolean audioAdded;
	/**
	 * Wall-clock base in milliseconds for RTMP timestamps; 0 means no sample has been sent yet.
	 */
	private long prevOutputPtsUs;
	/**
	 * Track indexes stay -1 until addTrack assigns them from MediaMuxer.
	 */
	private MediaMuxerThread(String urlPath, int height, int width, int fps, int bitrate)
	{
		this.muxerStarted = false;

		this.exitFlag = false;
		this.videoTrackIndex = -1;
		this.audioTrackIndex = -1;

		this.url = urlPath;
		this.height = height;
		this.width = width;
		this.fps = fps;
		this.bitrate = bitrate;

		this.prevOutputPtsUs = 0;
	}

	/**
	 * Because instance is cleared just before, each call normally builds and starts a new thread;
	 * an earlier instance is not stopped here, stopMuxer2 does that.
	 */
	public static void startMuxer(MuxerListener listener,String url, int height, int width, int fps, int bitrate)
	{
		MediaMuxerThread.instance = null;
		synchronized (MediaMuxerThread.class) {
			MediaMuxerThread.listener = listener;
			if (MediaMuxerThread.instance == null) {
				MediaMuxerThread.instance = new MediaMuxerThread(url, height, width, fps, bitrate);

				instance.start();
			} else {
				MediaMuxerThread.instance.start();
			}
		}
	}
	/**
	 * Forwards to the video thread's signalFrameAvailable when a session and its video thread
	 * exist; otherwise does nothing.
	 */
	public static void requestKeyFrame()
	{
			if((MediaMuxerThread.instance != null) &&(MediaMuxerThread.instance.videoThread != null))
			MediaMuxerThread.instance.videoThread.signalFrameAvailable();
	}
	private static MediaMuxerThread instance ;
	
	/**
	 * exitThreads joins the encoders and wakes run, join waits for run to release the muxer, and
	 * then instance is cleared. The static rtmp is destroyed here too if it is still set.
	 */
	static public void stopMuxer2()
	{		
		if(DEBUG)
			Logger.info("MediaMuxerRunnable","stopMuxer() enter");
				
		if(MediaMuxerThread.instance != null)
		{
			MediaMuxerThread.instance.exitThreads();
			try {
				MediaMuxerThread.instance.join();
			} catch (InterruptedException e) {		
				e.printStackTrace();
			}
			MediaMuxerThread.instance = null;
			if(DEBUG)
				Logger.debug("MediaMuxerRunnable","Muxer stop");			
		}
		
		if(rtmp != null)
		{
			rtmp.destroy();
			rtmp = null;
		}
		
		if(DEBUG)
			Logger.info("MediaMuxerRunnable", "stopMuxer() exit");
	}
	private MediaMuxer mediaMuxer;

	private MediaFormat videoFormat;
	private boolean muxerStarted;
	private volatile boolean videoAdded;
	private int videoTrackIndex;
	private Vector<MuxerData> muxerDatas;
	/**
	 * Read outside the lock by run's loop, hence volatile; set only under lock in exitThreads.
	 */
	private volatile boolean exitFlag;
	private VideoEncoderThread videoThread;
	/**
	 * Static, so shared across instances; initRtmp sets it and releaseMuxer or stopMuxer2 clear
	 * it.
	 */
	public static Rtmp rtmp;
	private final int fixedOne = 1;
	private  final int fixedTwo = 2;

	public static boolean useRtmp = true;
	public static boolean DEBUG = false;

	/**
	 * A queued sample: its track index plus separate copies of the bytes and of BufferInfo,
	 * written once the muxer starts.
	 */
	public static class MuxerData
	{		
		int trackIndex;
		ByteBuffer buffer; 
		MediaCodec.BufferInfo bufferInfo;
		
		public MuxerData(int trackIndex, ByteBuffer bufferbyte, MediaCodec.BufferInfo info)
		{
			this.trackIndex = trackIndex;

			try {
				buffer = cloneByteBuffer(bufferbyte);

			} catch (Exception e) {
				Logger.error("MediaMuxerRunnable","MuxerData" + e.toString());

			}
			// A new BufferInfo with the same offset, size, time and flags, so later changes to the
			// caller's object don't reach the queue.
			this.bufferInfo = new MediaCodec.BufferInfo();
			this.bufferInfo.set(info.offset, info.size, info.presentationTimeUs,
					info.flags);
		}
	}

}
