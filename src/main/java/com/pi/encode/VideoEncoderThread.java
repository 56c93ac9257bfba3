package com.pi.encode;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import com.pi.log.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * H.264 encoder of the recording. Its input surface is handed to the native renderer through
 * EncodeRenderTexture.setEncodeInputSurface; after each drawn frame signalFrameAvailable wakes the
 * thread, which hands the output format (track 0) and every encoded buffer to MediaMuxerThread.
 */
public class VideoEncoderThread extends Thread {
	private static final String TAG = "VideoEncoderThread";
	private static final String MIME_TYPE = "video/avc";
	private static final int IFRAME_INTERVAL = 1;
	private static final int TRACK_VIDEO = 0;
	/**
	 * Each drain waits up to 10 ms for the frame just drawn.
	 */
	private static final long TIMEOUT_USEC = 10000;

	private final int mWidth;
	private final int mHeight;
	private final int mFps;
	private final int mBitrate;
	private final WeakReference<MediaMuxerThread> mMuxer;
	private final Object mLock = new Object();
	private volatile boolean mExit = false;
	private boolean mFrameAvailable = false;
	private MediaCodec mCodec;
	private final MediaCodec.BufferInfo mInfo = new MediaCodec.BufferInfo();
	private Surface mSurface;

	/**
	 * Height comes before width here.
	 */
	public VideoEncoderThread(int height, int width, int fps, int bitrate, WeakReference<MediaMuxerThread> muxer) {
		mHeight = height;
		mWidth = width;
		mFps = fps;
		mBitrate = bitrate;
		mMuxer = muxer;
	}

	public void signalFrameAvailable() {
		synchronized (mLock) {
			mFrameAvailable = true;
			mLock.notify();
		}
	}

	public void requestExit() {
		synchronized (mLock) {
			// Set under the lock, so a thread about to wait either sees it or gets the notify.
			mExit = true;
			mLock.notify();
		}
	}

	@Override
	public void run() {
		try {
			startCodec();
		} catch (IOException e) {
			Logger.error(TAG, "cannot create the " + MIME_TYPE + " encoder: " + e);
			// The thread ends without a surface for the renderer and without adding track 0.
			return;
		}
		// Drains once before the first frame too, for an encoder that gives its format at start.
		while (!mExit) {
			drain(mCodec, mInfo, TIMEOUT_USEC, mMuxer, TRACK_VIDEO);
			synchronized (mLock) {
				// Checked under the lock so that a signal given before the wait is not lost.
				if (!mFrameAvailable && !mExit) {
					try {
						mLock.wait();
					} catch (InterruptedException e) {
						// An interrupt only ends this wait; the loop then checks mExit again.
						e.printStackTrace();
					}
				}
				// Cleared after each wait, so several signals before one drain count as one; drain
				// takes all ready output anyway.
				mFrameAvailable = false;
			}
		}
		stopCodec();
		Logger.info(TAG, "exit");
	}

	private void startCodec() throws IOException {
		MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
		format.setInteger(MediaFormat.KEY_BIT_RATE, mBitrate);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, mFps);
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
		Logger.info(TAG, "start " + format);

		mCodec = MediaCodec.createEncoderByType(MIME_TYPE);
		mCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		// MediaCodec requires the input surface to be created after configure and before start.
		mSurface = mCodec.createInputSurface();
		EncodeRenderTexture.setEncodeInputSurface(mSurface);
		mCodec.start();
	}

	/**
	 * Hands on everything an encoder has ready to the muxer as that track: the format once, then
	 * each buffer with its position and limit set to the data. AudioThread drains through it too.
	 */
	static void drain(MediaCodec codec, MediaCodec.BufferInfo info, long timeoutUs,
			WeakReference<MediaMuxerThread> muxerRef, int track) {
		while (true) {
			int index = codec.dequeueOutputBuffer(info, timeoutUs);
			// The only way out: the loop ends once nothing is ready within timeoutUs, so each call
			// ends with one timeout wait.
			if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
				break;
			}
			MediaMuxerThread muxer = muxerRef.get();
			if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				// With the muxer gone, format and data are dropped, but buffers are still released
				// so the encoder keeps going.
				if (muxer != null) {
					muxer.addTrack(track, codec.getOutputFormat());
				}
			} else if (index >= 0) {
				ByteBuffer buffer = codec.getOutputBuffer(index);
				buffer.position(info.offset);
				buffer.limit(info.offset + info.size);
				// Empty buffers, such as one carrying only a flag, are released without being
				// written.
				if (muxer != null && info.size != 0) {
					muxer.writeMuxerData(track, buffer, info);
				}
				// Released only after writeMuxerData returns; the buffer must not be touched
				// afterwards.
				codec.releaseOutputBuffer(index, false);
			}
		}
	}

	private void stopCodec() {
		mCodec.stop();
		mCodec.release();
		mCodec = null;
		if (mSurface != null) {
			mSurface.release();
			mSurface = null;
		}
	}
}
