/*
 * Runs VideoRunnable as a real thread under Robolectric and checks how it ends. The first test
 * registers a surface-input AVC encoder so that a codec can be created. It then waits for the
 * thread's private start flag, queues one frame straight into its codec, waits for the file to
 * grow and asks the thread to exit. The thread must end, drop its codec and leave a file holding
 * exactly the frame's bytes. The second test asks for the exit before the thread starts and checks
 * that it ends without an uncaught exception and with its muxer dropped.
 */
package com.pi.testing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class VideoRunnableTest {
	@Test
	public void writesItsMp4AndReleasesItsCodec() throws Exception {
		MediaFormat avc = MediaFormat.createVideoFormat("video/avc", 320, 240);
		ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
				.setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
						.setMediaFormat(avc).setIsEncoder(true).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0])
						.setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build()).build());
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "video.mp4");
		byte[] frame = "one encoded frame".getBytes("UTF-8");
		VideoRunnable runnable = new VideoRunnable(file.getPath(), 320, 240, 30, 1000000);
		runnable.start();
		// Polls the private mIsStart flag every 50 ms, at most 100 times (5 s), before touching
		// the codec.
		for (int i = 0; i < 100 && !(Boolean) ReflectionHelpers.getField(runnable, "mIsStart"); i++) {
			Thread.sleep(50);
		}

		// Nothing draws into the input surface here, so the frame goes into the encoder directly.
		MediaCodec codec = ReflectionHelpers.getField(runnable, "mMediaCodec");
		// A negative timeout makes dequeueInputBuffer wait until an input buffer is free.
		int index = codec.dequeueInputBuffer(-1);
		codec.getInputBuffer(index).put(frame);
		codec.queueInputBuffer(index, 0, frame.length, 0, 0);
		runnable.frameAvailableSoon();
		// Waits up to 5 s for the output file to reach the frame's length.
		for (int i = 0; i < 100 && file.length() < frame.length; i++) {
			Thread.sleep(50);
		}
		runnable.exit();
		runnable.join(5000);

		// join(5000) also returns while the thread still runs, so this check is what proves that
		// it ended.
		assertTrue(!runnable.isAlive());
		assertNull(ReflectionHelpers.getField(runnable, "mMediaCodec"));
		assertArrayEquals(frame, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void exitBeforeAnyFormatStillReleasesTheMuxer() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "none.mp4");
		VideoRunnable runnable = new VideoRunnable(file.getPath(), 320, 240, 30, 1000000);
		AtomicReference<Throwable> uncaught = new AtomicReference<>();
		runnable.setUncaughtExceptionHandler((thread, e) -> uncaught.set(e));
		runnable.exit();
		runnable.start();
		runnable.join(5000);

		assertNull(uncaught.get());
		assertNull(ReflectionHelpers.getField(runnable, "mMediaMuxer"));
	}
}
