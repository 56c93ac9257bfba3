package com.pi.testing.sdktesting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pi.pipanosdk.PiPanoSDK;
import com.pi.testing.sdktesting.R;
import com.pi.testing.sdktesting.common.GlobalConstants;
import com.pi.testing.sdktesting.fragment.PictureMediaFragment;
import com.pi.testing.sdktesting.fragment.TabCameraFragment;
import com.pi.testing.sdktesting.fragment.TabMediaFragment;
import com.pi.testing.sdktesting.fragment.TabPictureBrowserFragment;
import com.pi.testing.sdktesting.fragment.TabSettingsFragment;
import com.pi.testing.sdktesting.fragment.TabVideoBrowserFragment;
import com.pi.testing.sdktesting.fragment.VideoMediaFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The tabs screen and the SDK testing screen, driven through their views against the engine. */
@RunWith(RobolectricTestRunner.class)
public class TabsScreensTest {
	/**
	 * The message the screens send when they open the test photo, with the SDKService. prefix
	 * already stripped.
	 */
	private static final String PHOTO = "OnPlayPhoto(/mnt/sdcard/sdk_photo_test.jpg)";
	/**
	 * The toast text the playback buttons show when no video is open.
	 */
	private static final String HINT = "请先打开视频文件";
	/**
	 * Every controller that open() built, in order, so screens.get(0) is the first screen of a
	 * test.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<>();

	/** Starts a screen and waits until the engine stand-in has reported ready. */
	private <T extends Activity> T open(Class<T> type) {
		// Clearing first means the next received() returns only this screen's startup messages.
		ShadowLog.clear();
		ActivityController<T> controller = Robolectric.buildActivity(type).setup();
		screens.add(controller);
		idle(200);
		return controller.get();
	}

	@After
	public void closeScreens() {
		for (ActivityController<?> controller : screens) {
			// Some tests destroy their first screen before opening a second, so those screens are
			// skipped here.
			if (!controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** What the engine stand-in received since the last call, as "method(argument)". */
	private static List<String> received() {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
			// Strips the prefix wherever it appears; for example, SDKService.OnStopVideo() becomes
			// OnStopVideo().
			messages.add(item.msg.replace("SDKService.", ""));
		}
		// Clears every tag, not just this one, so the next call sees only newer entries.
		ShadowLog.clear();
		return messages;
	}

	private static void click(View screen, int id) {
		screen.findViewById(id).performClick();
		// 50 ms of main-looper time runs the work the click posted.
		idle(50);
	}

	private static void clickIn(Activity activity, int id) {
		// Searches the whole window, so ids outside the fragments, such as the tab bar's, are
		// found too.
		click(activity.getWindow().getDecorView(), id);
	}

	/**
	 * Clicks the row "which" of the latest dialog's list, passing it as both position and id, then
	 * runs the posted work.
	 */
	private static void pickDialogItem(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
		idle(50);
	}

	/**
	 * Sends a down at time "at" and an up 50 ms later at the same point, with y fixed at 10 and no
	 * meta state.
	 */
	private static void tap(View view, float x, long at) {
		view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, x, 10, 0));
	}

	/**
	 * Two taps 100 ms apart at x 10, then 400 ms of looper time so that whatever the taps
	 * scheduled has run.
	 */
	private static void doubleTap(View view) {
		long now = SystemClock.uptimeMillis();
		tap(view, 10, now);
		tap(view, 10, now + 100);
		idle(400);
	}

