package com.pi.testing.sdktesting.activity;

import static com.pi.pipanosdk.EngineMessages.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pi.pipanosdk.common.PiViewModeType;
import com.pi.testing.sdktesting.R;
import com.pi.testing.sdktesting.common.GlobalConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The business screen's jobs, driven by taps on its views against the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessActivityTest {
	private ActivityController<BusinessActivity> controller;
	private BusinessActivity activity;
	private List<String> started;

	@Before
	public void start() {
		// The screen's choices are static; each test starts from the defaults.
		GlobalConstants.setInputSource(GlobalConstants.InputSource.SingleEye);
		GlobalConstants.setCurrentShowMode(PiViewModeType.PIVM_Immerse);
		GlobalConstants.setmLastModeSelected(0);
		GlobalConstants.setmLastFilterSelected(0);
		GlobalConstants.setmLastAnimeSelected(0);
		GlobalConstants.setClickIndex(0);
		// Clears Robolectric's captured log, so entries from an earlier test or screen are gone
		// before this screen starts.
		ShadowLog.clear();
		controller = Robolectric.buildActivity(BusinessActivity.class).setup();
		activity = controller.get();
		// Runs the main-looper tasks due within 200 ms, letting the screen finish its startup
		// before the tests look at it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		started = received();
	}

	@After
	public void finish() {
		controller.pause().stop().destroy();
	}


	/**
	 * Clicks the view with this id, runs the work the click posted to the main looper, then
	 * returns the tips text. That text reads as source-mode, for example "Double-eye
	 * video-Immerse".
	 */
	private String tap(int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) activity.findViewById(R.id.tips)).getText().toString();
	}

	@Test
	public void startsWithPlayerBarAndTilesThenOpensTheTestPhoto() {
		ViewGroup player = activity.findViewById(R.id.videoview);
		assertSame(GlobalConstants.getmPiPanoSDK().getPlayerView(), player.getChildAt(0));
		assertEquals("Input\nsource", ((TextView) activity.findViewById(R.id.input_source)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pi_input_source_items).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.ll_horizontalScrollView).getVisibility());
		// The exact startup order: single-eye input, then the test photo, then single-eye input
		// again.
		assertEquals(List.of("OnSetInputSrc(OneEye)", "OnPlayPhoto(/mnt/sdcard/sdk_photo_test.jpg)",
				"OnSetInputSrc(OneEye)"), started);
	}

	@Test
	public void sourceTilesOpenTheirMediaKeepOrFallBackTheModeAndHighlight() {
		// Four-split is offered only by the single-eye source: kept there, the others fall back.
		GlobalConstants.setCurrentShowMode(PiViewModeType.PIVM_FourSplit);
		// FourSplit stays for the single-eye tile, so the mode sent is EPM_FOUR.
		assertEquals("Single-eye photo-FourSplit", tap(R.id.single_eye));
		assertEquals(List.of("OnSetInputSrc(OneEye)", "OnPlayPhoto(/mnt/sdcard/sdk_photo_test.jpg)",
				"OnChangeMeshMode(EPM_FOUR)"), received());
		// The chosen tile gets a background and its image is cleared; choosing another tile
		// restores both on this one.
		assertNull(((ImageView) activity.findViewById(R.id.single_eye_img)).getDrawable());
		assertNotNull(activity.findViewById(R.id.single_eye).getBackground());

		// Double-eye does not keep FourSplit, so the mode falls back to Immerse and EPM_SPHEREIN
		// is sent.
		assertEquals("Double-eye video-Immerse", tap(R.id.double_eye));
		assertEquals(List.of("OnSetInputSrc(TwoEye)", "OnPlayVideo(/mnt/sdcard/sdk_test.mp4)",
				"OnChangeMeshMode(EPM_SPHEREIN)"), received());
		assertNull(activity.findViewById(R.id.single_eye).getBackground());
		assertNotNull(((ImageView) activity.findViewById(R.id.single_eye_img)).getDrawable());
		assertNull(((ImageView) activity.findViewById(R.id.double_eye_img)).getDrawable());

		GlobalConstants.setCurrentShowMode(PiViewModeType.PIVM_Asteroid);
		assertEquals("Full 2:1 photo-Asteroid", tap(R.id.full_pano));
		assertEquals(List.of("OnSetInputSrc(Full21)", "OnPlayPhoto(/mnt/sdcard/full21_image.jpg)",
				"OnChangeMeshMode(EPM_SPHEREASTEROID)"), received());

		// The camera tile also keeps Asteroid; it sets single-eye input and starts a preview
		// instead of opening a file.
		assertEquals("Open camera-Asteroid", tap(R.id.device_len));
		assertEquals(List.of("OnSetInputSrc(OneEye)", "OnStartPreview()",
				"OnChangeMeshMode(EPM_SPHEREASTEROID)"), received());
		assertNotNull(activity.findViewById(R.id.device_len).getBackground());
		assertNull(activity.findViewById(R.id.full_pano).getBackground());

		// Leaving the camera stops its preview before the photo opens.
		tap(R.id.single_eye);
		// Only contains is checked here, so where the stop falls among the other messages is not
		// pinned.
		assertTrue(received().contains("OnStopPreview()"));
	}

	@Test
	public void actionBarStripsSetModeFilterAndTransitionAndCloseOnSecondTap() {
		View strip = activity.findViewById(R.id.ll_horizontalScrollView);
		ViewGroup items = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.id_horizontalScrollView)).getChildAt(0);

		tap(R.id.show_mode);
		assertEquals(View.VISIBLE, strip.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.pi_input_source_items).getVisibility());
		// The single-eye modes without "None"; the current one (Immerse) is highlighted.
		assertEquals(PiViewModeType.getAvailableList("OneEye").size() - 1, items.getChildCount());
		assertNotNull(items.getChildAt(0).findViewById(R.id.id_index_gallery_item_image_ll).getBackground());
		// Child 3 is VR in the single-eye list. The tips are read without an idle, so the click
		// updates them at once.
		items.getChildAt(3).performClick();
		assertEquals("Single-eye photo-VR", ((TextView) activity.findViewById(R.id.tips)).getText().toString());
		assertEquals(List.of("OnChangeMeshMode(EPM_HALFSPHEREUPVR)"), received());
		assertNull(items.getChildAt(0).findViewById(R.id.id_index_gallery_item_image_ll).getBackground());
		assertNotNull(items.getChildAt(3).findViewById(R.id.id_index_gallery_item_image_ll).getBackground());
		// Tapping the mode that is already chosen sends nothing.
		items.getChildAt(3).performClick();
		assertEquals(List.of(), received());
		// A second tap on the same action button closes the strip.
		tap(R.id.show_mode);
		assertEquals(View.GONE, strip.getVisibility());

		tap(R.id.filter);
		assertEquals(View.VISIBLE, strip.getVisibility());
		// Child 5 of the filter strip is PP_EMBOSS. The animation tap then fills the same
		// container with transitions, where child 1 is ECT_CUBE.
		items.getChildAt(5).performClick();
		tap(R.id.animation);
		items.getChildAt(1).performClick();
		// Both messages arrive together because received() was last read after the mode change.
		assertEquals(List.of("OnChangePostProcessMode(PP_EMBOSS)", "OnChangeTransitionMode(ECT_CUBE)"), received());
		tap(R.id.animation);
		assertEquals(View.GONE, strip.getVisibility());

		// A source that keeps VR: its strip (no "None") highlights VR at its own position.
		tap(R.id.input_source);
		assertEquals("Double-eye video-VR", tap(R.id.double_eye));
		tap(R.id.show_mode);
		assertEquals(PiViewModeType.getAvailableList("TwoEye").size() - 1, items.getChildCount());
		// In the double-eye list VR sits at index 4, not 3, and the highlight follows it.
		assertNotNull(items.getChildAt(4).findViewById(R.id.id_index_gallery_item_image_ll).getBackground());
		assertNull(items.getChildAt(0).findViewById(R.id.id_index_gallery_item_image_ll).getBackground());

		// The screen made anew fills its own strip.
		controller.pause().stop().destroy();
		// start() resets the statics and builds a new activity, whose controller the @After then
		// destroys. The strip's items must be looked up again because the views are new.
		start();
		tap(R.id.show_mode);
		items = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.id_horizontalScrollView)).getChildAt(0);
		assertEquals(PiViewModeType.getAvailableList("OneEye").size() - 1, items.getChildCount());
	}
}
