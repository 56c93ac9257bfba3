package com.pi.testing.sdktesting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.Surface;

import com.pi.testing.sdktesting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The live camera preview of the SDK testing screen against the camera stand-in
 * (stubs/rtsp/camera.py, at -Dstream.url): the native stream feeds the Decoder on the SDK's
 * preview texture.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePreviewTest {
	private final AtomicInteger decoded = new AtomicInteger();
	private volatile MediaFormat configured;
	private volatile Surface target;

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void liveButtonDecodesTheCameraIntoThePreviewUntilPause() throws Exception {
		ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16,
				new ShadowMediaCodec.CodecConfig.Codec() {
					@Override
					public void process(ByteBuffer in, ByteBuffer out) {
						out.put(in);
						decoded.incrementAndGet();
					}

					@Override
					public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
						configured = format;
						target = surface;
					}
				}));
		ActivityController<SDKTestingActivity> controller = Robolectric.buildActivity(SDKTestingActivity.class).setup();
		idle(200);
		controller.get().findViewById(R.id.take_photo0).performClick();
		idle(10);
		for (int i = 0; i < 100 && decoded.get() < 20; i++) {
			Thread.sleep(50);
		}
		assertTrue("frames decoded: " + decoded.get(), decoded.get() >= 20);
		assertNotNull(target);
		assertEquals(7, configured.getByteBuffer("csd-0").get(4) & 0x1f);
		assertEquals(8, configured.getByteBuffer("csd-1").get(4) & 0x1f);
		assertNull(ShadowToast.getTextOfLatestToast());
		// SPS and PPS come first, so the Decoder drops no frame for want of a codec.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Decoder")) {
			assertNotEquals("null == mMediaCodec", item.msg);
		}

		controller.pause();
		int stopped = decoded.get();
		Thread.sleep(300);
		assertEquals(stopped, decoded.get());
		controller.stop().destroy();
	}

	@Test
	public void noCameraAnsweringFailsWithinTheOpenTimeout() throws Exception {
		ActivityController<SDKTestingActivity> controller = Robolectric.buildActivity(SDKTestingActivity.class).setup();
		int closed;
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closed = socket.getLocalPort();
		}
		assertTrue(controller.get().startStream("rtsp://127.0.0.1:" + closed + "/stream0", 0) < 0);
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			long start = System.nanoTime();
			assertTrue(controller.get().startStream("rtsp://127.0.0.1:" + silent.getLocalPort() + "/stream0", 0) < 0);
			assertTrue(System.nanoTime() - start < 10_000_000_000L);
		}
		controller.pause().stop().destroy();
	}
}
