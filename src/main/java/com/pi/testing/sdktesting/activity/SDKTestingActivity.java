/*
 * Hosts the panorama SDK's player view and drives it from buttons: live preview from a native
 * stream, opening a stored photo or video, playback controls, filter labels, transition animations
 * and a full-screen toggle. onCreate builds the UI and creates the SDK. The SDK's ready callback
 * publishes it through GlobalConstants, fills the filter list on the UI thread and opens the test
 * photo. For preview, startVideoStream starts the SDK preview, and onPreviewIsReady wraps the
 * SDK's SurfaceTexture in a Surface, builds a Decoder on it and starts the native stream; the
 * static onRawFrame hands each frame to that Decoder. mPiPanoSDK and mDecoder are static so
 * onRawFrame can reach them, mbConnected tracks the native stream, and mRunMode decides which
 * buttons act.
 */
package com.pi.testing.sdktesting.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.camera.usb.UVCCamera;
import com.pi.pipanosdk.PiPanoSDK;
import com.pi.testing.Decoder;
import com.pi.testing.sdktesting.R;
import com.pi.testing.sdktesting.common.GlobalConstants;
import com.pi.testing.sdktesting.common.ZoomGesture;
import com.pi.testing.sdktesting.fragment.TabCameraFragment;
import com.pi.testing.sdktesting.view.HorizNavView;

import java.util.ArrayList;

/**
 * The activity is both the preview-ready listener, registered in startVideoStream, and the
 * double-tap listener, registered on the player view's gesture detector.
 */
@SuppressLint("NewApi")
public class SDKTestingActivity extends AppCompatActivity implements PiPanoSDK.OnPreviewIsReadyListener, GestureDetector.OnDoubleTapListener{
	static {
		// Loads the native library behind startStream and stopStream once, when the class is first
		// loaded and before any instance exists.
		System.loadLibrary("native-lib-sdk-testing");
	}
	private static final String TAG = SDKTestingActivity.class.getSimpleName();
	/**
	 * Static so the static onRawFrame can reach it; null whenever no decoder is running. It is
	 * replaced in onPreviewIsReady and destroyed in stopVideoStream, onPause and onDestroy.
	 */
	private static Decoder mDecoder = null;
    /**
     * Static for the same reason; onRawFrame returns -1 while it is null. It is set in onCreate
     * and cleared in onDestroy.
     */
    private static PiPanoSDK mPiPanoSDK;
    /**
     * Tracks whether rows title2 to title6 are visible. The showmode4 button toggles it, and every
     * other show-mode button clears it. Being static, it is shared by all instances.
     */
    private static boolean mShowing = false;
    /**
     * Read by the more-function button to choose between showFunction and unShowFunction, which
     * set and clear it.
     */
    private static boolean mShowingFunction = false;
    private UVCCamera mUVCCamera;
	private LinearLayout mLayout = null;
	private boolean mConnected = false;
	/**
	 * Preview texture size passed to setPreviewTextureSize; 3040 by 1520 is a 2:1 ratio.
	 */
	private int mWidth = 3040;
	private int mHeight = 1520;
	/**
	 * True only after startStream returned 0 in onPreviewIsReady, until stopVideoStream or onPause
	 * stops the stream; isConnected reports it.
	 */
	private boolean mbConnected = false;
	private enum RunMode_E {
		PREVIEW,
		PLAYVIDEO,
		PHOTO
	}
	/**
	 * PREVIEW after startVideoStream, PHOTO after a photo is opened, PLAYVIDEO after the video is
	 * opened; play, pause, stop and seek act only in PLAYVIDEO.
	 */
	private TabCameraFragment.RunMode_E mRunMode = TabCameraFragment.RunMode_E.PREVIEW;

	private GestureDetector mGestureDetector;
	/**
	 * Set by setFullScreen and cleared by setScreenNormal; onDoubleTap reads it to pick which of
	 * the two to call.
	 */
	private boolean mIsFullScreen = false;
    
	private HorizNavView mHorizNavView;
	private ArrayList<String> mDatas;

	private LinearLayout mTitle;
	private LinearLayout mFilter;
    private LinearLayout mFuntion0;
    private LinearLayout mFuntion1;
	private LinearLayout mFuntion2;

