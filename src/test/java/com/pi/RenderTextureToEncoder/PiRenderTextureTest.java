/*
 * Checks that PiRenderTexture reports frames to the callback given to startRecord only between
 * startRecord and stopRecord. Of the four drawFrame calls, the one before start and the one after
 * stop count nothing, so the counter ends at 2.
 */
package com.pi.RenderTextureToEncoder;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PiRenderTextureTest {
	@Test
	public void drawsAndReportsFramesOnlyWhileRecording() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AtomicInteger frames = new AtomicInteger();
		PiRenderTexture texture = new PiRenderTexture();

		texture.drawFrame();
		texture.startRecord(activity, 1, frames::incrementAndGet, null);
		texture.drawFrame();
		texture.drawFrame();
		texture.stopRecord();
		texture.drawFrame();

		assertEquals(2, frames.get());
	}
}
