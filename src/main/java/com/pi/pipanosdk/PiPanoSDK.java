/*
 * Hosts an embedded Unity player view and drives the panorama renderer by sending string messages
 * to the Unity object named SDKService. The constructor builds the player and its view, then
 * registers for UnityTransfer's ready callback. onUnitysReady then takes the Unity listener, hooks
 * the input-texture and message callbacks, notifies the caller and resends the current input
 * source type. mInuptSrcType is shared state: setInputSrcType updates it when a preview, video or
 * photo opens, and it gates the OneEye-only and TwoEye-only methods and picks concrete view modes.
 * The host Activity forwards its lifecycle events to the matching methods.
 */
package com.pi.pipanosdk;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;
import android.view.View;

import com.pi.RenderTextureToEncoder.TextureListener;
import com.pi.pipanosdk.common.PiViewModeType;
import com.pi.util.OnUnityCallBackListener;
import com.pi.util.OnUnityListener;
import com.pi.util.UnityTransfer;
import com.pi.util.YUVToTexture;

public class PiPanoSDK implements UnityTransfer.OnUnityIsReadyListener,
		UnityTransfer.OnInputTextureIsReadyListener,
		OnUnityCallBackListener {
	
	private static final String TAG = "PiPanoSDK";
	private static final String VERSION = "V1.1.2.Max";
	private static final String EDITION = "complete";
	
	/**
	 * Preview input paths: 0 feeds frames through a SurfaceTexture, 1 through YUV planes pushed
	 * with putFrameYUV.
	 */
	private static final int PREVIEW_SURFACE = 0;
	private static final int PREVIEW_YUV420 = 1;
	
	public interface OnSDKIsReadyListener{
		void onSDKIsReady();
	}
	private OnSDKIsReadyListener mOnSDKIsReadyListener = null;
	
	public  interface OnPreviewIsReadyListener{
		void onPreviewIsReady();
	}
	private OnPreviewIsReadyListener mOnPreviewIsReadyListener = null;
	
	private OnUnityListener mOnUnityListener = null;
	
	private UnityPlayerEx mUnityPlayerEx = null;
	private View mUnityView = null;
	
	/**
	 * Default source type until media is opened. Methods compare it with "OneEye" or "TwoEye" to
	 * decide whether they may run.
	 */
	private String mInuptSrcType = "Full21";
	
	/**
	 * Read only by setViewMode, and only for OneEye sources.
	 */
	private int mCamDirectionType = 0;
	
	/**
	 * Decides where setPreviewTextureSize and setInputImageContentSize apply sizes.
	 */
	private int mPreviewType = PREVIEW_SURFACE;

	/**
	 * The SDK ready listener is stored before the player is built. The UnityTransfer ready hook is
	 * registered only after initUnity succeeds, so a failed construction throws before this object
	 * is registered.
	 */
	public PiPanoSDK(Activity activity,
                     OnSDKIsReadyListener listener) throws Exception {
		setSDKIsReadyListener(listener);
		if (initUnity(activity) != 0) {
			throw(new Exception("Fail to create PanoPlayer!"));
		}

		UnityTransfer.getInstance().setOnUnityIsReadyListener(this);
	}
	
	@Override
	public void onUnitysReady() {
		// seek and getVideoProgress do nothing, or return -1, until this listener is captured.
		mOnUnityListener = UnityTransfer.getInstance().getOnUnityListener();
		
		UnityTransfer.getInstance().setOnInputTextureIsReadyListener(this);
		UnityTransfer.getInstance().setOnUnityCallBackListener(this);

		// Called once the listeners are wired, so what the listener does already reaches them.
		if (mOnSDKIsReadyListener != null) {
			mOnSDKIsReadyListener.onSDKIsReady();
		}
		
		// If the ready listener already opened media, this resends that type rather than the
		// default Full21.
		setInputSrcType(mInuptSrcType);
		
		dump();
	}

	private void setSDKIsReadyListener(OnSDKIsReadyListener listener) {
		mOnSDKIsReadyListener = listener;
	}
	
	public void setPreviewIsReadyListener(OnPreviewIsReadyListener listener) {
		mOnPreviewIsReadyListener = listener;
	}

	@Override
	public void onInputTextureIsReady() {
		Log.d(TAG, "onInputTextureIsReady()");
		if (mOnPreviewIsReadyListener != null) {
			mOnPreviewIsReadyListener.onPreviewIsReady();
		}
	}
	
	@Override
	public void onUnityCallBackMsg(String msg) {
		Log.d(TAG, "onUnityCallBackMsg() = "+msg);
	}



	public View getPlayerView() {
		return mUnityView;
	}

	/**
	 * Allowed only for OneEye sources. The value is kept locally because the size methods branch
	 * on it, and Unity gets it as a decimal string, so 1 becomes "1".
	 */
	public void setPreviewType(int previewType) throws IllegalAccessException {
		 if (!mInuptSrcType.equals("OneEye")) { throw(new
		 IllegalAccessException("This method supports only " +
		 "PiSourceModeType of PISM_OneEye!")); }

		mPreviewType = previewType;
		UnityPlayerEx.UnitySendMessage("SDKService", "OnSetPreviewFromYUV", String.valueOf(mPreviewType));
	}
	
	/**
	 * Throws unless the source is OneEye; otherwise returns YUVToTexture's status code unchanged.
	 */
	public int putFrameYUV(byte[] yData, byte[] uData, byte[] vData) throws IllegalAccessException {
		 if (!mInuptSrcType.equals("OneEye")) { throw(new
		 IllegalAccessException("This method supports only "+
		 "PiSourceModeType of PISM_OneEye!")); }
		return (YUVToTexture.putFrameYUV(yData, uData, vData));
	}

	
	/**
	 * Always requests input 0, the surface path, whatever mPreviewType holds.
	 */
	public SurfaceTexture getPreviewSurfaceTexture() throws Exception{
		return (UnityTransfer.getInputSurfaceTexture(PREVIEW_SURFACE));
	}
	
	
	/**
	 * With YUV preview the size goes to the YUV converter; any other value, including the default,
	 * sizes input texture 0 in UnityTransfer.
	 */
	public void setPreviewTextureSize(int width, int height) {
		if (PREVIEW_YUV420 == mPreviewType) {
			YUVToTexture.setWidth(width);
			YUVToTexture.setHeight(height);
		}else {
			UnityTransfer.setInputTextureSize(PREVIEW_SURFACE, width, height);
		}
	}
	

	/**
	 * The source type is set first so Unity and the mode checks see it. Always returns SUCCESS,
	 * because sending the message reports no status.
	 */
	public int startPreview(String inputSrcType) {
		
		setInputSrcType(inputSrcType);
		
		UnityPlayerEx.UnitySendMessage("SDKService", "OnStartPreview", "");
		return (ErrCode.SUCCESS);
	}

	
	public int stopPreview() {
		
		UnityPlayerEx.UnitySendMessage("SDKService", "OnStopPreview", "");
		return (ErrCode.SUCCESS);
	}

		/**
		 * For OneEye, EPM_SPHEREIN is first replaced by a mode chosen from the camera direction.
		 * The second switch then maps the generic cylinder, plane, scroll and VR names to
		 * source-specific ones. Names that match no case are sent to Unity unchanged.
		 */
		public void setViewMode (String viewModeType) {
		if (mInuptSrcType.equals("OneEye")) {
			switch (viewModeType) {
				case "EPM_SPHEREIN":
					viewModeType = PiViewModeType.getImmerseByCameraDirectionType(mCamDirectionType);
					break;
			}
		}

			switch (viewModeType) {

				case "EPM_CYLINDER":
					viewModeType = PiViewModeType.getCylinderBySourceType(mInuptSrcType);
					break;

				case "EPM_RAWPLANE":
					viewModeType = PiViewModeType.getPlaneBySourceType(mInuptSrcType);
					break;

				case "EPM_SCROLLPLANE":
					viewModeType = PiViewModeType.getTwoScrollBySourceType(mInuptSrcType);
					break;

				case "EPM_VR":
					viewModeType = PiViewModeType.getVRBySourceType(mInuptSrcType);
					break;
			}
			Log.d(TAG, "mInuptSrcType = "+mInuptSrcType+" viewMode = "+viewModeType);
			UnityPlayerEx.UnitySendMessage("SDKService", "OnChangeMeshMode", viewModeType);
		}

	public void setImageFilter (String imageFilterType) {
			UnityPlayerEx.UnitySendMessage("SDKService", "OnChangePostProcessMode", imageFilterType);
	}

	public void setTransitionAnimation(String animationType) {
		UnityPlayerEx.UnitySendMessage("SDKService", "OnChangeTransitionMode", animationType);
	}

	/**
	 * Unity receives the flag as the text "true" or "false".
	 */
	public void setImageFlipHorizontal (boolean isFlip) {
		String flipFlag = "true";
		if (!isFlip) flipFlag = "false";

		UnityPlayerEx.UnitySendMessage("SDKService", "OnFlipXRenderMesh", flipFlag);
	}

	/**
	 * OneEye only. With YUV preview the canvas size also sets the converter frame size. Unity gets
	 * the four values joined by colons, so 1920, 1080, 1600, 900 becomes "1920:1080:1600:900".
	 */
	public void setInputImageContentSize (int canvasWidth, int canvasHeight, int contentWidth, int contentHeight) throws IllegalAccessException {
		if (!mInuptSrcType.equals("OneEye")) {
			throw (new IllegalAccessException("This method supports only " +
					"PiSourceModeType of PISM_OneEye!"));
		}

		if (PREVIEW_YUV420 == mPreviewType) {
			YUVToTexture.setWidth(canvasWidth);
			YUVToTexture.setHeight(canvasHeight);
		}

		String sizeParams = String.valueOf(canvasWidth) + ":"+ String.valueOf(canvasHeight) + ":"
				+ String.valueOf(contentWidth)+ ":"+ String.valueOf(contentHeight);

		UnityPlayerEx.UnitySendMessage("SDKService", "OnSetMediaContentSize", sizeParams);
	}
	
	/**
	 * Unity receives OnSetInputSrc before the play message.
	 */
	public void openVideo(String videoUrl, String inputSrcType) {
		
		setInputSrcType(inputSrcType);
		
		UnityPlayerEx.UnitySendMessage("SDKService", "OnPlayVideo", videoUrl);
		Log.d(TAG, "openVideo()\uff1aurl = " + videoUrl);
	}

	public void pause() {
		UnityPlayerEx.UnitySendMessage("SDKService", "OnPauseVideo", "");
	}

	public void resume() {
		UnityPlayerEx.UnitySendMessage("SDKService", "OnResumeVideo", "");
	}

	public void stop() {
		UnityPlayerEx.UnitySendMessage("SDKService", "OnStopVideo", "");
	}
	
	/**
	 * Goes straight to the Unity listener rather than through a message, so the call is ignored
	 * before onUnitysReady.
	 */
	public void seek(double timeMsec) {
		if (mOnUnityListener != null) {
			mOnUnityListener.onSeekVideo(timeMsec);
		}
	}
	
	/**
	 * Returns -1 while the Unity listener is unavailable.
	 */
	public double getVideoProgress() {
		double ret = -1;
		if (mOnUnityListener != null) {
			ret = mOnUnityListener.onGetVideoProgress();
		}
		return (ret);
	}
	
	public void openPhoto(String pathName, String inputSrcType) {
		setInputSrcType(inputSrcType);
		
		UnityPlayerEx.UnitySendMessage("SDKService", "OnPlayPhoto", pathName);
		Log.d(TAG, "openPhoto()\uff1apath = " + pathName);
	}

	
	public int getOutputImageWidth() {
		return (UnityTransfer.getInstance().getOutputImageWidth());
	}

	public int getOutputImageHeight() {
		return (UnityTransfer.getInstance().getOutputImageHeight());
	}
	
	/**
	 * The surface and texture listener go to UnityTransfer before the start message, so they are
	 * set when Unity begins output.
	 */
	public void startOutputImage(Surface surface, TextureListener textureListener) {
		UnityTransfer.getInstance().setOutputSurface(surface);
		UnityTransfer.getInstance().setOutputTextureListener(textureListener);

		UnityPlayerEx.UnitySendMessage("SDKService", "OnStartOutputImage", "");
	}
	
	public void stopOutputImage() {
		UnityPlayerEx.UnitySendMessage("SDKService", "OnStopOutputImage", "");
	}

	/**
	 * Same setup as startOutputImage, but it sends the single-image message.
	 */
	public void singleOutputImage(Surface surface, TextureListener textureListener) {
		UnityTransfer.getInstance().setOutputSurface(surface);
		UnityTransfer.getInstance().setOutputTextureListener(textureListener);
		
		UnityPlayerEx.UnitySendMessage("SDKService", "OnSingleOutputImage", "");
	}
	
	public static String getVersion() {
		return (VERSION);
	}
	

	public static String getEdition() {
		return (EDITION);
	}

	/**
	 * Allowed only for TwoEye sources; the string is passed to Unity as given.
	 */
	public void setStitchParam(String uvParams) throws IllegalAccessException {
		if (!mInuptSrcType.equals("TwoEye")) {
			throw(new IllegalAccessException("This method supports only " +
				"PiSourceModeType of PISM_TwoEye!"));
		}

		UnityPlayerEx.UnitySendMessage("SDKService", "OnSetUVParam", uvParams);
	}

	public void setScreenOrientation(int orientationMode){
		String sOrientation = String.valueOf(orientationMode);
		UnityPlayerEx.UnitySendMessage("SDKService", "OnChangeScreenOrientation", sOrientation);
	}
	
	/**
	 * Keeps the Java field and Unity in step, which is why every opening path routes through here.
	 */
	private void setInputSrcType(String inuptSrcType) {
		mInuptSrcType = inuptSrcType;
		UnityPlayerEx.UnitySendMessage("SDKService", "OnSetInputSrc", inuptSrcType);
	}

	public String getCurrentInputSrcType() {
		return (mInuptSrcType);
	}

	/**
	 * The value is only stored; it takes effect the next time setViewMode maps EPM_SPHEREIN.
	 */
	public void setCamDirection(int camDirectionType) throws IllegalAccessException {
		if (!mInuptSrcType.equals("OneEye")) {
			throw(new IllegalAccessException("This method supports only " +
					"PiSourceModeType of PISM_OneEye!"));
		}
		mCamDirectionType = camDirectionType;
	}

	/**
	 * Unity's frame rate becomes 60 when enabled and 30 otherwise.
	 */
	public void openHightSpeedRendering(boolean isOpen) {
		String sFps = "30";
		if (isOpen) sFps = "60";
		UnityPlayerEx.UnitySendMessage("SDKService", "OnSetFps", sFps);
	}
	
	/**
	 * UnityTransfer is torn down before the player quits. mUnityPlayerEx is non-null here because
	 * the constructor throws when initUnity fails.
	 */
	public void onDestroy() {
		UnityTransfer.destroy();
		mUnityPlayerEx.quit();
	}

	/**
	 * The host Activity calls this and the forwarders below so the Unity player follows pause,
	 * resume, configuration and focus changes.
	 */
	public void onPause() {
		mUnityPlayerEx.pause();
	}

	public void onResume() {
		mUnityPlayerEx.resume();
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		mUnityPlayerEx.configurationChanged(newConfig);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		mUnityPlayerEx.windowFocusChanged(hasFocus);
	}
	
	/**
	 * Declares one input image source before building the player, then takes the player's view.
	 * Returns VIEW_INSTANTIATION_FAIL or VIEW_INIT_FAIL on failure, which makes the constructor
	 * throw.
	 */
	private int initUnity(Activity activity) {
		UnityTransfer.setInputImageSrcCount(1);
		
		mUnityPlayerEx = null;
		mUnityPlayerEx = new UnityPlayerEx(activity);
		if (mUnityPlayerEx == null) {
			return (ErrCode.VIEW_INSTANTIATION_FAIL);
		}
		
		mUnityView = null;
		mUnityView = mUnityPlayerEx.getView();
		if (mUnityView == null) {
			return (ErrCode.VIEW_INIT_FAIL);
		}

		return (ErrCode.SUCCESS);
	}

	/**
	 * Logs the SDK and utility version strings once Unity is ready.
	 */
	private void dump() {
		Log.d(TAG, "PiPanoSDK Version: " + VERSION);
		Log.d(TAG, "Piutil Version: V0_1_1_171116_Beta");
	}
}
