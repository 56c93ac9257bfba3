package com.pi.testing.sdktesting.activity;

import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pi.pipanosdk.PiPanoSDK;
import com.pi.pipanosdk.common.PiSourceModeType;
import com.pi.testing.Decoder;
import com.pi.testing.sdktesting.R;
import com.pi.testing.sdktesting.common.GlobalConstants;
import com.pi.testing.sdktesting.view.BusinessActionBar;
import com.pi.testing.sdktesting.view.BusinessExtendItems;
import com.pi.testing.sdktesting.view.BusinessSourceItems;

import java.io.File;

/**
 * The business screen: the player with a tips line above the action bar (input source, show
 * mode, filter, transition) and the input-source tiles. Like SDKTestingActivity it creates the
 * SDK, opens the test photo once the SDK is ready and streams the Wi-Fi camera into the preview.
 */
public class BusinessActivity extends AppCompatActivity implements PiPanoSDK.OnPreviewIsReadyListener {
	static {
		// The native library must be loaded before the first call to startStream or stopStream.
		System.loadLibrary("native-lib-business");
	}
	private static final String TAG = BusinessActivity.class.getSimpleName();
	/**
	 * The test media; a bare file name given to openPhoto is looked up beside the test photo.
	 */
	private static final String TEST_PHOTO = "/mnt/sdcard/sdk_photo_test.jpg";
	private static final String TEST_VIDEO = "/mnt/sdcard/sdk_test.mp4";
	/**
	 * The decoder and SDK are static because the static onRawFrame, called from native code, reads
	 * them.
	 */
	private static Decoder mDecoder = null;
	private static PiPanoSDK mPiPanoSDK;
	/**
	 * Static so that the source tiles and the strip can write the tips without the activity.
	 */
	private static TextView mTips;
	private int mWidth = 3040;
	private int mHeight = 1520;
	/**
	 * True only between a startStream that returned 0 and the next stopStream.
	 */
	private boolean mbConnected = false;
	private GlobalConstants.RunMode_E mRunMode = GlobalConstants.RunMode_E.PHOTO;

