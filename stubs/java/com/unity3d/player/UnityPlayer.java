package com.unity3d.player;

import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.pi.util.OnUnityListener;
import com.pi.util.UnityTransfer;
import com.pi.util.YUVToTexture;

/**
 * Stand-in for the Unity engine's player. It renders nothing: it logs every message sent to the
 * scene (tag "UnityPlayer", "object.method(argument)") and does only the engine's part that the
 * Java side waits on, through UnityTransfer and on the main looper: it reports ready soon after it
 * is created and registers its OnUnityListener; it makes input texture 0 on OnStartPreview; it
 * reports its output size and sends output frames while output runs (at the fps of OnSetFps), one
 * for OnSingleOutputImage; it keeps the video progress that OnPlayVideo resets and onSeekVideo
 * sets.
 */
public class UnityPlayer extends FrameLayout {
	private static final String TAG = "UnityPlayer";
	private static final long READY_DELAY_MS = 100;
	private static final int INPUT_TEXTURE_ID = 1;
	private static final int OUTPUT_WIDTH = 1920;
	private static final int OUTPUT_HEIGHT = 960;

	private static final Handler mHandler = new Handler(Looper.getMainLooper());
	private static UnityPlayer mCurrent = null;

	private boolean mOutputRunning = false;
	private int mFps = 30;
	private double mVideoProgress = 0;

	private final Runnable mOutputFrame = new Runnable() {
		@Override
		public void run() {
			if (mOutputRunning) {
				drawOutputFrame();
				mHandler.postDelayed(this, 1000 / mFps);
			}
		}
	};

	public UnityPlayer(ContextWrapper contextWrapper) {
		super(contextWrapper);
		// In place of the engine's render surface: a plain view takes the room it is offered.
		View surface = new View(contextWrapper);
		surface.setBackgroundColor(Color.rgb(0x20, 0x30, 0x40));
		addView(surface);
		mCurrent = this;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mCurrent != UnityPlayer.this) {
					return;
				}
				UnityTransfer.getInstance().registerOnUnityListener(new OnUnityListener() {
					@Override
					public void onSeekVideo(double progress) {
						Log.i(TAG, "onSeekVideo(" + progress + ")");
						mVideoProgress = progress;
					}

					@Override
					public double onGetVideoProgress() {
						return (mVideoProgress);
					}
				});
				UnityTransfer.getInstance().onUnityReady();
			}
		}, READY_DELAY_MS);
	}

	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		Log.i(TAG, gameObject + "." + methodName + "(" + message + ")");
		final UnityPlayer player = mCurrent;
		if (player == null) {
			return;
		}
		switch (methodName) {
			case "OnStartPreview":
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						UnityTransfer.getInstance().onInputTextureCreated(0, INPUT_TEXTURE_ID);
					}
				});
				break;
			case "OnPlayVideo":
				player.mVideoProgress = 0;
				break;
			case "OnSetFps":
				player.mFps = Integer.parseInt(message);
				break;
			case "OnStartOutputImage":
				UnityTransfer.getInstance().setOutputImageSize(OUTPUT_WIDTH, OUTPUT_HEIGHT);
				player.mOutputRunning = true;
				mHandler.removeCallbacks(player.mOutputFrame);
				mHandler.post(player.mOutputFrame);
				break;
			case "OnSingleOutputImage":
				UnityTransfer.getInstance().setOutputImageSize(OUTPUT_WIDTH, OUTPUT_HEIGHT);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						player.drawOutputFrame();
					}
				});
				break;
			case "OnStopOutputImage":
				player.mOutputRunning = false;
				mHandler.removeCallbacks(player.mOutputFrame);
				break;
			default:
				break;
		}
	}

	/**
	 * Takes the latest YUV input frame as the engine's upload would and reports one output frame.
	 */
	private void drawOutputFrame() {
		YUVToTexture.takeFrameYUV();
		Log.d(TAG, "output frame to " + UnityTransfer.getInstance().getOutputSurface());
		UnityTransfer.getInstance().onOutputFrame();
	}

	public View getView() {
		return (this);
	}

	/**
	 * This only logs, unlike Unity, where pause() halts the engine's rendering and playback.
	 */
	public void pause() {
		Log.i(TAG, "pause()");
	}

	/**
	 * This only logs, unlike Unity, where resume() restarts the engine's rendering.
	 */
	public void resume() {
		Log.i(TAG, "resume()");
	}

	/**
	 * Stops the output and ends the player through kill().
	 */
	public void quit() {
		Log.i(TAG, "quit()");
		mOutputRunning = false;
		mHandler.removeCallbacks(mOutputFrame);
		if (mCurrent == this) {
			mCurrent = null;
		}
		kill();
	}

	public void configurationChanged(Configuration newConfig) {
		Log.i(TAG, "configurationChanged(" + newConfig + ")");
	}

	public void windowFocusChanged(boolean hasFocus) {
		Log.i(TAG, "windowFocusChanged(" + hasFocus + ")");
	}

	protected void kill() {
		Log.i(TAG, "kill()");
	}
}
