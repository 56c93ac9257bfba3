package com.pi.testing.sdktesting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command's launcher (build/start.sh), not part of the test run: Robolectric hosts the
 * app. It starts the activity named by -Dstart.activity, lets the main looper run, saves a
 * screenshot to target/<Activity>.png and prints the texts on the screen and the messages that the
 * player stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		// A simple class name under the activity package; it defaults to BusinessActivity.
		String name = System.getProperty("start.activity", "BusinessActivity");
		Class<? extends Activity> type = Class.forName("com.pi.testing.sdktesting.activity." + name)
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type).setup().visible().get();
		// Two seconds of main-looper time let the startup's delayed posts run before the
		// screenshot.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		View root = activity.getWindow().getDecorView();
		// Uses the laid-out size of the decor view. createBitmap throws if either side is 0.
		// NATIVE graphics mode makes draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Relative to the working directory; FileOutputStream throws if target/ does not exist.
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + name + ": texts on the screen");
		printTexts(root);
		System.out.println("== messages the player stand-in received");
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
			System.out.println(item.msg);
		}
		System.out.println("== screenshot: target/" + name + ".png");
	}

	private static void printTexts(View view) {
		// INVISIBLE and GONE views are skipped together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped, so only visible wording is printed.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
