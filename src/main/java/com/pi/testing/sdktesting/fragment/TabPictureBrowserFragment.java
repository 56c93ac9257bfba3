/*
 * Hosts the panorama SDK's player view and drives it along two paths. On each start, the fragment
 * moves the shared SDK's player view into this page, wires up touch and double-tap handling, and
 * opens a fixed photo file. The page's button instead starts a live preview. When the SDK reports
 * the preview ready, a decoder is built on the preview texture and a native stream is started;
 * frames passed to onRawFrame then flow into that decoder. The SDK and decoder fields are static,
 * so every instance and the static frame entry point share them, and stopVideoStream takes a
 * stream down in reverse order.
 */
package com.pi.testing.sdktesting.fragment;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.camera.usb.UVCCamera;
import com.pi.pipanosdk.PiPanoSDK;
import com.pi.testing.Decoder;
import com.pi.testing.sdktesting.R;
import com.pi.testing.sdktesting.activity.TabsActivity;
import com.pi.testing.sdktesting.common.GlobalConstants;
import com.pi.testing.sdktesting.common.IOnFocusListenable;
import com.pi.testing.sdktesting.common.ZoomGesture;

@SuppressLint("NewApi")
public class TabPictureBrowserFragment extends Fragment implements IOnFocusListenable, PiPanoSDK.OnPreviewIsReadyListener, GestureDetector.OnDoubleTapListener {

    /**
     * Static and reassigned from GlobalConstants in initSDK, so every instance sees the latest
     * one. onRawFrame, startVideoStream and the lifecycle forwards treat null as "no SDK yet".
     */
    private static PiPanoSDK mPiPanoSDK = null;
    private View mPlayerView = null;
    private GestureDetector mGestureDetector = null;
    private LinearLayout mLayout;

    public enum RunMode_E {
        PREVIEW,        // Preview mode
        PLAYVIDEO,      // Video play-back mode
        PHOTO,          // Photo shooting mode
    }

    /**
     * Starts as PREVIEW, but once a player view exists onStart runs openPhone through initSDK and
     * switches it to PHOTO. So onDestroy stops the stream only if the button was pressed after
     * that.
     */
    private RunMode_E mRunMode = RunMode_E.PREVIEW;
    byte[] mReadData = new byte[400];
    private UVCCamera mUVCCamera;
    /**
     * Set only after the native startStream returns 0 in onPreviewIsReady, and cleared by
     * stopVideoStream. It decides whether stopStream runs and whether openPhone tears down a
     * preview first.
     */
    private boolean mbConnected = false;
    private static final String TAG = TabPictureBrowserFragment.class.getSimpleName();
    
    /**
     * Texture size passed to setPreviewTextureSize before startPreview; the width is twice the
     * height.
     */
    private int mWidth = 3040;
    private int mHeight = 1520;
    
    /**
     * Toggled by double tap. mLayoutWidth and mLayoutHeight hold the layout size saved on entering
     * full screen, so setScreenNormal can restore it.
     */
    private boolean mIsFullScreen = false;
    private int mLayoutWidth = 0;
    private int mLayoutHeight = 0;
    