	/** The one shown fragment in the tabs' container, which must be of that type. */
	private static <T extends Fragment> T shown(TabsActivity activity, Class<T> type) {
		// Only the support manager's top-level fragments are checked; a tab's child fragments are
		// not.
		List<Fragment> found = new ArrayList<>();
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment.isVisible()) {
				found.add(fragment);
			}
		}
		assertEquals(1, found.size());
		// On a wrong type, the failure message is the fragment's own string.
		assertTrue(found.get(0).toString(), type.isInstance(found.get(0)));
		return type.cast(found.get(0));
	}

	/**
	 * Returns listView1 of the first child fragment of the media tab that is of the given page
	 * type.
	 */
	private static ListView list(TabMediaFragment media, Class<? extends Fragment> page) {
		for (Fragment fragment : media.getChildFragmentManager().getFragments()) {
			if (page.isInstance(fragment)) {
				return (ListView) fragment.getView().findViewById(R.id.listView1);
			}
		}
		throw new AssertionError(page.getSimpleName() + " missing");
	}

	/** Media tab, a picture row: the picture browser, the only fragment shown. */
	private static TabPictureBrowserFragment openPictureBrowser(TabsActivity activity) {
		clickIn(activity, R.id.id_tab_media);
		// The row at position 1 of the picture list opens the browser.
		list(shown(activity, TabMediaFragment.class), PictureMediaFragment.class).performItemClick(null, 1, 1);
		idle(50);
		return shown(activity, TabPictureBrowserFragment.class);
	}

	/**
	 * Consumes every pending message and returns the last filter change among them, or null if
	 * there was none.
	 */
	private static String lastFilter() {
		String last = null;
		for (String message : received()) {
			if (message.startsWith("OnChangePostProcessMode")) {
				last = message;
			}
		}
		return last;
	}

	/** Test photo, test video and the playback buttons, the same on both screens. */
	private static void playTestMedia(View screen) {
		// Drains earlier messages so the checks below see only these clicks.
		received();
		click(screen, R.id.take_photo);
		assertTrue(received().contains(PHOTO));
		click(screen, R.id.make_video);
		// The test video shows the funtion2 panel, which holds the playback buttons.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.funtion2).getVisibility());
		click(screen, R.id.play);
		click(screen, R.id.pause);
		click(screen, R.id.stop);
		click(screen, R.id.seek);
		// containsAll ignores order and extra messages; the seek is reported as onSeekVideo(0.05).
		assertTrue(received().containsAll(List.of("OnPlayVideo(/mnt/sdcard/sdk_test.mp4)",
				"OnResumeVideo()", "OnPauseVideo()", "OnStopVideo()", "onSeekVideo(0.05)")));
	}

	@Test
	public void tabsSwitchAndTheBarHidesInFullScreen() {
		TabsActivity activity = open(TabsActivity.class);
		TabCameraFragment camera = shown(activity, TabCameraFragment.class);
		received();
		// A focus loss on the tabs screen is forwarded to the engine.
		activity.onWindowFocusChanged(false);
		assertEquals(List.of("windowFocusChanged(false)"), received());
		// A turn keeps the activity (the manifest's configChanges) and reaches the engine.
		Configuration turned = new Configuration(activity.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		screens.get(0).configurationChange(turned);
		assertSame(activity, screens.get(0).get());
		assertEquals(List.of("configurationChanged(" + turned + ")"), received());
		// A stop and a start keep the SDK and its one player view in the camera tab.
		PiPanoSDK sdk = GlobalConstants.getmPiPanoSDK();
		screens.get(0).pause().stop().restart().resume();
		idle(200);
		assertSame(sdk, GlobalConstants.getmPiPanoSDK());
		// One child means the restart added no second player view.
		assertEquals(1, ((ViewGroup) camera.getView().findViewById(R.id.videoview)).getChildCount());
		received();

		clickIn(activity, R.id.id_tab_media);
		TabMediaFragment media = shown(activity, TabMediaFragment.class);
		// Switching tabs hides the old fragment instead of removing it.
		assertTrue(camera.isHidden());
		activity.onWindowFocusChanged(true);
		// A focus gain while the media tab is shown sends nothing.
		assertEquals(List.of(), received());
		clickIn(activity, R.id.id_tab_settings);
		shown(activity, TabSettingsFragment.class);
		assertTrue(media.isHidden());
		clickIn(activity, R.id.id_tab_camera);
		assertSame(camera, shown(activity, TabCameraFragment.class));
		// Visiting all three tabs leaves three fragments, so a tab shown again is reused, not
		// added anew.
		assertEquals(3, activity.getSupportFragmentManager().getFragments().size());

		click(camera.getView(), R.id.make_video1);
		// make_video1 hides the tab bar.
		assertEquals(View.GONE, activity.findViewById(R.id.ly_main_tab_bottom).getVisibility());
	}

	@Test
	public void cameraTabAndSdkTestingScreenDriveTheSdk() {
		TabsActivity activity = open(TabsActivity.class);
		View camera = shown(activity, TabCameraFragment.class).getView();
		// The camera tab opens the test photo at startup.
		assertTrue(received().contains(PHOTO));

		click(camera, R.id.showmode1);
		click(camera, R.id.showmode4);
		assertEquals(View.VISIBLE, camera.findViewById(R.id.title2).getVisibility());
		click(camera, R.id.showmode24);
		assertEquals(View.GONE, camera.findViewById(R.id.title2).getVisibility());
		// The three clicks send two mode changes. showmode4 also shows title2, which showmode24
		// hides again.
		assertEquals(List.of("OnChangeMeshMode(EPM_CYLINDERPOLAR)", "OnChangeMeshMode(EPM_HALFSPHEREUPVR)"), received());

		playTestMedia(camera);

		click(camera, R.id.transition_animation);
		// Row 2 of the transition dialog is the cube transition, and the button takes that row's
		// label.
		pickDialogItem(2);
		assertEquals("3D魔方", ((Button) camera.findViewById(R.id.transition_animation)).getText().toString());
		assertEquals(List.of("OnChangeTransitionMode(ECT_CUBE)"), received());

		// The filter strip shows three filters; the middle one is highlighted and applied.
		RecyclerView filters = (RecyclerView) camera.findViewById(R.id.recycler);
		// The first step right applies PP_AMETHYST.
		click(camera, R.id.tv_next);
		assertEquals("OnChangePostProcessMode(PP_AMETHYST)", lastFilter());
		// A tap at five sixths of the strip's width, right of the centre, steps forward to
		// PP_VINTAGE.
		tap(filters, filters.getWidth() * 5 / 6f, SystemClock.uptimeMillis());
		idle(50);
		assertEquals("OnChangePostProcessMode(PP_VINTAGE)", lastFilter());
		click(camera, R.id.tv_pre);
		assertEquals("OnChangePostProcessMode(PP_AMETHYST)", lastFilter());
		// After the buttons moved the strip, a tap left of the centre steps back.
		for (int i = 0; i < 3; i++) {
			click(camera, R.id.tv_next);
		}
		// Three steps on from PP_AMETHYST end at PP_BLEACH.
		assertEquals("OnChangePostProcessMode(PP_BLEACH)", lastFilter());
		// A tap at one sixth of the width steps back, to PP_BLUEBERRY.
		tap(filters, filters.getWidth() / 6f, SystemClock.uptimeMillis());
		idle(50);
		assertEquals("OnChangePostProcessMode(PP_BLUEBERRY)", lastFilter());

		View bar = activity.findViewById(R.id.ly_main_tab_bottom);
		// A double tap on the player view hides the title and the tab bar; a second double tap
		// brings both back.
		doubleTap(GlobalConstants.getmPiPanoSDK().getPlayerView());
		assertEquals(View.GONE, camera.findViewById(R.id.title).getVisibility());
		assertEquals(View.GONE, bar.getVisibility());
		doubleTap(GlobalConstants.getmPiPanoSDK().getPlayerView());
		assertEquals(View.VISIBLE, camera.findViewById(R.id.title).getVisibility());
		assertEquals(View.VISIBLE, bar.getVisibility());
		// The tabs screen ends before the testing screen opens; teardown then skips it.
		screens.get(0).pause().stop().destroy();

		SDKTestingActivity testing = open(SDKTestingActivity.class);
		assertTrue(received().contains(PHOTO));
		playTestMedia(testing.getWindow().getDecorView());
	}

	@Test
	public void mediaTabListsOpenTheBrowsersAndBackReturns() {
		TabsActivity activity = open(TabsActivity.class);
		clickIn(activity, R.id.id_tab_media);
		TabMediaFragment media = shown(activity, TabMediaFragment.class);
		View page = media.getView();
		click(page, R.id.tv_tab_2);
		// tv_tab_2 turns the pager to page 1, whitens its own label, dims the other and animates
		// the bottom line.
		assertEquals(1, ((ViewPager) page.findViewById(R.id.vPager)).getCurrentItem());
		int white = activity.getResources().getColor(R.color.white);
		int lightwhite = activity.getResources().getColor(R.color.lightwhite);
		assertEquals(white, ((TextView) page.findViewById(R.id.tv_tab_2)).getCurrentTextColor());
		assertEquals(lightwhite, ((TextView) page.findViewById(R.id.tv_tab_1)).getCurrentTextColor());
		assertTrue(page.findViewById(R.id.iv_bottom_line).getAnimation() != null);
		click(page, R.id.tv_tab_1);
		assertEquals(white, ((TextView) page.findViewById(R.id.tv_tab_1)).getCurrentTextColor());

		ListView pictures = list(media, PictureMediaFragment.class);
		// 4 + 4 + 2 + 8 + 9 = 27 entries in the picture list; entries 5 and 6 are a date string
		// and a size string.
		assertEquals(4 + 4 + 2 + 8 + 9, pictures.getAdapter().getCount());
		assertEquals("2017-8-19", pictures.getAdapter().getItem(5));
		assertEquals("14.5M", pictures.getAdapter().getItem(6));
		PiPanoSDK sdk = GlobalConstants.getmPiPanoSDK();
		received();
		pictures.performItemClick(null, 1, 1);
		idle(50);
		TabPictureBrowserFragment browser = shown(activity, TabPictureBrowserFragment.class);
		// The SDK's player view now sits in the browser's videoview container.
		assertSame(browser.getView().findViewById(R.id.videoview), sdk.getPlayerView().getParent());
		assertTrue(received().contains(PHOTO));
		click(browser.getView(), R.id.back);
		// Back returns to the same media fragment instance.
		assertSame(media, shown(activity, TabMediaFragment.class));
		// The camera tab, made anew while hidden, still names and steps its filters.
		idle(100);
		clickIn(activity, R.id.id_tab_camera);
		View camera = shown(activity, TabCameraFragment.class).getView();
		// Two steps give PP_AMETHYST and then PP_VINTAGE, the same as on the first camera tab.
		click(camera, R.id.tv_next);
		assertEquals("OnChangePostProcessMode(PP_AMETHYST)", lastFilter());
		click(camera, R.id.tv_next);
		assertEquals("OnChangePostProcessMode(PP_VINTAGE)", lastFilter());
		clickIn(activity, R.id.id_tab_media);

		click(media.getView(), R.id.tv_tab_2);
		list(media, VideoMediaFragment.class).performItemClick(null, 1, 1);
		idle(50);
		TabVideoBrowserFragment videoBrowser = shown(activity, TabVideoBrowserFragment.class);
		click(videoBrowser.getView(), R.id.back);
		// Back from the video browser hides it rather than removing it.
		assertTrue(videoBrowser.isHidden());
		shown(activity, TabMediaFragment.class);
	}

	/** A tab tap closes a browser: after each tap, the chosen tab is the only visible fragment. */
	@Test
	public void tabTapsLeaveOnlyTheChosenTabAfterEitherBrowser() {
		TabsActivity activity = open(TabsActivity.class);
		openPictureBrowser(activity);
		// Each tab tap leaves only that tab visible, and the browser is no longer shown.
		clickIn(activity, R.id.id_tab_camera);
		shown(activity, TabCameraFragment.class);
		clickIn(activity, R.id.id_tab_settings);
		shown(activity, TabSettingsFragment.class);

		clickIn(activity, R.id.id_tab_media);
		TabMediaFragment media = shown(activity, TabMediaFragment.class);
		click(media.getView(), R.id.tv_tab_2);
		list(media, VideoMediaFragment.class).performItemClick(null, 1, 1);
		idle(50);
		click(shown(activity, TabVideoBrowserFragment.class).getView(), R.id.back);
		shown(activity, TabMediaFragment.class);
		clickIn(activity, R.id.id_tab_camera);
		shown(activity, TabCameraFragment.class);
		clickIn(activity, R.id.id_tab_settings);
		shown(activity, TabSettingsFragment.class);
	}

	@Test
	public void settingsTransitionDialogSetsLabelAndSdk() {
		TabsActivity activity = open(TabsActivity.class);
		clickIn(activity, R.id.id_tab_settings);
		View settings = shown(activity, TabSettingsFragment.class).getView();
		TextView label = (TextView) settings.findViewById(R.id.imageView00);
		// The label's text before any choice is made.
		assertEquals("关闭", label.getText().toString());
		received();
		click(settings, R.id.transition_animation);
		// Row 3 of the settings dialog sends ECT_DOOM and sets the label.
		pickDialogItem(3);
		assertEquals("毁灭", label.getText().toString());
		assertEquals(List.of("OnChangeTransitionMode(ECT_DOOM)"), received());
	}

	/** Without an open video the buttons only hint; seek adds 0.05 of the progress and stops at 1.0. */
	@Test
	public void playbackNeedsAnOpenVideoAndSeekStopsAtTheEnd() {
		TabsActivity activity = open(TabsActivity.class);
		View camera = shown(activity, TabCameraFragment.class).getView();
		// The same rules are checked on the camera tab and, after it is destroyed, on the SDK
		// testing screen.
		checkPlaybackRules(camera);
		screens.get(0).pause().stop().destroy();
		checkPlaybackRules(open(SDKTestingActivity.class).getWindow().getDecorView());
	}

	private static void checkPlaybackRules(View screen) {
		received();
		// A baseline count, because toasts from earlier clicks stay counted.
		int toasts = ShadowToast.shownToastCount();
		for (int id : new int[] {R.id.play, R.id.pause, R.id.stop, R.id.seek}) {
			click(screen, id);
		}
		// One toast per button, four in all, and no engine message.
		assertEquals(toasts + 4, ShadowToast.shownToastCount());
		assertEquals(HINT, ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(), received());

		// Opening the test video lets seek act.
		click(screen, R.id.make_video);
		PiPanoSDK sdk = GlobalConstants.getmPiPanoSDK();
		// From 0.98, one seek step gives 0.98 + 0.05 = 1.03, which is held at 1.0; a second step
		// stays at 1.0.
		sdk.seek(0.98);
		click(screen, R.id.seek);
		assertEquals(1.0, sdk.getVideoProgress(), 0);
		click(screen, R.id.seek);
		assertEquals(1.0, sdk.getVideoProgress(), 0);
	}

	/** The player's container is a LinearLayout in a FrameLayout wherever full screen resizes it. */
	@Test
	public void fullScreenFillsTheDisplayInEveryPlayerLayout() {
		TabsActivity activity = open(TabsActivity.class);
		View browser = openPictureBrowser(activity).getView();
		doubleTap(GlobalConstants.getmPiPanoSDK().getPlayerView());
		// Double-tapping the player in the picture browser makes its container fill the display
		// and hides both the tab bar and the title bar.
		assertFullScreen(activity, browser.findViewById(R.id.videoview));
		assertEquals(View.GONE, activity.findViewById(R.id.ly_main_tab_bottom).getVisibility());
		assertEquals(View.GONE, browser.findViewById(R.id.title_bar).getVisibility());
		screens.get(0).pause().stop().destroy();

		SDKTestingActivity testing = open(SDKTestingActivity.class);
		// make_video1 puts the testing screen's player in full screen and hides its title.
		clickIn(testing, R.id.make_video1);
		assertFullScreen(testing, testing.findViewById(R.id.videoview));
		// isShown also looks at ancestors, so a hidden parent counts as well.
		assertFalse(testing.findViewById(R.id.title).isShown());
	}

	private static void assertFullScreen(Activity activity, View player) {
		// Compares the layout parameters, not the measured size, with the display's width and
		// height.
		assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth(), player.getLayoutParams().width);
		assertEquals(activity.getWindowManager().getDefaultDisplay().getHeight(), player.getLayoutParams().height);
	}
}
