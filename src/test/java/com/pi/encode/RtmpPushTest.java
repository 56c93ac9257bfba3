/*
 * Pushes a live stream through EncodeRenderTexture to the RTMP server named by the rtmp.url
 * property, or a local default, and reads back the file that the server records into the
 * rtmp.record.dir directory. The first test expects code 4 on the listener, a growing record file,
 * and ErrorCodec 5 after stop without -2 ever reported. The second expects -4 at once for
 * malformed addresses, and -4 later when no server listens on the port.
 */
package com.pi.encode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Live push through EncodeRenderTexture and Rtmp to the RTMP server stand-in (stubs/nginx, at
 * -Drtmp.url, recording into -Drtmp.record.dir). Under Robolectric only the audio path gives frames.
 */
@RunWith(RobolectricTestRunner.class)
public class RtmpPushTest {
	private static final String URL = System.getProperty("rtmp.url", "rtmp://127.0.0.1:1935/live/test");

	private final List<Integer> codes = new CopyOnWriteArrayList<>();
	private final EncodeListener listener = codes::add;
	private Activity activity;

	@Before
	public void createActivity() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
	}

	/** Waits up to 10 s, running the main looper's messages meanwhile. */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			// Running the main looper's pending messages each round lets work posted there by the
			// encoder happen, since this loop itself is on the main thread.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void pushPublishesAndTheServerRecordsIt() throws Exception {
		// The recording is expected under the URL's last path segment: the default URL gives
		// test.flv.
		File record = new File(System.getProperty("rtmp.record.dir"),
				URL.substring(URL.lastIndexOf('/') + 1) + ".flv");
		// Deleting the file first means the length check can only pass on data from this run.
		record.delete();
		EncodeRenderTexture encoder = new EncodeRenderTexture();

		assertEquals(0, encoder.startRecord(activity, URL, 1, 1280, 720, 30, 2000000, listener));
		// Frames are drawn only after code 4 has reached the listener.
		await(() -> codes.contains(4));
		// Each drawn frame wakes the video encoder, whose output format lets the muxer start.
		await(() -> {
			encoder.drawFrame();
			return record.length() > 4096;
		});
		encoder.stopRecord();

		// After stop, the static ErrorCodec holds 5, and the listener never got -2.
		assertEquals(5, EncodeRenderTexture.ErrorCodec);
		assertFalse(codes.contains(-2));
	}

	@Test
	public void badAddressOrNoServerGivesMinus4() throws Exception {
		EncodeRenderTexture encoder = new EncodeRenderTexture();
		// A space in the stream key and a trailing ? are each refused by startRecord itself with
		// -4.
		assertEquals(-4, encoder.startRecord(activity, "rtmp://127.0.0.1/live/te st", 1, 1280, 720, 30, 2000000, listener));
		assertEquals(-4, encoder.startRecord(activity, "rtmp://127.0.0.1/live/test?", 1, 1280, 720, 30, 2000000, listener));

		int port;
		// Binds a free loopback port and closes it at once, so nothing is expected to be listening
		// there when the encoder connects.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		// Here startRecord still returns 0; the failed connection shows up later as
		// startRecordFlag turning false, ErrorCodec -4 and -4 on the listener.
		assertEquals(0, encoder.startRecord(activity, "rtmp://127.0.0.1:" + port + "/live/test", 1, 1280, 720, 30, 2000000, listener));
		await(() -> !EncodeRenderTexture.startRecordFlag);
		assertEquals(-4, EncodeRenderTexture.ErrorCodec);
		assertTrue(codes.contains(-4));
	}
}