    static {
        // Runs once when the class is first loaded. startStream and stopStream are native and
        // cannot be linked without this library.
        System.loadLibrary("native-lib-tab-picture-browser");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "on Create View");
        // Inflated without attaching to the container. initView binds mLayout here, which must
        // happen before onStart because initSDK adds the player view into it.
        View view = inflater.inflate(R.layout.fragment_tab_media_browser, container, false);
        initView(view);
        return view;
    }
  
    private RelativeLayout mRelativeLayout = null;
    private LinearLayout mShowMode = null;
    private LinearLayout mFuntion = null;
    
    /**
     * Binds the three bars that full screen hides and the mLayout container that receives the SDK
     * player view. setFullScreen and setScreenNormal need these fields already set.
     */
    private void initView(View view) {
        mRelativeLayout = (RelativeLayout) view.findViewById(R.id.title_bar);
        mShowMode = (LinearLayout) view.findViewById(R.id.show_mode);
        mFuntion = (LinearLayout) view.findViewById(R.id.funtion);
        mLayout = (LinearLayout) view.findViewById(R.id.videoview);
        TextView textView = (TextView) view.findViewById(R.id.title);
        textView.setText("2017-8-10");
        Button back = (Button) view.findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "back btn on Click");
                FragmentManager fm = getFragmentManager();
                // Pops the fragment back stack; when the stack is empty, nothing changes.
                fm.popBackStack();
            }
        });
        
        Button button = (Button) view.findViewById(R.id.normal); 
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only starts the SDK preview; the stream itself begins later, when the SDK calls
                // onPreviewIsReady.
                startVideoStream();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
        // A new detector replaces the old one on every onStart. initSDK must run after it, since it
        // attaches the double-tap listener to this detector, and the touch listener reads the field
        // at each touch.
        mGestureDetector = new GestureDetector(new ZoomGesture());
        try {
            initSDK();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Takes the shared SDK and its player view, routes touches to the detector made in onStart and
     * double taps to this fragment, reparents the view into mLayout, then opens the photo. A null
     * SDK or null player view skips all of these steps. A null mLayout skips only the reparenting.
     */
    private void initSDK() throws Exception {
        // Init SDK
        mPiPanoSDK = GlobalConstants.getmPiPanoSDK();
        Log.d(TAG, "initSDK mPiPanoSDK = " + mPiPanoSDK);
        if(mPiPanoSDK != null) {
            // init SDK Layout
            mPlayerView = mPiPanoSDK.getPlayerView();
            Log.d(TAG, "initSDK mPlayerView = " + mPlayerView);
            if(mPlayerView != null) {
                // init OnTouchListener
                mPlayerView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Reads the field at touch time, so the detector from the latest onStart
                        // handles the event. Its result tells the view whether the touch was
                        // consumed.
                        return mGestureDetector.onTouchEvent(event);
                    }
                });
                
                if (null != mGestureDetector) {
                    mGestureDetector.setOnDoubleTapListener(this);
                } 
                
                Log.d(TAG, "initSDK mLayout = " + mLayout);
                // add SDK Layout
                if(mLayout != null) {
                    Log.d(TAG, "initSDK mLayout start add mPlayerView");
                    // The player view is one SDK-owned view reused across starts, and addView
                    // throws for a child that still has a parent, so it is detached first. The
                    // cast expects that parent to be a LinearLayout; any other type throws, and
                    // onStart catches the exception.
                    LinearLayout ll = (LinearLayout)mPlayerView.getParent();
                    if (null != ll) {
                        ll.removeView(mPlayerView);
                    }
                        
                    mLayout.addView(mPlayerView);
                    Log.d(TAG, "initSDK mLayout add mPlayerView end");
                }
                // Runs on each initSDK that finds a player view, so every onStart reopens the
                // photo and leaves the mode as PHOTO.
                openPhone();
            }
        }
    }
    
    /**
     * start stream
     */
    public void startVideoStream() {
        // mPiPanoSDK is set only by initSDK in onStart; while no shared SDK exists, pressing the
        // button shows a toast and starts nothing.
        if(mPiPanoSDK == null) {
            showTmsg("mPiPanoSDK == null");
        } else {
            // init preview call back.
            mPiPanoSDK.setPreviewIsReadyListener(this);
            
            Log.d(TAG, "startVideoStream(), mWidth = " + mWidth);
            Log.d(TAG, "startVideoStream(), mHeight = " + mHeight);
            // setting stream parameter.
            mPiPanoSDK.setPreviewTextureSize(mWidth, mHeight);
            
            // start stream
            mRunMode = RunMode_E.PREVIEW;
            int res = mPiPanoSDK.startPreview(GlobalConstants.getInputSource());
            Log.d(TAG, "startVideoStream(), res = " + res);
            // Any nonzero result counts as failure and only raises a toast; nothing is rolled back
            // here.
            if(res != 0) {
                showTmsg("无法打开摄像头!");
            }
        }
    }

    /**
     * stop stream
     */
    public void stopVideoStream() {
        Log.d(TAG, "stop video stream()");
        // The native stream that supplies frames is stopped first. The decoder is then destroyed
        // and cleared so that onRawFrame stops forwarding. The SDK preview, whose texture backs
        // the decoder's surface, is stopped last.
        if(mbConnected) {
            stopStream();
            mbConnected = false;
        }

        // destroy
        if (mDecoder != null) {
            mDecoder.destroy();
            mDecoder = null;
        }

        // stop stream
        if(mPiPanoSDK != null) {
            mPiPanoSDK.stopPreview();
        }
        
    }
    
    private void showTmsg(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Forwards resume only when initSDK has already fetched the SDK. onStart runs before
        // onResume, so on the first resume the field is already set if the SDK exists.
        if(mPiPanoSDK != null) {
            mPiPanoSDK.onResume();
        }
    }
  
    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }
  
    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving the browser while it previews ends its stream, decoder and preview.
        if (RunMode_E.PREVIEW == mRunMode) {
            stopVideoStream();
        }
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
        Log.d(TAG, "onWindowFocusChanged hasFocus = " + hasFocus);  
        if (mPiPanoSDK != null) {
            try {
                // Exceptions thrown by the SDK here are printed and dropped, so a focus change
                // cannot crash the host.
                mPiPanoSDK.onWindowFocusChanged(hasFocus);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG, "hasFocus = " + hasFocus);
        }
    }

    private static Decoder mDecoder = null;
    
    /**
     * Static entry point for raw frames. It returns -1 when no SDK is held and 0 otherwise,
     * including when the frame is dropped because no decoder exists yet or stopVideoStream has
     * cleared it.
     */
    public static int  onRawFrame(byte[] frame_data, int frame_size)   
    {    
        if (mPiPanoSDK == null) {      
            return -1;
        } else if (mDecoder == null) {
            Log.d(TAG, "onRawFrame(): null == mDecoder");
        } else {
            mDecoder.OnVideoData(frame_data, frame_size); 
        }       
        return 0;  
    }
    
    /**
     * start preview callback
     */
    @Override
    public void onPreviewIsReady() {
        Log.d(TAG, "Preview is ok!!!");
        // get preview SurfaceTexture object
        SurfaceTexture texture = null;
        try {
            texture = mPiPanoSDK.getPreviewSurfaceTexture();
            Log.d(TAG, "onPreviewIsReady(), texture = " + texture);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without a texture there is no surface to decode onto, so no decoder is built and no
        // stream is started.
        if(texture == null){
            Log.d(TAG, "onPreviewIsReady(), texture is null.");
            return;
        }

        // init surface
        Surface sfc = new Surface(texture);
        Log.d(TAG, "onPreviewIsReady(), sfc = " + sfc);
        if (sfc != null) {
            // release decode
            if (mDecoder != null) {
                mDecoder.destroy();
            }
            mDecoder = null;
            
            mDecoder = new Decoder(sfc);
            Log.d(TAG, "onPreviewIsReady(), startPreview");
        }
        
        Log.d(TAG, "onPreviewIsReady, startStream(), 192.168.100.1");
        // A result of 0 counts as connected and sets mbConnected. That makes stopVideoStream call
        // stopStream and makes openPhone tear the preview down before opening a photo.
        int res = startStream(GlobalConstants.STREAM_URL, 0);
        if (res != 0) {
            showTmsg("连接失败");
        } else {
            Log.d(TAG, "onPreviewIsReady, startStream(), res = " + res);
            mbConnected = true;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }  
    
    public void openPhone() {
        Log.d(TAG, "openPhone ===");
        // A connected preview is fully stopped first. For example, if the button started a stream
        // that connected, the next onStart stops it before opening the photo.
        if (RunMode_E.PREVIEW == mRunMode && isConnected()) {
            stopVideoStream();
        }

        String param = new String(mReadData);
        Log.d(TAG, "setUVParam param = " + param);
        mRunMode = RunMode_E.PHOTO;
        
        // Opens a fixed JPEG path on external storage from the configured input source.
        mPiPanoSDK.openPhoto("/mnt/sdcard/sdk_photo_test.jpg", GlobalConstants.getInputSource());
        Log.d(TAG, "openPhoto(/mnt/sdcard/sdk_photo_test.jpg)");
    }
    
    public boolean isConnected() {
        Log.d(TAG, "is connected()");
        return mbConnected;
    }
    
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Each double tap flips between full screen and the saved normal size. Returning false
        // reports the event as not consumed.
        if (!mIsFullScreen) {
            setFullScreen();
        } else {
            setScreenNormal();
        }
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }
    
    /**
     * Grows mLayout to the display size and hides the title, mode and function bars plus the
     * host's bottom tab bar. The host must be a TabsActivity, and mLayout's parent must be a
     * FrameLayout for the params cast.
     */
    private void setFullScreen() {
        if (!mIsFullScreen) {
            //全屏播放  
            WindowManager wm = this.getActivity().getWindowManager();
            int height = wm.getDefaultDisplay().getHeight();
            int width = wm.getDefaultDisplay().getWidth();

            FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) mLayout.getLayoutParams();
            // The current size is saved before it is overwritten. For example, a MATCH_PARENT
            // width and a height of 600 are stored as -1 and 600, and setScreenNormal restores
            // exactly those values.
            mLayoutWidth = linearParams.width;
            mLayoutHeight = linearParams.height;
            linearParams.height = height;
            linearParams.width = width;
            mLayout.setLayoutParams(linearParams);

            mRelativeLayout.setVisibility(View.GONE);
            mShowMode.setVisibility(View.GONE);
            mFuntion.setVisibility(View.GONE);
            
            RelativeLayout lr = (RelativeLayout) ((TabsActivity)getActivity()).findViewById(R.id.ly_main_tab_bottom);
            lr.setVisibility(View.GONE);
            
            mIsFullScreen = true;
        }
    }
    
    /**
     * Acts only while the flag is set: it restores the saved size and shows every bar that
     * setFullScreen hid.
     */
    private void setScreenNormal() {
        if (mIsFullScreen) {
            FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) mLayout.getLayoutParams();
            linearParams.height = mLayoutHeight;
            linearParams.width = mLayoutWidth;
            mLayout.setLayoutParams(linearParams);
            
            mRelativeLayout.setVisibility(View.VISIBLE);
            mShowMode.setVisibility(View.VISIBLE);
            mFuntion.setVisibility(View.VISIBLE);
            
            RelativeLayout lr = (RelativeLayout) ((TabsActivity)getActivity()).findViewById(R.id.ly_main_tab_bottom);
            lr.setVisibility(View.VISIBLE);
            
            mIsFullScreen = false;
        }
    }
    /**
     * open video
     */
    public native  int startStream(String uristring, int number);
    /**
     * stopVideoStream ignores this status and clears mbConnected whatever it returns.
     */
    public native  int stopStream();
}