	/**
	 * A result of 0 is treated as a connected stream; onPreviewIsReady passes codec 0.
	 */
	public native int startStream(String url, int codec);
	public native int stopStream();
	byte[] mReadData = new byte[400];

	/**
	 * Playback position as a fraction from 0.0 to 1.0. It is reset when a video is opened and
	 * advanced by the seek button.
	 */
	private double mSeekOffset = 0.0;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initUI and initView, because both look up views by id.
		setContentView(R.layout.fragment_tab_camera);

		initUI();
		initView();

		// The detector is created before the SDK so that the touch listener attached below finds
		// it set.
		mGestureDetector = new GestureDetector(new ZoomGesture());
		try{
			// The list update is posted with runOnUiThread, since the callback's thread is not
			// assumed to be the UI thread. openPhoto then runs on the callback's thread.
			mPiPanoSDK = new PiPanoSDK(this, new PiPanoSDK.OnSDKIsReadyListener() {
				@Override
				public void onSDKIsReady() {
					GlobalConstants.setmPiPanoSDK(mPiPanoSDK);

					Log.d(TAG, "SDK is ok!!!");

					SDKTestingActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mHorizNavView.initFilterList(mPiPanoSDK);
						}
					});

					openPhoto();
				}
			});
		}catch (Exception e) {
		    e.printStackTrace();
        }
		Log.d(TAG, "onCreate new sdk ");
		Log.d(TAG, "onCreate setSDKIsReadyListener ");

		// If the SDK supplies no player view, nothing is attached and no touch or double-tap
		// handling is set up.
		View playerView = mPiPanoSDK.getPlayerView();
		if (playerView == null) {
			Log.d(TAG, "onCreate playerView is null");
		} else {
			mLayout = (LinearLayout) findViewById(R.id.videoview);
			if (mLayout != null) {
				mLayout.addView(playerView);
				Log.d(TAG, "onCreate mLayout addView");
			}

			// Every touch on the player goes to the gesture detector, and its result is returned
			// as whether the touch was consumed.
			playerView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return mGestureDetector.onTouchEvent(event);
				}
			});

			if (mGestureDetector != null) {
				mGestureDetector.setOnDoubleTapListener(this);
			}
        }
	}

	private void initUI(){
		mHorizNavView = (HorizNavView) findViewById(R.id.custom_rec);
		final RecyclerView rec = (RecyclerView) mHorizNavView.findViewById(R.id.recycler);

		// Twelve filter labels, handed to the nav view once the recycler has been measured.
		mDatas = new ArrayList<>();
		mDatas.add("无滤镜");
		mDatas.add("紫晶");
		mDatas.add("暖色");
		mDatas.add("蓝莓");
		mDatas.add("锐化");
		mDatas.add("木炭笔");
		mDatas.add("轮廓");
		mDatas.add("老照片");
		mDatas.add("浮雕");
		mDatas.add("上帝之光");
		mDatas.add("像素化");
		mDatas.add("海报");

		//获取用户传进来的数据并且去显示   注意此处需要让其全部渲染好才去获取，否则会是0值
		ViewTreeObserver vt = rec.getViewTreeObserver();
		vt.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// The listener removes itself on its first call so the data and width are set only
				// once; returning true lets that frame draw.
				rec.getViewTreeObserver().removeOnPreDrawListener(this);
				mHorizNavView.setmDatas(mDatas);
				mHorizNavView.setmRecyclerViewWidth(rec.getMeasuredWidth());
				return true;
			}
		});
	}

	/**
	 * Title rows 2 to 6 are final locals so the click listeners below can capture them and pass
	 * them to startToShow and unShowing.
	 */
	private void initView(){
		mLayout = (LinearLayout) findViewById(R.id.videoview);
		mTitle = (LinearLayout) findViewById(R.id.title);
		mFilter = (LinearLayout) findViewById(R.id.filter);
		mFuntion0 = (LinearLayout) findViewById(R.id.funtion0);
		mFuntion1 = (LinearLayout) findViewById(R.id.funtion1);
        mFuntion2 = (LinearLayout) findViewById(R.id.funtion2);


		final LinearLayout title2 = (LinearLayout) findViewById(R.id.title2);
		final LinearLayout title3 = (LinearLayout) findViewById(R.id.title3);
		final LinearLayout title4 = (LinearLayout) findViewById(R.id.title4);
		final LinearLayout title5 = (LinearLayout) findViewById(R.id.title5);
		final LinearLayout title6 = (LinearLayout) findViewById(R.id.title6);

		final Button transition_animation = (Button) findViewById(R.id.transition_animation);
		transition_animation.setVisibility(View.VISIBLE);
		transition_animation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(SDKTestingActivity.this);
				builder.setIcon(R.drawable.icon);
				builder.setTitle("选择动画效果");
				// Only the chosen index reaches the SDK, through GlobalConstants.getAnimationType,
				// so reordering this array changes which animation each label selects.
				final String[] animations = {"关闭", "交叉缩放", "3D魔方", "毁灭", "彩色褪色", "灰度褪色", "闪光",
						"翻转", "折叠", "开门", "抖动", "模糊", "马赛克", "页面卷曲", "高级页面卷曲",
						"像素化", "辐射状", "随机网格", "圆形展开", "线性展开", "页面交换", "心形", "波浪"};
				builder.setItems(animations, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(SDKTestingActivity.this, "选择的动画为：" + animations[which], Toast.LENGTH_SHORT).show();
						transition_animation.setText("" + animations[which]);
						// GlobalConstants holds the SDK only after the ready callback has run.
						// Until then, picking an item updates the button label but sets no
						// animation.
						PiPanoSDK sdk = GlobalConstants.getmPiPanoSDK();
						if(sdk != null ) {
							sdk.setTransitionAnimation(GlobalConstants.getAnimationType(which));
						}
					}
				});
				// 显示对话框
				builder.show();
			}
		});

		Log.d(TAG, "mLayout  = " + mLayout);
		// Each show-mode button except showmode4 just hides rows title2 to title6; showmode4
		// toggles them using mShowing.
		Button showMode1 = (Button) findViewById(R.id.showmode1);
		showMode1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unShowing(title2, title3, title4, title5, title6);
			}
		});

		Button showMode2 = (Button) findViewById(R.id.showmode2);
		showMode2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unShowing(title2, title3, title4, title5, title6);
			}
		});

		Button showMode3 = (Button) findViewById(R.id.showmode3);
		showMode3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unShowing(title2, title3, title4, title5, title6);
			}
		});

		Button showMode4 = (Button) findViewById(R.id.showmode4);
		showMode4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mShowing) {
					Log.d(TAG, "mShowing = " + mShowing);
					unShowing(title2, title3, title4, title5, title6);
				} else {
					Log.d(TAG, "mShowing = " + mShowing);
					startToShow(title2, title3, title4, title5, title6);
				}

			}
		});

		Button showMode21 = (Button) findViewById(R.id.showmode21);
		showMode21.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unShowing(title2, title3, title4, title5, title6);
			}
		});

		Button showMode22 = (Button) findViewById(R.id.showmode22);
		showMode22.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unShowing(title2, title3, title4, title5, title6);
			}
		});

		Button showMode23 = (Button) findViewById(R.id.showmode23);
		showMode23.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unShowing(title2, title3, title4, title5, title6);
			}
		});

		Button showMode24 = (Button) findViewById(R.id.showmode24);
		showMode24.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unShowing(title2, title3, title4, title5, title6);
			}
		});

		Button showMode31 = (Button) findViewById(R.id.showmode31);
		showMode31.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unShowing(title2, title3, title4, title5, title6);
			}
		});

		Button showMode32 = (Button) findViewById(R.id.showmode32);
		showMode32.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unShowing(title2, title3, title4, title5, title6);
			}
		});

		Button showMode33 = (Button) findViewById(R.id.showmode33);
		showMode33.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unShowing(title2, title3, title4, title5, title6);
			}
		});

		Button showMode34 = (Button) findViewById(R.id.showmode34);
		showMode34.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unShowing(title2, title3, title4, title5, title6);
			}
		});

		Button showMode41 = (Button) findViewById(R.id.showmode41);
		showMode41.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unShowing(title2, title3, title4, title5, title6);
			}
		});

		Button showMode42 = (Button) findViewById(R.id.showmode42);
		showMode42.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unShowing(title2, title3, title4, title5, title6);
			}
		});

		Button showMode43 = (Button) findViewById(R.id.showmode43);
		showMode43.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unShowing(title2, title3, title4, title5, title6);
			}
		});

		Button showMode44 = (Button) findViewById(R.id.showmode44);
		showMode44.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unShowing(title2, title3, title4, title5, title6);
			}
		});

		Button showMode51 = (Button) findViewById(R.id.showmode51);
		showMode51.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unShowing(title2, title3, title4, title5, title6);
			}
		});

		Button showMode52 = (Button) findViewById(R.id.showmode52);
		showMode52.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unShowing(title2, title3, title4, title5, title6);
			}
		});

		Button showMode53 = (Button) findViewById(R.id.showmode53);
		showMode53.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unShowing(title2, title3, title4, title5, title6);
			}
		});

		Button showMode54 = (Button) findViewById(R.id.showmode54);
		showMode54.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows a notice first and then hides the rows, as showmode61 to showmode64 also
				// do.
				showTmsg("单目展开模式，待实现");
				unShowing(title2, title3, title4, title5, title6);
			}
		});

		Button showMode61 = (Button) findViewById(R.id.showmode61);
		showMode61.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTmsg("单目展开模式，待实现");
				unShowing(title2, title3, title4, title5, title6);
			}
		});

		Button showMode62 = (Button) findViewById(R.id.showmode62);
		showMode62.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTmsg("单目展开模式，待实现");
				unShowing(title2, title3, title4, title5, title6);
			}
		});

		Button showMode63 = (Button) findViewById(R.id.showmode63);
		showMode63.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTmsg("单目展开模式，待实现");
				unShowing(title2, title3, title4, title5, title6);
			}
		});

		Button showMode64 = (Button) findViewById(R.id.showmode64);
		showMode64.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTmsg("单目展开模式，待实现");
				unShowing(title2, title3, title4, title5, title6);
			}
		});

        // Only starts the SDK preview here; the decoder and the native stream start later, in
        // onPreviewIsReady.
        Button take_photo0 = (Button) findViewById(R.id.take_photo0);
        take_photo0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				unShowFunction(mFuntion0, mFuntion1);
				startVideoStream();
            }
        });

        Button make_video0 = (Button) findViewById(R.id.make_video0);
        make_video0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				unShowFunction(mFuntion0, mFuntion1);
				// Hides the function row and shows a notice; make_video3 does the same.
				showTmsg("SDK暂时未开放该接口，敬请期待");
            }
        });

		Button make_video3 = (Button) findViewById(R.id.make_video3);
		make_video3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unShowFunction(mFuntion0, mFuntion1);
				showTmsg("SDK暂时未开放该接口，敬请期待");
            }
        });

		Button make_video4 = (Button) findViewById(R.id.make_video4);
        make_video4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				unShowFunction(mFuntion0, mFuntion1);
				mFuntion0.setVisibility(View.GONE);
            }
        });

        Button takePhoto = (Button) findViewById(R.id.take_photo);
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "setScreenOrientation 4");

				// A connected preview is torn down before switching to the photo. In PREVIEW mode
				// with no stream connected, nothing is stopped.
				if (TabCameraFragment.RunMode_E.PREVIEW == mRunMode) {
					if (isConnected()) {
						stopVideoStream();
					}
				}

				@SuppressWarnings("unused")
				String sRemote = new String(mReadData);

				mRunMode = TabCameraFragment.RunMode_E.PHOTO;
                mPiPanoSDK.openPhoto("/mnt/sdcard/sdk_photo_test.jpg", GlobalConstants.getInputSource());
            }
        });

		Button makeVideo = (Button) findViewById(R.id.make_video);
		makeVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "setScreenOrientation 3");

				if (TabCameraFragment.RunMode_E.PREVIEW == mRunMode) {
					if (isConnected()) {
						stopVideoStream();
					}
				}

				@SuppressWarnings("unused")
				String sRemote = new String(mReadData);

				mRunMode = TabCameraFragment.RunMode_E.PLAYVIDEO;
				mSeekOffset = 0.0;

				// After the video opens, row funtion1 is swapped for funtion2; the back button
				// swaps them back.
				mPiPanoSDK.openVideo("/mnt/sdcard/sdk_test.mp4", GlobalConstants.getInputSource());
				mFuntion1.setVisibility(View.GONE);
				mFuntion2.setVisibility(View.VISIBLE);
			}
		});

		Button makeVideo1 = (Button) findViewById(R.id.make_video1);
		makeVideo1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Enters full screen; getting back to the normal layout takes a double tap on the
				// player.
				setFullScreen();
			}
		});

		Button moreFunction = (Button) findViewById(R.id.more_funtion);
		moreFunction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mShowingFunction) {
					Log.d(TAG, "mShowingFunction = " + mShowingFunction);
					unShowFunction(mFuntion0, mFuntion1);
				} else {
					Log.d(TAG, "mShowingFunction = " + mShowingFunction);
					showFunction(mFuntion0, mFuntion1);
				}
			}
		});

		Button play = (Button) findViewById(R.id.play);
		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The playback buttons act only after a video was opened; in PREVIEW or PHOTO mode
				// they show a notice instead.
				if (TabCameraFragment.RunMode_E.PLAYVIDEO != mRunMode) {
					showTmsg("请先打开视频文件");
				} else {
					mPiPanoSDK.resume();
				}
			}
		});

		Button pause = (Button) findViewById(R.id.pause);
		pause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TabCameraFragment.RunMode_E.PLAYVIDEO != mRunMode) {
					showTmsg("请先打开视频文件");
				} else {
					mPiPanoSDK.pause();
				}
			}
		});

		Button stop = (Button) findViewById(R.id.stop);
		stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TabCameraFragment.RunMode_E.PLAYVIDEO != mRunMode) {
					showTmsg("请先打开视频文件");
				} else {
					mPiPanoSDK.stop();
				}
			}
		});

		Button seek = (Button) findViewById(R.id.seek);
		seek.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TabCameraFragment.RunMode_E.PLAYVIDEO != mRunMode) {
					showTmsg("请先打开视频文件");
				} else {
					// Each seek starts from the SDK's current progress, not from the stored
					// offset, adds 0.05 and caps the result at 1.0. For example, progress 0.40
					// seeks to 0.45, and progress 0.97 gives 1.02, which is clamped to 1.0.
					mSeekOffset = mPiPanoSDK.getVideoProgress();
					Log.d(TAG, "mSeekOffset = " + mSeekOffset);
					mSeekOffset = mSeekOffset + 0.05;
					if (mSeekOffset > 1.0) {
						mSeekOffset = 1.0;
					}
					mPiPanoSDK.seek(mSeekOffset);
				}
			}
		});

		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFuntion1.setVisibility(View.VISIBLE);
				mFuntion2.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Shows all five rows and sets mShowing, so the next showmode4 click hides them again.
	 */
	private void startToShow(LinearLayout title2, LinearLayout title3, LinearLayout title4, LinearLayout title5, LinearLayout title6) {
		title2.setVisibility(View.VISIBLE);
		title3.setVisibility(View.VISIBLE);
		title4.setVisibility(View.VISIBLE);
		title5.setVisibility(View.VISIBLE);
		title6.setVisibility(View.VISIBLE);
		mShowing = true;
	}

	/**
	 * Uses GONE, so the hidden rows take no layout space, and clears mShowing.
	 */
	private void unShowing(LinearLayout title2, LinearLayout title3, LinearLayout title4, LinearLayout title5, LinearLayout title6) {
		title2.setVisibility(View.GONE);
		title3.setVisibility(View.GONE);
		title4.setVisibility(View.GONE);
		title5.setVisibility(View.GONE);
		title6.setVisibility(View.GONE);
		mShowing = false;
	}

	/**
	 * With a connected stream, the native stream is stopped before the SDK preview and the decoder
	 * are released. The SDK's own onPause runs after the activity's super call.
	 */
	@Override
	public void onPause() {
		Log.d(TAG, "onPause()");

		if(mbConnected)
		{
			stopStream();

			if( mPiPanoSDK != null ) {
				mPiPanoSDK.stopPreview();
			}

			mbConnected = false;
			mDecoder.destroy();
			mDecoder = null;
		}

		super.onPause();

		if (mPiPanoSDK != null) {
			mPiPanoSDK.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");

		if (mPiPanoSDK != null) {
			mPiPanoSDK.onResume();
		}
	}  


	/**
	 * Releases any decoder that is still present, then lets the SDK clean up and drops the static
	 * reference; after that, onRawFrame returns -1.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mDecoder != null)
		{
			mDecoder.destroy();
			mDecoder = null;
		}

		if (mPiPanoSDK != null)
        {
            mPiPanoSDK.onDestroy();
            mPiPanoSDK = null;
        }
	}

	/**
	 * Like onResume and onWindowFocusChanged, this forwards the event to the SDK only when the SDK
	 * exists.
	 */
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
		Log.d(TAG, "onWindowFocusChanged");

		if (mPiPanoSDK != null) {
			mPiPanoSDK.onWindowFocusChanged(hasFocus);
		}

		Log.d(TAG, "hasFocus = " + hasFocus);
	}

	/**
	 * Called after startVideoStream registered this activity: the SDK's SurfaceTexture becomes the
	 * decoder's output Surface, and then the native stream starts. If the texture can't be
	 * fetched, it returns before any decoder or stream is created, and mbConnected stays false.
	 */
	@Override
	public void onPreviewIsReady() {
		Log.d(TAG, "Preview is ok!!!");

		SurfaceTexture texture = null;
		try
		{
			texture = mPiPanoSDK.getPreviewSurfaceTexture();
			Log.d(TAG, "startVideoStream(), texture = " + texture);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		if(texture == null)
		{
			Log.d(TAG, "startVideoStream(), texture is null.");
			return;
		}
		Surface sfc = new Surface(texture);
		Log.d(TAG, "startVideoStream(), sfc = " + sfc);
		if(sfc != null) {
			// Any earlier decoder is released and replaced, so only one decoder receives frames
			// at a time.
			if(mDecoder != null) {
				mDecoder.destroy();
			}
			mDecoder = null;
			mDecoder = new Decoder(sfc);
			Log.d(TAG, "startVideoStream(), startPreview");
		}
		Log.d(TAG, "startStream(), 192.168.100.1");
		// A nonzero result shows a failure notice and leaves mbConnected false, while the decoder
		// created above stays in mDecoder.
		int res = startStream(GlobalConstants.STREAM_URL, 0);
		if(res != 0)
		{
			showTmsg("连接失败");
		} else {
			Log.d(TAG, "startStream(), res = " + res);
			mbConnected = true;
		}
	}

	/**
	 * Registers the ready listener and the texture size before calling startPreview, and sets the
	 * mode to PREVIEW even when startPreview then returns nonzero.
	 */
	public void startVideoStream()
	{
		mPiPanoSDK.setPreviewIsReadyListener(this);

		Log.d(TAG, "startVideoStream(), mWidth = " + mWidth);
		Log.d(TAG, "startVideoStream(), mHeight = " + mHeight);
		mPiPanoSDK.setPreviewTextureSize(mWidth, mHeight);

		mRunMode = TabCameraFragment.RunMode_E.PREVIEW;
		int res = mPiPanoSDK.startPreview(GlobalConstants.getInputSource());
		Log.d(TAG, "startVideoStream(), res = " + res);
		if(res != 0)
		{
			showTmsg("无法打开摄像头!");
		}
	}	

	/**
	 * Stops the native stream only while connected, then destroys the decoder and stops the SDK
	 * preview. Each step is guarded by its own state, so calling it with nothing running only
	 * repeats stopPreview.
	 */
	public void stopVideoStream()
	{
		if(mbConnected)
		{
			stopStream();

			mbConnected = false;
		}

		if( mDecoder != null ) { 
			mDecoder.destroy();
			mDecoder = null;
		}
		if( mPiPanoSDK != null ) {
            mPiPanoSDK.stopPreview();
        }
	}

	/**
	 * Returns -1 when no SDK exists and 0 otherwise. With an SDK but no decoder, the frame is
	 * logged and dropped; otherwise it goes to the decoder with its size. For example, a frame
	 * after onDestroy returns -1, and one arriving between stopVideoStream and the next
	 * onPreviewIsReady returns 0 and is dropped.
	 */
	public static int onRawFrame(final byte[] frame_data, int frame_size)
	{
		int nRet = 0;
		if(mPiPanoSDK == null)
		{
			nRet = -1;
		}
		else if( mDecoder == null ) {
			Log.d(TAG, "onRawFrame(): null == mDecoder");
			return nRet;
		}
		else
		{
			mDecoder.OnVideoData(frame_data, frame_size);
		}
		return nRet;
	}


	private void showTmsg(String msg)
	{
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows both function rows and sets mShowingFunction, so the next more-function click calls
	 * unShowFunction.
	 */
	private void showFunction(LinearLayout function0, LinearLayout function1) {
		function0.setVisibility(View.VISIBLE);
		function1.setVisibility(View.VISIBLE);
		mShowingFunction = true;
	}

	/**
	 * Hides only function0, leaves function1 as it was and clears mShowingFunction.
	 */
	private void unShowFunction(LinearLayout function0, LinearLayout function1) {
		function0.setVisibility(View.GONE);
		mShowingFunction = false;
	}


	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	/**
	 * Toggles between full screen and the normal layout; returning false leaves the event
	 * unconsumed.
	 */
	@Override
	public boolean onDoubleTap(MotionEvent e) {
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
	 * The video layout's size as saved by setFullScreen and restored by setScreenNormal. These are
	 * layout-parameter values, so they may be MATCH_PARENT or WRAP_CONTENT rather than pixels.
	 */
	private int mLayoutWidth = 0;
	private int mLayoutHeight = 0;
	private void setFullScreen() {
		// The guard keeps a second call from overwriting the saved size with the full-screen one.
		if (!mIsFullScreen) {
			WindowManager wm = this.getWindowManager();

			int height = wm.getDefaultDisplay().getHeight();
			int width = wm.getDefaultDisplay().getWidth();

			// The cast requires the videoview layout to sit inside a FrameLayout; any other parent
			// makes it throw ClassCastException. The old size is saved before it is overwritten
			// with the display size.
			FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) mLayout.getLayoutParams();
			mLayoutWidth = linearParams.width;
			mLayoutHeight = linearParams.height;
			linearParams.height = height;
			linearParams.width = width;

			mLayout.setLayoutParams(linearParams);

			mTitle.setVisibility(View.GONE);
			mFilter.setVisibility(View.GONE);
			mFuntion0.setVisibility(View.GONE);
			mFuntion1.setVisibility(View.GONE);
			mFuntion2.setVisibility(View.GONE);

			mIsFullScreen = true;
		}
	}

	private void setScreenNormal() {
		if (mIsFullScreen) {
			// Restores the saved size and shows title, filter and funtion1; funtion0 and funtion2
			// stay hidden until a button shows them.
			FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) mLayout.getLayoutParams();
			linearParams.height = mLayoutHeight;
			linearParams.width = mLayoutWidth;
			mLayout.setLayoutParams(linearParams);

			mTitle.setVisibility(View.VISIBLE);
			mFilter.setVisibility(View.VISIBLE);
			mFuntion1.setVisibility(View.VISIBLE);
 
			mIsFullScreen = false;
		}
	}

	/**
	 * The camera is connected while its started stream runs.
	 */
	public boolean isConnected() {
		// Reflects only the native stream; an SDK preview that started without a successful
		// startStream still reports false.
		return mbConnected;
	}

	/**
	 * Does the same as the take-photo button: stops a connected preview, switches to PHOTO and
	 * opens the test photo with the current input source. The SDK ready callback calls it so a
	 * photo is shown at start.
	 */
	public void openPhoto() {
		Log.d(TAG, "setScreenOrientation 4");

		if (TabCameraFragment.RunMode_E.PREVIEW == mRunMode) {
			if (isConnected()) {
				stopVideoStream();
			}
		}

		@SuppressWarnings("unused")
		String sRemote = new String(mReadData);

		mRunMode = TabCameraFragment.RunMode_E.PHOTO;
		mPiPanoSDK.openPhoto("/mnt/sdcard/sdk_photo_test.jpg", GlobalConstants.getInputSource());
	}

}
