/*
 * Drives MP4 recording through EncodeRenderTexture under Robolectric, with a microphone source
 * that fills every read with one marker byte and a MediaMuxer shadow that opens slowly. One test
 * records, lets a 5 s split timer fire, and checks that the first file holds only marker bytes and
 * that a second file appears. The other checks the codes startRecord returns without audio
 * permission and for bad paths or sizes. Listener codes go into a copy-on-write list because the
 * encoder threads add to it.
 */
package com.pi.encode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.media.MediaMuxer;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaMuxer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * MP4 recording through EncodeRenderTexture. Under Robolectric the surface-fed video encoder gives
 * no frames, so the file holds the sound: the microphone stand-in gives MARK bytes at about real
 * time and the encoder copies them through.
 */
@RunWith(RobolectricTestRunner.class)
public class Mp4RecordTest {
	/**
	 * Marker byte: a file made of nothing else shows that the sound bytes reached the file
	 * unchanged.
	 */
	private static final byte MARK = 0x5a;

	private final List<Integer> codes = new CopyOnWriteArrayList<>();
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				Arrays.fill(data, offset, offset + size, MARK);
				try {
					// The 20 ms pause per read paces the fake microphone instead of letting it
					// spin, so the amount of sound written grows with real time.
					Thread.sleep(20);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return size;
			}
		});
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 200 times at 50 ms, about 10 s, then asserts once more, so a timeout fails
		// the test instead of hanging it.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** A MediaMuxer that is slow to open, so the encoders give their formats before it exists. */
	@Implements(MediaMuxer.class)
	public static class SlowMediaMuxer extends ShadowMediaMuxer {
		@Implementation
		@Override
		protected void __constructor__(String path, int format) throws IOException {
			try {
				// Creating the muxer takes 500 ms longer, so the encoders report their formats
				// before any muxer exists, and recording must still produce a file.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			super.__constructor__(path, format);
		}
	}

	@Test
	@Config(shadows = SlowMediaMuxer.class)
	public void recordsTheSoundAndSplitsTheFileOnTheTimer() throws Exception {
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		File first = new File(activity.getFilesDir(), "rec.mp4");
		// Name expected for the file opened after the split: the first name with -1 added before
		// the extension.
		File second = new File(activity.getFilesDir(), "rec-1.mp4");
		EncodeRenderTexture encoder = new EncodeRenderTexture();
		// Split interval of 5000 ms, set before startRecord; later the main looper is advanced by
		// the same 5000 ms.
		encoder.recordTimer(5000);

		assertEquals(0, encoder.startRecord(activity, first.getPath(), 1, 1280, 720, 30, 2000000, codes::add));
		// Each drawn frame wakes the video encoder, whose format lets the muxer start.
		await(() -> {
			encoder.drawFrame();
			// Waits until the first file is over 8192 bytes, so data is known to be flowing into
			// it before the timer is run.
			return first.length() > 8192;
		});
		// Advances the main looper's clock by 5 s without real waiting; the single code and the
		// second file are only expected after this.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		// Up to this point exactly one code has reached the listener, and it is 65521.
		assertEquals(Arrays.asList(65521), codes);
		await(() -> {
			encoder.drawFrame();
			return second.length() > 0;
		});
		encoder.stopRecord();

		byte[] sound = Files.readAllBytes(first.toPath());
		byte[] marks = new byte[sound.length];
		Arrays.fill(marks, MARK);
		// The first file is compared as raw bytes, not parsed, and every byte must equal MARK.
		assertTrue(Arrays.equals(marks, sound));
		// After stopRecord, the static startRecordFlag is false again.
		assertFalse(EncodeRenderTexture.startRecordFlag);
	}

	@Test
	public void badSettingsGiveMinus6AndNoPermissionTheHelpersCode() {
		String file = new File(activity.getFilesDir(), "rec.mp4").getPath();
		EncodeRenderTexture encoder = new EncodeRenderTexture();

		// No permission has been granted yet, so startRecord must fail with a negative code.
		int denied = encoder.startRecord(activity, file, 1, 1280, 720, 30, 2000000, codes::add);
		assertTrue(denied < 0);
		// The code equals what AudioPermissionHelper's vendor request returns, and the activity
		// has recorded a runtime request for RECORD_AUDIO.
		assertEquals(new AudioPermissionHelper(activity).requestRecordPermissionByVendor(), denied);
		assertEquals(Manifest.permission.RECORD_AUDIO,
				shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// With permission granted, an empty path, a zero height and a non-.mp4 extension each give
		// -6, and none of them leaves startRecordFlag set.
		assertEquals(-6, encoder.startRecord(activity, "", 1, 1280, 720, 30, 2000000, codes::add));
		assertEquals(-6, encoder.startRecord(activity, file, 1, 1280, 0, 30, 2000000, codes::add));
		assertEquals(-6, encoder.startRecord(activity, file.replace(".mp4", ".avi"), 1, 1280, 720, 30, 2000000, codes::add));
		assertFalse(EncodeRenderTexture.startRecordFlag);
	}
}
