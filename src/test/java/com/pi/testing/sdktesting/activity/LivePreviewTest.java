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
import android.view.View;
import android.widget.ListView;

import com.pi.testing.Decoder;

import com.pi.testing.sdktesting.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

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

	@Before
	public void addDecoder() {
		// Input and output buffers are 65536 bytes each, so the pass-through copy always fits.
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
	}

	/** Waits up to 5 s for 20 more decoded frames. */
	private void awaitFrames() throws InterruptedException {
		// 100 tries of 50 ms give the 5 s. The target is relative, so frames decoded before the
		// call don't count.
		int wanted = decoded.get() + 20;
		for (int i = 0; i < 100 && decoded.get() < wanted; i++) {
			Thread.sleep(50);
		}
		assertTrue("frames decoded: " + decoded.get(), decoded.get() >= wanted);
	}

	/** Runs the step, then checks that no frame is decoded any more. */
	private void assertStopsFrames(Runnable step) throws InterruptedException {
		step.run();
		// The count is taken after the step, so any frame that still arrives during the 300 ms
		// sleep fails the test.
		int stopped = decoded.get();
		Thread.sleep(300);
		assertEquals(stopped, decoded.get());
	}

	@Test
	public void liveButtonDecodesTheCameraIntoThePreviewUntilPause() throws Exception {
		ActivityController<SDKTestingActivity> controller = Robolectric.buildActivity(SDKTestingActivity.class).setup();
		idle(200);
		// take_photo0 starts the live stream; idle(10) runs the work the click posted.
		controller.get().findViewById(R.id.take_photo0).performClick();
		idle(10);
		awaitFrames();
		assertNotNull(target);
		// The low five bits of the byte after the four-byte start code are the H.264 NAL type, so
		// csd-0 must be an SPS and csd-1 a PPS.
		assertEquals(7, configured.getByteBuffer("csd-0").get(4) & 0x1f);
		assertEquals(8, configured.getByteBuffer("csd-1").get(4) & 0x1f);
		// No toast was shown while the stream started.
		assertNull(ShadowToast.getTextOfLatestToast());
		// SPS and PPS come first, so the Decoder drops no frame for want of a codec.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Decoder")) {
			assertNotEquals("null == mMediaCodec", item.msg);
		}

		// The test photo ends the live preview, which the live button starts again.
		assertStopsFrames(() -> controller.get().findViewById(R.id.take_photo).performClick());
		controller.get().findViewById(R.id.take_photo0).performClick();
		idle(10);
		awaitFrames();

		// The screen keeps its Decoder in a static field, read here after the restart.
		Decoder decoder = ReflectionHelpers.getStaticField(SDKTestingActivity.class, "mDecoder");
		assertStopsFrames(controller::pause);
		// Pausing the screen also leaves the Decoder without a codec.
		assertNull(ReflectionHelpers.getField(decoder, "mMediaCodec"));
		controller.stop().destroy();
	}

	/** The camera tab's live preview ends for the test photo, the picture browser's when it is left. */
	@Test
	public void cameraTabAndPictureBrowserEndTheirLivePreview() throws Exception {
		ActivityController<TabsActivity> controller = Robolectric.buildActivity(TabsActivity.class).setup();
		TabsActivity activity = controller.get();
		idle(200);
		// The first fragment is the camera tab, which carries the same live and photo buttons.
		View camera = activity.getSupportFragmentManager().getFragments().get(0).getView();
		camera.findViewById(R.id.take_photo0).performClick();
		idle(10);
		awaitFrames();
		assertStopsFrames(() -> camera.findViewById(R.id.take_photo).performClick());

		activity.findViewById(R.id.id_tab_media).performClick();
		idle(50);
		ListView pictures = (ListView) activity.findViewById(R.id.listView1);
		// Opens the row at position 1 of the picture list; the browser's normal button then starts
		// its live preview.
		pictures.performItemClick(null, 1, 1);
		idle(50);
		activity.findViewById(R.id.normal).performClick();
		idle(10);
		awaitFrames();
		// idle runs inside the step so that the back click's posted work is done before the count
		// is taken.
		assertStopsFrames(() -> {
			activity.findViewById(R.id.back).performClick();
			idle(50);
		});
		controller.pause().stop().destroy();
	}

	@Test
	public void noCameraAnsweringFailsWithinTheOpenTimeout() throws Exception {
		ActivityController<SDKTestingActivity> controller = Robolectric.buildActivity(SDKTestingActivity.class).setup();
		int closed;
		// Binds a free loopback port and closes it at once, so a connect to that port finds nobody
		// listening.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closed = socket.getLocalPort();
		}
		assertTrue(controller.get().startStream("rtsp://127.0.0.1:" + closed + "/stream0", 0) < 0);
		// This socket listens but never accepts or answers, so startStream must give up on its
		// own.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			long start = System.nanoTime();
			assertTrue(controller.get().startStream("rtsp://127.0.0.1:" + silent.getLocalPort() + "/stream0", 0) < 0);
			// 10_000_000_000 ns is 10 s.
			assertTrue(System.nanoTime() - start < 10_000_000_000L);
		}
		controller.pause().stop().destroy();
	}
}
