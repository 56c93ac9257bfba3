/*
 * Checks, under Robolectric, how the Decoder gates H.264 input before it reaches a codec. A shadow
 * "video/avc" decoder with 64-byte buffers records each frame it processes and the format it is
 * configured with. The test then feeds a fixed order of inputs and checks each return code. A
 * four-byte input is too short, a slice or a PPS is refused until an SPS arrives, a slice is still
 * refused until the PPS follows, and the codec is configured only on the first slice after both.
 */
package com.pi.testing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Decoder's SPS/PPS rules: no frame reaches the codec before an SPS and then a PPS. */
@RunWith(RobolectricTestRunner.class)
public class DecoderTest {
	private static final byte[] SPS = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1e};
	private static final byte[] PPS = {0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80};
	private static final byte[] SLICE = {0, 0, 0, 1, 0x65, (byte) 0x88, 0x40};

	/**
	 * Each frame the shadow codec processed, in order, so index 0 shows what reached the codec
	 * first.
	 */
	private final List<byte[]> decoded = new ArrayList<>();
	private MediaFormat configured;

	@Test
	public void framesWaitForSpsThenPpsAndShortFramesAreRefused() {
		ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64, 64,
				new ShadowMediaCodec.CodecConfig.Codec() {
					@Override
					public void process(ByteBuffer in, ByteBuffer out) {
						byte[] frame = new byte[in.remaining()];
						in.get(frame);
						decoded.add(frame);
						out.put(frame);
					}

					@Override
					public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
						configured = format;
					}
				}));
		Decoder decoder = new Decoder(null);

		assertEquals(Decoder.INSUFFICIENT_DATA, decoder.OnVideoData(new byte[] {0, 0, 0, 1}, 4));
		assertEquals(Decoder.VALUE_NULL, decoder.OnVideoData(SLICE, SLICE.length));
		assertEquals(Decoder.VALUE_NULL, decoder.OnVideoData(PPS, PPS.length));
		// Only the given length is the SPS; the bytes after it in the array are not.
		assertEquals(Decoder.SET_SPS_OR_PPS, decoder.OnVideoData(Arrays.copyOf(SPS, 32), SPS.length));
		assertEquals(Decoder.VALUE_NULL, decoder.OnVideoData(SLICE, SLICE.length));
		assertEquals(Decoder.SET_SPS_OR_PPS, decoder.OnVideoData(PPS, PPS.length));
		// Having the SPS and the PPS is not enough to configure the codec; that waits for a frame.
		assertNull(configured);

		assertEquals(Decoder.SUCCESS, decoder.OnVideoData(SLICE, SLICE.length));
		// ByteBuffer equality compares the remaining bytes, so csd-0 must hold exactly the eight
		// SPS bytes.
		assertEquals(ByteBuffer.wrap(SPS), configured.getByteBuffer("csd-0"));
		assertEquals(ByteBuffer.wrap(PPS), configured.getByteBuffer("csd-1"));
		// The parameter sets go in as configuration, not as frames, so the slice is the first
		// buffer processed.
		assertArrayEquals(SLICE, decoded.get(0));
		decoder.destroy();
	}
}
