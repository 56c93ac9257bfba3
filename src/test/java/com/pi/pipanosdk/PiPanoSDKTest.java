/*
 * Exercises PiPanoSDK under Robolectric and checks each call by the messages logged for the
 * engine's SDKService object, which EngineMessages.received reads and then clears. Each test
 * builds the SDK on a fresh activity, usually runs 200 ms of main-looper time so the ready
 * callback arrives, and destroys the SDK afterwards. The tests cover the message names and
 * arguments of control calls, view modes mapped by input source, and calls refused with
 * IllegalAccessException for the wrong source. They also cover preview texture creation, output
 * frame callbacks and YUV frame size checks.
 */
package com.pi.pipanosdk;

import static com.pi.pipanosdk.EngineMessages.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.pi.pipanosdk.common.PiFilterModeType;
import com.pi.pipanosdk.common.PiTransitionEffectType;
import com.pi.pipanosdk.common.PiViewModeType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The SDK's jobs for its callers, driven through PiPanoSDK against the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PiPanoSDKTest {
	private PiPanoSDK sdk;
	private int readyCount;
	private int frames;

	@Before
	public void createSdk() throws Exception {
		// Clears the log so received() sees only this test's messages.
		ShadowLog.clear();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The ready callback only counts, so a test can check it fires once and only after the
		// looper runs.
		sdk = new PiPanoSDK(activity, () -> readyCount++);
	}

	@After
	public void destroySdk() {
		sdk.onDestroy();
	}

	private static void idle(long ms) {
		// Runs main-looper work that comes due within ms of simulated time; ready, preview and
		// frame callbacks are seen only after this.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}


	@Test
	public void readyThenControlCallsReachTheEngine() {
		// Before ready, seek has no visible effect: progress reads -1, and no seek message shows
		// up later.
		sdk.seek(0.5);
		assertEquals(-1, sdk.getVideoProgress(), 0);
		assertEquals(0, readyCount);
		idle(200);
		assertEquals(1, readyCount);
		// Ready fires once after 200 ms, and by then the engine has only been told the default
		// source Full21.
		assertEquals(List.of("OnSetInputSrc(Full21)"), received());

		sdk.openPhoto("/sdcard/a.jpg", "Full21");
		sdk.openVideo("/sdcard/b.mp4", "TwoEye");
		sdk.pause();
		sdk.resume();
		sdk.stop();
		sdk.setImageFilter(PiFilterModeType.PIFM_Emboss);
		sdk.setTransitionAnimation(PiTransitionEffectType.PITE_Cube);
		sdk.setImageFlipHorizontal(false);
		sdk.setScreenOrientation(1);
		sdk.openHightSpeedRendering(true);
		sdk.setViewMode(PiViewModeType.PIVM_Plane);
		// Each call gives one message in call order, except that opening a file first sends its
		// source. Enum values arrive under engine names, and high-speed rendering arrives as 60
		// fps.
		assertEquals(List.of("OnSetInputSrc(Full21)", "OnPlayPhoto(/sdcard/a.jpg)",
				"OnSetInputSrc(TwoEye)", "OnPlayVideo(/sdcard/b.mp4)", "OnPauseVideo()",
				"OnResumeVideo()", "OnStopVideo()", "OnChangePostProcessMode(PP_EMBOSS)",
				"OnChangeTransitionMode(ECT_CUBE)", "OnFlipXRenderMesh(false)",
				"OnChangeScreenOrientation(1)", "OnSetFps(60)", "OnChangeMeshMode(EPM_RAWPLANE)"),
				received());

		sdk.seek(0.25);
		// Once ready, progress reads back the last seek, and opening another video resets it to 0.
		assertEquals(0.25, sdk.getVideoProgress(), 0);
		sdk.openVideo("/sdcard/c.mp4", "TwoEye");
		assertEquals(0, sdk.getVideoProgress(), 0);
	}

	@Test
	public void viewModesAreMappedPerSourceAndOneSourceCallsRefuseOthers() throws Exception {
		idle(200);
		// For OneEye, Immerse gives the upper half sphere, then the lower one after
		// setCamDirection(1), and TwoScroll gives the scroll plane. For TwoEye, Immerse gives the
		// inner sphere and TwoScroll the double scroll plane.
		sdk.openPhoto("/sdcard/a.jpg", "OneEye");
		sdk.setViewMode(PiViewModeType.PIVM_Immerse);
		sdk.setCamDirection(1);
		sdk.setViewMode(PiViewModeType.PIVM_Immerse);
		sdk.setViewMode(PiViewModeType.PIVM_TwoScroll);
		sdk.openPhoto("/sdcard/a.jpg", "TwoEye");
		sdk.setViewMode(PiViewModeType.PIVM_Immerse);
		sdk.setViewMode(PiViewModeType.PIVM_TwoScroll);
		// Accepted with TwoEye open, and sent as OnSetUVParam.
		sdk.setStitchParam("uv");
		List<String> modes = new ArrayList<>();
		for (String message : received()) {
			if (message.startsWith("OnChangeMeshMode") || message.startsWith("OnSetUVParam")) {
				modes.add(message);
			}
		}
		assertEquals(List.of("OnChangeMeshMode(EPM_HALFSPHEREUP)", "OnChangeMeshMode(EPM_HALFSPHEREDOWN)",
				"OnChangeMeshMode(EPM_SCROLLPLANE)", "OnChangeMeshMode(EPM_SPHEREIN)",
				"OnChangeMeshMode(EPM_SCROLLPLANEDOUBLE)", "OnSetUVParam(uv)"), modes);

		// With TwoEye open, camera direction, preview type, YUV frames and content size are
		// refused; after switching to Full21, the stitch parameter is refused too.
		assertThrows(IllegalAccessException.class, () -> sdk.setCamDirection(0));
		assertThrows(IllegalAccessException.class, () -> sdk.setPreviewType(1));
		assertThrows(IllegalAccessException.class, () -> sdk.putFrameYUV(new byte[1], new byte[1], new byte[1]));
		assertThrows(IllegalAccessException.class, () -> sdk.setInputImageContentSize(2, 2, 2, 2));
		sdk.openPhoto("/sdcard/a.jpg", "Full21");
		assertThrows(IllegalAccessException.class, () -> sdk.setStitchParam("uv"));
	}

	@Test
	public void startPreviewMakesTheInputTextureAndTellsTheListener() throws Exception {
		idle(200);
		boolean[] previewReady = new boolean[1];
		sdk.setPreviewIsReadyListener(() -> previewReady[0] = true);
		sdk.setPreviewTextureSize(1280, 720);
		// 0 means the preview started; the ready listener runs only after the looper idles, and
		// then the preview SurfaceTexture exists.
		assertEquals(0, sdk.startPreview("OneEye"));
		assertTrue(received().contains("OnStartPreview()"));
		idle(10);
		assertTrue(previewReady[0]);
		assertNotNull(sdk.getPreviewSurfaceTexture());
	}

	@Test
	public void outputFramesReachTheListenerWhileOutputRuns() {
		idle(200);
		// A null first argument still gives frames: more than 3 in 500 ms, with a 1920 by 960
		// output size.
		sdk.startOutputImage(null, () -> frames++);
		idle(500);
		assertTrue(frames > 3);
		assertEquals(1920, sdk.getOutputImageWidth());
		assertEquals(960, sdk.getOutputImageHeight());
		sdk.stopOutputImage();
		// The 10 ms idle lets any frame already due arrive before the count is taken, so the count
		// must then stay fixed for 500 ms.
		idle(10);
		int stopped = frames;
		idle(500);
		assertEquals(stopped, frames);

		// singleOutputImage delivers exactly one frame.
		sdk.singleOutputImage(null, () -> frames++);
		idle(500);
		assertEquals(stopped + 1, frames);
	}

	@Test
	public void yuvFramesOfTheSetSizeAreAcceptedAndOthersRefused() throws Exception {
		idle(200);
		sdk.openPhoto("/sdcard/a.jpg", "OneEye");
		sdk.setPreviewType(1);
		// Content 4 by 2 means planes of 8, 2 and 2 bytes: Y is 4*2, and U and V are each
		// ((4+1)/2)*((2+1)/2) = 2*1. A 16, 4, 4 frame therefore fails.
		sdk.setInputImageContentSize(4, 2, 4, 2);
		assertEquals(0, sdk.putFrameYUV(new byte[8], new byte[2], new byte[2]));
		assertTrue(sdk.putFrameYUV(new byte[16], new byte[4], new byte[4]) < 0);
		// After setPreviewTextureSize(4, 4), the accepted sizes are 16 for Y and 4 each for U and
		// V, and a 3-byte V plane is still refused.
		sdk.setPreviewTextureSize(4, 4);
		assertEquals(0, sdk.putFrameYUV(new byte[16], new byte[4], new byte[4]));
		assertTrue(sdk.putFrameYUV(new byte[16], new byte[4], new byte[3]) < 0);
		// These calls also sent messages to the engine.
		assertFalse(received().isEmpty());
	}
}