	public native int startStream(String url, int codec);
	public native int stopStream();

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business);
		mTips = (TextView) findViewById(R.id.tips);

		try {
			// The ready callback stores the SDK globally, where the tiles and strips find it, and
			// opens the test photo as the default content.
			mPiPanoSDK = new PiPanoSDK(this, new PiPanoSDK.OnSDKIsReadyListener() {
				@Override
				public void onSDKIsReady() {
					GlobalConstants.setmPiPanoSDK(mPiPanoSDK);
					Log.d(TAG, "SDK is ok!!!");
					openPhoto(null, GlobalConstants.getInputSource());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		View playerView = mPiPanoSDK.getPlayerView();
		LinearLayout layout = (LinearLayout) findViewById(R.id.videoview);
		layout.addView(playerView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		// BusinessExtendItems first: its constructor sets the instance that getInstance() gives
		// when the action bar fills the strip.
		new BusinessExtendItems(this);
		BusinessActionBar actionBar = new BusinessActionBar(this);
		new BusinessSourceItems(this);
		// The screen starts with the input-source tiles open, opened through the action bar so
		// that its button and open flag agree.
		actionBar.handleInputSourceClick();
	}

	public static void setTips(String tips) {
		// Needs onCreate to have run and onDestroy not yet, since mTips is null outside that span.
		mTips.setText(tips);
	}

	/**
	 * Opens a photo: null is the test photo, a bare file name is that file beside it. A running
	 * camera preview is stopped first.
	 */
	public void openPhoto(String path, String inputSrcType) {
		stopPreviewMode();
		mRunMode = GlobalConstants.RunMode_E.PHOTO;
		String pathName = TEST_PHOTO;
		if (path != null) {
			// For example, "a.jpg" becomes /mnt/sdcard/a.jpg.
			pathName = new File(new File(TEST_PHOTO).getParent(), path).getPath();
		}
		mPiPanoSDK.openPhoto(pathName, inputSrcType);
	}

	/**
	 * Opens the test video, a double-eye recording.
	 */
	public void openVideo() {
		stopPreviewMode();
		mRunMode = GlobalConstants.RunMode_E.PLAYVIDEO;
		mPiPanoSDK.openVideo(TEST_VIDEO, PiSourceModeType.PISM_TwoEye);
	}

	/**
	 * The ready listener is registered before startPreview so onPreviewIsReady cannot fire before
	 * anyone is listening; the texture size must also be set before the preview starts.
	 */
	public void startVideoStream() {
		stopPreviewMode();
		mRunMode = GlobalConstants.RunMode_E.PREVIEW;
		mPiPanoSDK.setPreviewIsReadyListener(this);
		// 3040 x 1520 keeps a 2:1 width-to-height ratio.
		mPiPanoSDK.setPreviewTextureSize(mWidth, mHeight);

		// Any non-zero result is treated as failure and shown as a toast.
		int res = mPiPanoSDK.startPreview(GlobalConstants.getInputSource());
		Log.d(TAG, "startVideoStream(), res = " + res);
		if (res != 0) {
			showTmsg("无法打开摄像头!");
		}
	}

	/**
	 * Leaves the camera preview, if it runs, before other media open.
	 */
	private void stopPreviewMode() {
		if (GlobalConstants.RunMode_E.PREVIEW == mRunMode) {
			stopVideoStream();
		}
	}

	/**
	 * The stream is stopped first so no further frames reach the decoder while it is being
	 * destroyed. The SDK preview is released last.
	 */
	private void stopVideoStream() {
		if (mbConnected) {
			// stopStream is called only for a stream that started.
			stopStream();
			mbConnected = false;
		}

		if (mDecoder != null) {
			mDecoder.destroy();
			mDecoder = null;
		}
		mPiPanoSDK.stopPreview();
	}

	/**
	 * Runs once the SDK preview texture exists: the decoder draws into it, and only then does the
	 * stream start, so the first frames already have somewhere to go.
	 */
	@Override
	public void onPreviewIsReady() {
		Log.d(TAG, "Preview is ok!!!");

		SurfaceTexture texture = null;
		try {
			// A throwing getter is treated like a null texture: no decoder and no stream.
			texture = mPiPanoSDK.getPreviewSurfaceTexture();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (texture == null) {
			Log.d(TAG, "onPreviewIsReady(), texture is null.");
			return;
		}
		// The decoder is static, so onRawFrame on the native thread picks it up as soon as it is
		// set.
		mDecoder = new Decoder(new Surface(texture));

		// mbConnected is set only on 0, so stopVideoStream skips stopStream after a failed start.
		int res = startStream(GlobalConstants.STREAM_URL, 0);
		if (res != 0) {
			showTmsg("连接失败");
		} else {
			mbConnected = true;
		}
	}

	/**
	 * Called by the native reader thread with each H.264 NAL unit. It returns -1 while no SDK
	 * exists; without a decoder the frame is dropped.
	 */
	public static int onRawFrame(final byte[] frame_data, int frame_size) {
		// Returns 0 whether or not the frame was decoded; only a missing SDK gives -1.
		int nRet = 0;
		if (mPiPanoSDK == null) {
			nRet = -1;
		} else if (mDecoder == null) {
			Log.d(TAG, "onRawFrame(): null == mDecoder");
		} else {
			mDecoder.OnVideoData(frame_data, frame_size);
		}
		return nRet;
	}

	@Override
	public void onPause() {
		// The camera stream and preview are torn down before super.onPause; the SDK's own
		// onPause always runs afterwards.
		stopPreviewMode();
		super.onPause();

		if (mPiPanoSDK != null) {
			mPiPanoSDK.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mPiPanoSDK != null) {
			mPiPanoSDK.onResume();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The decoder, the SDK, the tips view and the strips' activity are static; they are
		// released here so a later instance starts from null.
		if (mDecoder != null) {
			mDecoder.destroy();
			mDecoder = null;
		}

		if (mPiPanoSDK != null) {
			mPiPanoSDK.onDestroy();
			mPiPanoSDK = null;
		}
		mTips = null;
		BusinessExtendItems.release(this);
		BusinessSourceItems.release(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (mPiPanoSDK != null) {
			mPiPanoSDK.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (mPiPanoSDK != null) {
			mPiPanoSDK.onWindowFocusChanged(hasFocus);
		}
	}

	private void showTmsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
