package com.pi.encode;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import com.pi.log.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * Sound of the recording: reads the microphone with AudioRecord (44100 Hz, stereo, 16 bit, as
 * MediaMuxerThread tells Rtmp) into an AAC encoder and hands its output format (track 1) and every
 * encoded buffer to MediaMuxerThread. Without a microphone or encoder it adds track 1 with a null
 * format, so the muxer starts with video only.
 */
public class AudioThread extends Thread {
	private static final String TAG = "AudioThread";
	private static final String MIME_TYPE = "audio/mp4a-latm";
	private static final int SAMPLE_RATE = 44100;
	private static final int CHANNEL_COUNT = 2;
	/**
	 * 16-bit samples on two channels, so one frame is 4 bytes.
	 */
	private static final int BYTES_PER_FRAME = 2 * CHANNEL_COUNT;
	private static final int BIT_RATE = 64000;
	private static final int READ_SIZE = 4096;
	private static final int TRACK_AUDIO = 1;
	private static final long TIMEOUT_USEC = 10000;

	private final WeakReference<MediaMuxerThread> mMuxer;
	private volatile boolean mExit = false;
	private AudioRecord mRecord;
	private MediaCodec mCodec;
	private final MediaCodec.BufferInfo mInfo = new MediaCodec.BufferInfo();
	/** Bytes queued so far; gives the presentation time of the next input. */
	private long mQueuedBytes = 0;

	public AudioThread(WeakReference<MediaMuxerThread> muxer) {
		mMuxer = muxer;
	}

	/**
	 * Checked between reads and between queued pieces, so a read that is blocking finishes first.
	 */
	public void requestExit() {
		mExit = true;
	}

	@Override
	public void run() {
		if (!open()) {
			MediaMuxerThread muxer = mMuxer.get();
			if (muxer != null) {
				muxer.addTrack(TRACK_AUDIO, null);
			}
			// Frees whatever open had created before it failed.
			release();
			return;
		}
		byte[] pcm = new byte[READ_SIZE];
		while (!mExit) {
			int read = mRecord.read(pcm, 0, pcm.length);
			// A negative result is an AudioRecord error code; the loop ends and the thread
			// releases.
			if (read < 0) {
				Logger.error(TAG, "AudioRecord.read: " + read);
				break;
			}
			int offset = 0;
			// An input buffer may be smaller than what was read, so it is queued in pieces.
			while (offset < read && !mExit) {
				int index = mCodec.dequeueInputBuffer(TIMEOUT_USEC);
				if (index >= 0) {
					ByteBuffer input = mCodec.getInputBuffer(index);
					input.clear();
					int size = Math.min(read - offset, input.remaining());
					input.put(pcm, offset, size);
					// Bytes become whole frames before scaling. After 4096 bytes (1024 frames) the
					// next pts is 1024 * 1000000 / 44100 = 23219 µs.
					long ptsUs = mQueuedBytes / BYTES_PER_FRAME * 1000000L / SAMPLE_RATE;
					mCodec.queueInputBuffer(index, 0, size, ptsUs, 0);
					mQueuedBytes += size;
					offset += size;
				}
				// Drains without waiting (timeout 0) so the microphone is not held up. It also
				// runs when no input buffer was free.
				VideoEncoderThread.drain(mCodec, mInfo, 0, mMuxer, TRACK_AUDIO);
			}
		}
		release();
		Logger.info(TAG, "exit");
	}

	/**
	 * Opens the microphone and the encoder; false when either is not available.
	 */
	private boolean open() {
		int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_STEREO,
				AudioFormat.ENCODING_PCM_16BIT);
		// A whole number of reads, more than the minimum.
		int bufferSize = (minSize / READ_SIZE + 1) * READ_SIZE;
		try {
			// For example, a minimum of 8192 gives 12288, three reads; a minimum of 3528 gives
			// 4096.
			mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_STEREO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		} catch (IllegalArgumentException e) {
			Logger.error(TAG, "AudioRecord: " + e);
			return false;
		}
		if (mRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			Logger.w(TAG, "AudioRecord not initialized");
			return false;
		}

		MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, CHANNEL_COUNT);
		format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
		format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
		// An input is never larger than one read of 4096 bytes.
		format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, READ_SIZE);
		try {
			mCodec = MediaCodec.createEncoderByType(MIME_TYPE);
		} catch (IOException e) {
			Logger.error(TAG, "cannot create the " + MIME_TYPE + " encoder: " + e);
			return false;
		}
		mCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		mCodec.start();
		// Recording starts only once the encoder runs, so the first read has a codec to feed.
		mRecord.startRecording();
		return true;
	}

	private void release() {
		if (mRecord != null) {
			// stop is called only while recording; a record that never started is just released.
			if (mRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				mRecord.stop();
			}
			mRecord.release();
			mRecord = null;
		}
		if (mCodec != null) {
			mCodec.stop();
			mCodec.release();
			mCodec = null;
		}
	}
}
