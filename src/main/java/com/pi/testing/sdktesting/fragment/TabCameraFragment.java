/*
 * Hosts a panoramic viewer tab that shows an SDK player view and switches it between a live camera
 * stream, a stored photo and a stored video. onStart builds the SDK and adds its player view to
 * the layout. When the SDK reports ready, the photo opens. A button starts the preview, whose
 * ready callback binds a Decoder to the preview surface and starts a native stream on its own
 * thread; raw frames then reach that decoder through static onRawFrame. mRunMode records the
 * active source and gates the playback buttons, and stopVideoStream tears the stream down on every
 * pause.
 */
package com.pi.testing.sdktesting.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.camera.usb.UVCCamera;
import com.pi.pipanosdk.PiPanoSDK;
import com.pi.testing.Decoder;
import com.pi.testing.sdktesting.R;
import com.pi.testing.sdktesting.activity.TabsActivity;
import com.pi.testing.sdktesting.adapter.MyAdapter;
import com.pi.testing.sdktesting.bean.MyItemBean;
import com.pi.testing.sdktesting.common.GlobalConstants;
import com.pi.testing.sdktesting.common.IOnFocusListenable;
import com.pi.testing.sdktesting.common.ZoomGesture;
import com.pi.testing.sdktesting.decoration.MyDecoration;
import com.pi.testing.sdktesting.listener.MyItemClickListener;
import com.pi.testing.sdktesting.listener.MyItemLongClickListener;
import com.pi.testing.sdktesting.view.HorizNavView;

import java.util.ArrayList;
import java.util.List;

/**
 * Besides the UI, the class serves as the SDK's preview-ready callback, a window-focus target, the
 * click and long-click listener for list items, and the double-tap listener for the player view.
 */
@SuppressLint("NewApi")
public class TabCameraFragment extends Fragment implements PiPanoSDK.OnPreviewIsReadyListener, IOnFocusListenable, MyItemClickListener, MyItemLongClickListener, GestureDetector.OnDoubleTapListener {

    static {
        // Runs once when the class is first initialized, so the native startStream and stopStream
        // methods are bound before any instance can call them.
        System.loadLibrary("native-lib-tab-camera");
    }

    private static final String TAG = TabCameraFragment.class.getSimpleName();
    /**
     * Names the source currently shown. The photo and video handlers check for PREVIEW before
     * deciding whether a live stream has to be stopped first.
     */
    public enum RunMode_E{
        PREVIEW,
        PLAYVIDEO,
        PHOTO
    }

    private View mFragmentTabCameraView;

    /**
     * Starts as PREVIEW, so the first openPhone or photo/video click checks isConnected and stops
     * a stream if one is live.
     */
    private RunMode_E mRunMode = RunMode_E.PREVIEW;
    /**
     * Static so the static onRawFrame can reach it without an instance. onDestroy releases it and
     * sets it back to null, which makes onRawFrame return -1.
     */
    private static PiPanoSDK mPiPanoSDK;
    private UVCCamera mUVCCamera;
    /**
     * Static for the same reason. onPreviewIsReady replaces it, and stopVideoStream and onDestroy
     * release it and set it to null so onRawFrame drops frames.
     */
    private static Decoder mDecoder = null;
    /**
     * Volatile because the stream thread sets it after a successful startStream, while the UI
     * thread reads and clears it in isConnected and stopVideoStream.
     */
    private volatile boolean mbConnected = false;
    /** The stream thread's looper, quit when the stream stops so the thread ends. */
    private volatile Looper mStreamLooper;
    /**
     * Each time stitch parameters are set, this 400-byte buffer is turned into a String with the
     * platform default charset and passed to setStitchParam; nothing in this class writes into it.
     */
    byte[] mReadData = new byte[400];
    /**
     * The seek position as a fraction of the video, with 1.0 as the end. Opening a video resets it
     * to 0.
     */
    private double mSeekOffset = 0;

    private HorizNavView mHorizNavView;
    private ArrayList<String> mDatas;

    /**
     * Preview texture size handed to setPreviewTextureSize before startPreview: 3040 by 1520, a
     * 2:1 frame.
     */
    private int   mWidth     = 3040;
    private int   mHeight    = 1520;

    private View mPlayerView;

    private LinearLayout mLayout;
    /**
     * Static visibility flags for the view-mode submenu rows and the function rows. The toggle
     * buttons read them, and the show/hide helpers keep them in step with what they set.
     */
    private static boolean mShowing = false;
    private static boolean mShowingFunction = false;

    private LinearLayout mTitle;
    private LinearLayout mFilter;

    private LinearLayout mFuntion0;
    private LinearLayout mFuntion1;
    private LinearLayout mFuntion2;

    private boolean mIsFullScreen = false;
    /**
     * Size of mLayout saved by setFullScreen just before it is enlarged, so setScreenNormal can
     * put it back.
     */
    private int mLayoutWidth = 0;
    private int mLayoutHeight = 0;

    /**
     * Created in onCreate, which runs before onStart, so it exists by the time initSDK routes
     * player-view touches into it.
     */
    private GestureDetector mGestureDetector;

    /**
     * Only initData fills these. The click handlers use the adapter position as a direct index
     * into mData.
     */
    private RecyclerView mRecyclerView;
    private MyAdapter mAdapter;
    private List<MyItemBean> mData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        mFragmentTabCameraView = inflater.inflate(R.layout.fragment_tab_camera, container, false);
        initView(mFragmentTabCameraView);

        mHorizNavView =  (HorizNavView)mFragmentTabCameraView.findViewById(R.id.custom_rec);
        final RecyclerView rec = (RecyclerView) mHorizNavView.findViewById(R.id.recycler);
        // Filter labels kept here until the list has been measured, then handed to mHorizNavView
        // in the pre-draw listener below.
        mDatas = new ArrayList<String>();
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

        ViewTreeObserver vt = rec.getViewTreeObserver();
        vt.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                //当一个视图树将要绘制时，系统将调用这个回调方法.
                // A hidden tab is not measured: wait for the first draw with a width, then
                // make again the items that the adapter made while the width was still unknown.
                if (rec.getMeasuredWidth() == 0) {
                    // Returning true lets this frame draw while the listener stays registered, so
                    // it runs again on the next pre-draw until the list has a width.
                    return true;
                }
                rec.getViewTreeObserver().removeOnPreDrawListener(this);//只执行一次
                // Data and width are set before the adapter is reattached, so the rebound items
                // are built with the measured width.
                mHorizNavView.setmDatas(mDatas);
                mHorizNavView.setmRecyclerViewWidth(rec.getMeasuredWidth());
                // Setting the same adapter again makes RecyclerView drop its current item views
                // and bind new ones.
                rec.setAdapter(rec.getAdapter());
                return true;
            }
        });

        // The view is returned before it has been measured, which is why the filter list setup
        // above waits for a pre-draw with a non-zero width.
        return mFragmentTabCameraView;
    }

    /**
     * Looks up the containers and wires every button. The five submenu rows are final locals so
     * each listener can pass all of them to unShowing or startToShow.
     */
    private void initView(View view) {
        mLayout = (LinearLayout)view.findViewById(R.id.videoview);
        mTitle  = (LinearLayout)view.findViewById(R.id.title);
        mFilter = (LinearLayout)view.findViewById(R.id.filter);

        mFuntion0   = (LinearLayout)view.findViewById(R.id.funtion0);
        mFuntion1   = (LinearLayout)view.findViewById(R.id.funtion1);
        mFuntion2   = (LinearLayout)view.findViewById(R.id.funtion2);

        final LinearLayout title2 = (LinearLayout)view.findViewById(R.id.title2);
        final LinearLayout title3 = (LinearLayout)view.findViewById(R.id.title3);
        final LinearLayout title4 = (LinearLayout)view.findViewById(R.id.title4);
        final LinearLayout title5 = (LinearLayout)view.findViewById(R.id.title5);
        final LinearLayout title6 = (LinearLayout)view.findViewById(R.id.title6);

        final Button transition_animation = (Button)view.findViewById(R.id.transition_animation);
        // Forced visible whatever the layout says, so the transition picker is always offered.
        transition_animation.setVisibility(View.VISIBLE);
        transition_animation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setIcon(R.drawable.icon);
                builder.setTitle("选择动画效果");

                //    指定下拉列表的显示数据
                final String[] animations = {"关闭", "交叉缩放", "3D魔方", "毁灭", "彩色褪色", "灰度褪色", "闪光",
                        "翻转","折叠", "开门", "抖动", "模糊", "马赛克", "页面卷曲",  "高级页面卷曲", "像素化",
                        "辐射状", "随机网格", "圆形展开", "线性展开", "页面交换" , "心形", "波浪"};
                //    设置一个下拉的列表选择项
                builder.setItems(animations, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Echoes the chosen label in a toast and on the button even when no SDK
                        // has been published yet.
                        Toast.makeText(getActivity(), "选择的动画为：" + animations[which], Toast.LENGTH_SHORT).show();
                        transition_animation.setText(""+animations[which]);

                        // Comes from GlobalConstants, which is set only in onSDKIsReady. Before
                        // that it is null and the choice only changes the button text.
                        PiPanoSDK pi = GlobalConstants.getmPiPanoSDK();

                        if (null != pi)
                        {
                            // The list index, not the label, goes to getAnimationType, so the
                            // order of the labels in the array must follow that mapping.
                            pi.setTransitionAnimation(GlobalConstants.getAnimationType(which));
                        }
                    }
                });
                builder.show();
            }
        });

        Log.d(TAG, "mLayout  = " + mLayout);

        // Each view-mode button passes a fixed mode string to the SDK and then collapses the
        // submenu. These handlers dereference the static SDK field directly, so they rely on
        // onStart having built it.
        Button showmode1 = (Button)view.findViewById(R.id.showmode1);
        showmode1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPiPanoSDK.setViewMode("EPM_CYLINDER");
                unShowing(title2, title3, title4, title5, title6);
            }
        });

        Button showmode2 = (Button)view.findViewById(R.id.showmode2);
        showmode2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPiPanoSDK.setViewMode("EPM_SPHEREOUT");
                unShowing(title2, title3, title4, title5, title6);
            }
        });

        Button showmode3 = (Button)view.findViewById(R.id.showmode3);
        showmode3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPiPanoSDK.setViewMode("EPM_SPHEREIN");

                unShowing(title2, title3, title4, title5, title6);
            }
        });

        Button showmode4 = (Button)view.findViewById(R.id.showmode4);
        showmode4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the submenu from the static mShowing flag that startToShow and unShowing
                // keep in step with the rows' visibility.
                if(mShowing) {
                    Log.d(TAG, "mShowing = "+mShowing);
                    //隐藏子菜单
                    unShowing(title2, title3, title4, title5, title6);
                } else {
                    Log.d(TAG, "mShowing = "+mShowing);
                    //显示子菜单
                    startToShow(title2, title3, title4, title5, title6);
                }
            }
        });

        Button showmode21 = (Button)view.findViewById(R.id.showmode21);
        showmode21.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPiPanoSDK.setViewMode("EPM_SPHEREASTEROID");
                unShowing(title2, title3, title4, title5, title6);
            }
        });

        Button showmode22 = (Button)view.findViewById(R.id.showmode22);
        showmode22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPiPanoSDK.setViewMode("EPM_CYLINDER");
                unShowing(title2, title3, title4, title5, title6);
            }
        });

        Button showmode23 = (Button)view.findViewById(R.id.showmode23);
        showmode23.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPiPanoSDK.setViewMode("EPM_SPHEREOUT");
                unShowing(title2, title3, title4, title5, title6);
            }
        });

        Button showmode24 = (Button)view.findViewById(R.id.showmode24);
        showmode24.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPiPanoSDK.setViewMode("EPM_VR");
                unShowing(title2, title3, title4, title5, title6);
            }
        });

        Button showmode31 = (Button)view.findViewById(R.id.showmode31);
        showmode31.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPiPanoSDK.setViewMode("EPM_NONE");
                unShowing(title2, title3, title4, title5, title6);
            }
        });

        Button showmode32 = (Button)view.findViewById(R.id.showmode32);
        showmode32.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPiPanoSDK.setViewMode("EPM_FOUR");
                unShowing(title2, title3, title4, title5, title6);
            }
        });

        Button showmode33 = (Button)view.findViewById(R.id.showmode33);
        showmode33.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These buttons change nothing in the SDK and only collapse the submenu.
                unShowing(title2, title3, title4, title5, title6);
            }
        });

        Button showmode34 = (Button)view.findViewById(R.id.showmode34);
        showmode34.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unShowing(title2, title3, title4, title5, title6);
            }
        });

        Button showmode41 = (Button)view.findViewById(R.id.showmode41);
        showmode41.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unShowing(title2, title3, title4, title5, title6);
            }
        });

        Button showmode42 = (Button)view.findViewById(R.id.showmode42);
        showmode42.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unShowing(title2, title3, title4, title5, title6);
            }
        });

        Button showmode43 = (Button)view.findViewById(R.id.showmode43);
        showmode43.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unShowing(title2, title3, title4, title5, title6);
            }
        });

        Button showmode44 = (Button)view.findViewById(R.id.showmode44);
        showmode44.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unShowing(title2, title3, title4, title5, title6);
            }
        });

        Button showmode51 = (Button)view.findViewById(R.id.showmode51);
        showmode51.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPiPanoSDK.setViewMode("EPM_SCROLLPLANE");
                unShowing(title2, title3, title4, title5, title6);
            }
        });

        Button showmode52 = (Button)view.findViewById(R.id.showmode52);
        showmode52.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPiPanoSDK.setViewMode("EPM_SPHEREIN");
                unShowing(title2, title3, title4, title5, title6);
            }
        });

        Button showmode53 = (Button)view.findViewById(R.id.showmode53);
        showmode53.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPiPanoSDK.setViewMode("EPM_RAWPLANE");
                unShowing(title2, title3, title4, title5, title6);
            }
        });

        Button showmode54 = (Button)view.findViewById(R.id.showmode54);
        showmode54.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows a toast instead of switching modes, then collapses the submenu like the
                // other entries.
                showTmsg("单目展开模式，待实现");
                unShowing(title2, title3, title4, title5, title6);
            }
        });

        Button showmode61 = (Button)view.findViewById(R.id.showmode61);
        showmode61.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTmsg("单目展开模式，待实现");
                unShowing(title2, title3, title4, title5, title6);
            }
        });

        Button showmode62 = (Button)view.findViewById(R.id.showmode62);
        showmode62.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTmsg("单目展开模式，待实现");
                unShowing(title2, title3, title4, title5, title6);
            }
        });

        Button showmode63 = (Button)view.findViewById(R.id.showmode63);
        showmode63.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTmsg("单目展开模式，待实现");
                unShowing(title2, title3, title4, title5, title6);
            }
        });

        Button showmode64 = (Button)view.findViewById(R.id.showmode64);
        showmode64.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTmsg("单目展开模式，待实现");
                unShowing(title2, title3, title4, title5, title6);
            }
        });

        Button take_photo0 = (Button)view.findViewById(R.id.take_photo0);
        take_photo0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the live preview. The native stream itself only begins later, when the
                // SDK calls onPreviewIsReady.
                unShowFunction(mFuntion0, mFuntion1);
                startVideoStream();
            }
        });

        Button make_video0 = (Button)view.findViewById(R.id.make_video0);
        make_video0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unShowFunction(mFuntion0, mFuntion1);
                // Only a toast; no SDK call is made.
                showTmsg("SDK暂时未开放该接口，敬请期待");
            }
        });

        Button make_video3 = (Button)view.findViewById(R.id.make_video3);
        make_video3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unShowFunction(mFuntion0, mFuntion1);
                showTmsg("SDK暂时未开放该接口，敬请期待");
            }
        });

        Button make_video4 = (Button)view.findViewById(R.id.make_video4);
        make_video4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unShowFunction(mFuntion0, mFuntion1);
                // Also hides mFuntion0 explicitly, the same way unShowFunction does just above.
                mFuntion0.setVisibility(View.GONE);
            }
        });

        Button take_photo = (Button)view.findViewById(R.id.take_photo);
        take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "setScreenOrientation 4");
                // A stream is torn down only when preview is the active mode and the stream thread
                // has connected. Otherwise stopVideoStream, including its stopPreview call, is
                // skipped.
                if(mRunMode == RunMode_E.PREVIEW && isConnected()) {
                    stopVideoStream();
                }

                // Stitch parameters are set from the buffer before the file is opened, so the new
                // source is stitched with them.
                String strParam = new String(mReadData);
                try {
                    mPiPanoSDK.setStitchParam(strParam);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

                // The mode is set to PHOTO before the photo opens, so play, pause, stop and seek
                // keep refusing with a toast.
                mRunMode = RunMode_E.PHOTO;

                mPiPanoSDK.setViewMode("EPM_SPHEREOUT");
                mPiPanoSDK.openPhoto("/mnt/sdcard/sdk_photo_test.jpg", GlobalConstants.getInputSource());
            }
        });

        Button make_video = (Button)view.findViewById(R.id.make_video);
        make_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "setScreenOrientation 3");
                if(mRunMode == RunMode_E.PREVIEW && isConnected()) {
                    stopVideoStream();
                }
                String strParam = new String(mReadData);
                try {
                    mPiPanoSDK.setStitchParam(strParam);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Entering PLAYVIDEO enables the playback buttons, and resetting the offset starts
                // seeking from the beginning.
                mRunMode = RunMode_E.PLAYVIDEO;
                mSeekOffset = 0;
                mPiPanoSDK.setViewMode("EPM_SPHEREOUT");
                mPiPanoSDK.openVideo("/mnt/sdcard/sdk_test.mp4", GlobalConstants.getInputSource());
                // Swaps the function row for the playback controls; the back button swaps them
                // again.
                mFuntion1.setVisibility(View.GONE);
                mFuntion2.setVisibility(View.VISIBLE);
            }
        });

        Button make_video1 = (Button)view.findViewById(R.id.make_video1);
        make_video1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same full-screen switch as a double tap on the player view, though this path can
                // only enter full screen.
                setFullScreen();
            }
        });

        Button more_funtion = (Button)view.findViewById(R.id.more_funtion);
        more_funtion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the function rows from the static mShowingFunction flag maintained by
                // showFunction and unShowFunction.
                if(mShowingFunction){
                    Log.d(TAG, "mShowingFunction = "+mShowingFunction);
                    //隐藏子菜单
                    unShowFunction(mFuntion0, mFuntion1);
                } else {
                    Log.d(TAG, "mShowingFunction = "+mShowingFunction);
                    //显示子菜单
                    showFunction(mFuntion0, mFuntion1);
                }
            }
        });

        Button play = (Button)view.findViewById(R.id.play);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Play, pause, stop and seek all act only in PLAYVIDEO mode and otherwise ask the
                // user to open a video first.
                if(mRunMode != RunMode_E.PLAYVIDEO ) {
                    showTmsg("请先打开视频文件");
                } else {
                    mPiPanoSDK.resume();
                }
            }
        });

        Button pause = (Button)view.findViewById(R.id.pause);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mRunMode != RunMode_E.PLAYVIDEO ) {
                    showTmsg("请先打开视频文件");
                } else {
                    mPiPanoSDK.pause();
                }
            }
        });

        Button stop = (Button)view.findViewById(R.id.stop);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mRunMode != RunMode_E.PLAYVIDEO ) {
                    showTmsg("请先打开视频文件");
                } else {
                    mPiPanoSDK.stop();
                }
            }
        });

        Button seek = (Button)view.findViewById(R.id.seek);
        seek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mRunMode != RunMode_E.PLAYVIDEO ) {
                    showTmsg("请先打开视频文件");
                } else {
                    // Steps forward by 0.05 from the SDK's current progress and clamps at the end:
                    // 0.30 becomes 0.35, and 0.97 becomes 1.02, which is clamped to 1.0.
                    mSeekOffset = mPiPanoSDK.getVideoProgress();
                    Log.d(TAG, "mSeekOffset = "+mSeekOffset);
                    mSeekOffset = mSeekOffset+0.05;
                    if(mSeekOffset>1.0) {
                        mSeekOffset = 1.0;
                    }
                    mPiPanoSDK.seek(mSeekOffset);
                }
            }
        });

        Button back = (Button)view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restores the function row and hides the playback controls, the reverse of what
                // opening a video does.
                mFuntion1.setVisibility(View.VISIBLE);
                mFuntion2.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Native calls from the library loaded above. The stream thread treats a startStream result of
     * 0 as connected and any other value as failure.
     */
    public native int startStream(String path, int port);
    public native int stopStream();

    public boolean isConnected()
    {
        // True once the stream thread has connected.
        return mbConnected;
    }

    /**
     * Shows the five submenu rows and records it, so the next showmode4 click hides them.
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
     * Hides all five rows and clears the flag. Every mode button calls it, so choosing a mode
     * always closes the submenu.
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
     * Shows both rows and records it in the static flag.
     */
    private void showFunction(LinearLayout funtion1, LinearLayout funtion2) {
        funtion1.setVisibility(View.VISIBLE);
        funtion2.setVisibility(View.VISIBLE);
        mShowingFunction = true;
    }

    /**
     * Hides only the first row passed in, and clears the flag either way.
     */
    private void unShowFunction(LinearLayout function1, LinearLayout function2) {
        function1.setVisibility(View.GONE);
        mShowingFunction = false;
    }

    /**
     * Builds 20 items labelled Xmy0 to Xmy19 in adapter order, attaches them with a divider
     * decoration, and registers this fragment for item clicks and long clicks.
     */
    private void initData() {
        mData = new ArrayList<MyItemBean>();
        for (int i = 0; i< 20; i++) {
            MyItemBean bean = new MyItemBean();
            bean.tv = "Xmy"+i;
            mData.add(bean);
        }
        mAdapter = new MyAdapter(mData);
        mRecyclerView.setAdapter(mAdapter);

        RecyclerView.ItemDecoration decoration =new MyDecoration(getActivity());
        mRecyclerView.addItemDecoration(decoration);

        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemLongClickListener(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // Uses ZoomGesture as the gesture listener. initSDK later makes this fragment the
        // double-tap listener.
        mGestureDetector = new GestureDetector(new ZoomGesture());
     }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
        try {
            // A start after a stop that kept this view keeps its SDK and player view as well.
            if (null == mPiPanoSDK || null == mPlayerView || mPlayerView.getParent() != mLayout) {
                // After the view is recreated, mLayout is a new container that does not hold the
                // old player view, so a new SDK and player view are built. The static field is
                // then overwritten with the new instance.
                initSDK();
            }
        } catch (Exception e) {
            // A failure while building the SDK is only printed. The fragment carries on, and the
            // SDK field may still be null.
            e.printStackTrace();
        }
     }

    private void initSDK() throws Exception {

        // The SDK is created on each onStart whose layout lacks its player view, and the static
        // field holds the newest instance. onDestroy releases it and sets it to null.
        mPiPanoSDK = new PiPanoSDK(getActivity(), new PiPanoSDK.OnSDKIsReadyListener()  {
            @Override
            public void onSDKIsReady() {
                //在此可以做 SDK 初始化完成后需要处理的逻辑
                Log.d(TAG, "on initSDK is ready");

                // Publishes the ready instance for code such as the transition picker, which reads
                // it through GlobalConstants.
                GlobalConstants.setmPiPanoSDK(mPiPanoSDK);

                // Filter list setup touches views, so it is posted to the UI thread; openPhone
                // below runs on whichever thread delivered this callback.
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mHorizNavView.initFilterList(mPiPanoSDK);
                    }
                });

                // With the SDK ready, the default photo opens first, which moves the mode from
                // PREVIEW to PHOTO.
                openPhone();
            }
        });

        Log.d(TAG, "initSDK() ");

        Log.d(TAG, "initSDK setSDKIsReadyListener ");

        // The player view is taken right after construction, before the ready callback, and is
        // added to mLayout only when both the view and the layout exist.
        mPlayerView = mPiPanoSDK.getPlayerView();
        Log.d(TAG, "initSDK mPlayerView = " + mPlayerView);
        if(mPlayerView != null) {
            Log.d(TAG, "initSDK mLayout = " + mLayout);
            if (mLayout != null) {
                mLayout.addView(mPlayerView);
                Log.d(TAG, "initSDK mLayout add mPlayerView");
            }

            // Every touch on the player view goes to the gesture detector, and its result decides
            // whether the touch is consumed.
            mPlayerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return mGestureDetector.onTouchEvent(motionEvent);
                }
            });
            if(mGestureDetector != null) {
                mGestureDetector.setOnDoubleTapListener(this);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every pause stops the stream, quits its thread, releases the decoder and stops the
        // preview before pausing the SDK. After a resume, the preview has to be started again from
        // its button.
        stopVideoStream();
        if (null != mPiPanoSDK) {
            mPiPanoSDK.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Resumes the SDK only if one exists, since initSDK may have failed.
        if (null != mPiPanoSDK) {
            mPiPanoSDK.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The decoder and SDK are static, so they are released and nulled here, leaving onRawFrame
        // with nothing to feed.
        if (null != mDecoder) {
            mDecoder.destroy();
            mDecoder = null;
        }
        if (null != mPiPanoSDK) {
            mPiPanoSDK.onDestroy();
            mPiPanoSDK = null;
        }
    }

    /**
     * Forwards configuration changes such as rotation to the SDK.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mPiPanoSDK.onConfigurationChanged(newConfig);
    }

    /**
     * Passes window focus changes on to the SDK only while one exists.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "onWindowFocusChanged");
        if (null != mPiPanoSDK) {
            mPiPanoSDK.onWindowFocusChanged(hasFocus);
        }
        Log.d(TAG, "hasFocus = "+hasFocus);
    }

    /**
     * Any live stream is stopped first. Stitch parameters are then set, and the default photo
     * opens in EPM_SPHEREOUT mode in PHOTO mode; this is the same sequence as the photo button.
     */
    public  void openPhone() {
        Log.d(TAG, "openPhone ()");
        if(mRunMode == RunMode_E.PREVIEW && isConnected()) {
            stopVideoStream();
        }
        String strParam = new String(mReadData);

        try {
            mPiPanoSDK.setStitchParam(strParam);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        mRunMode = RunMode_E.PHOTO;
        mPiPanoSDK.setViewMode("EPM_SPHEREOUT");
        mPiPanoSDK.openPhoto("/mnt/sdcard/sdk_photo_test.jpg", GlobalConstants.getInputSource());
    }

    public void startVideoStream() {
        // The listener is registered before startPreview so the ready callback that leads to
        // onPreviewIsReady reaches this fragment.
        mPiPanoSDK.setPreviewIsReadyListener(this);
        Log.d(TAG, "startVideoStream(), mWidth = "+mWidth);
        Log.d(TAG, "startVideoStream(), mHeight = "+mHeight);
        mPiPanoSDK.setPreviewTextureSize(mWidth, mHeight);
        // PREVIEW is recorded before the result is known, so a failed start still leaves the mode
        // as PREVIEW with no connection.
        mRunMode = RunMode_E.PREVIEW;
        int res = mPiPanoSDK.startPreview(GlobalConstants.getInputSource());
        Log.d(TAG, "startVideoStream(), res = "+res);
        // A non-zero result means the preview did not start; the user gets a toast and nothing
        // else is undone.
        if (0 != res) {
            showTmsg("无法打开摄像头!");
        }
    }

    public void stopVideoStream() {
        // The native stream is stopped only if it connected, and the flag is cleared so a second
        // call skips it.
        if (mbConnected) {
            stopStream();
            mbConnected = false;
        }
        if (null != mStreamLooper) {
            // Quitting the stored looper makes Looper.loop return on the stream thread, so that
            // thread ends.
            mStreamLooper.quit();
            mStreamLooper = null;
        }

        if (null != mDecoder) {
            // The decoder is released after the stream stop call, and the field is nulled so a
            // later onRawFrame logs and drops the frame instead of using a released decoder.
            mDecoder.destroy();
            mDecoder = null;
        }

        if (null != mPiPanoSDK) {
            // Stopped last, after everything that feeds the preview surface has been released.
            mPiPanoSDK.stopPreview();
        }
    }

    //-------------------------------------------------------------------------------------------
    // 函数: onRawFrame
    // 功能: 将收到的原始帧数据传给Android解码器
    //-------------------------------------------------------------------------------------------
    public static int onRawFrame(final byte[] frame_data, final int frame_size)
    {
        // Returns -1 when no SDK exists and 0 otherwise. A missing decoder also returns 0, with
        // the frame only logged and dropped.
        int res = 0;

        if (null == mPiPanoSDK) {
            res = -1;
        } else if (null == mDecoder) {
            Log.d(TAG, "onRawFrame(): null == mDecoder");
        } else {

            mDecoder.OnVideoData(frame_data, frame_size);
        }

        return res;
    }


    @Override
    public void onPreviewIsReady() {
        Log.d(TAG, "Preview is ok!!!");
        // If getPreviewSurfaceTexture throws, the exception is printed and texture stays null, so
        // no decoder or stream is started.
        SurfaceTexture texture = null;
        try {
            texture = mPiPanoSDK.getPreviewSurfaceTexture();
            Log.d(TAG, "onPreviewIsReady(), texture = " + texture);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (texture == null) {
            Log.d(TAG, "onPreviewIsReady(), texture is null.");
        } else {
            // Wraps the SDK's preview texture in a Surface so the decoder renders straight into
            // the preview.
            Surface sfc = new Surface(texture);
            Log.d(TAG, "onPreviewIsReady(), sfc = " + sfc);

            if (null != sfc) {
                // Any earlier decoder is released and replaced, so from now on static
                // onRawFrame feeds frames to the decoder bound to the current preview surface.
                if (null != mDecoder) {
                    mDecoder.destroy();
                }
                mDecoder = null;
                mDecoder = new Decoder(sfc);
                Log.d(TAG, "onPreviewIsReady(), startPreview");

            }
            // Starts the stream on its own thread. Looper.prepare is called first so that
            // showTmsg, which builds a Toast, can run on this thread. Looper.loop only runs after
            // a successful start, and keeps the thread alive until stopVideoStream quits it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    Log.d(TAG, "onPreviewIsReady, startStream(), 192.168.100.1");
                    // The stream address comes from GlobalConstants and is started with port 0.
                    // The call runs here so it never blocks the thread that delivered the preview
                    // callback.
                    int res = startStream(GlobalConstants.STREAM_URL, 0);

                    if (0 != res) {
                        // Building a Toast needs a Looper on this thread, which is why
                        // Looper.prepare ran first. On failure the loop is never entered, so the
                        // thread simply ends.
                        showTmsg("连接失败");
                    } else {
                        Log.d(TAG, "onPreviewIsReady, startStream(), res = " + res);
                        // Set before the looper is published, so a stopVideoStream call that sees
                        // mStreamLooper also finds the connection flag set.
                        mbConnected = true;

                        // Stored before Looper.loop blocks, so stopVideoStream can quit it from
                        // another thread.
                        mStreamLooper = Looper.myLooper();
                        Looper.loop();
                    }
                }
            }).start();
        }
    }

    private void showTmsg(String msg) {
        // Relies on getActivity being non-null, which means the fragment must still be attached.
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemClick(View view, int postion) {
        // The click position indexes mData directly, so the adapter must show the items in the
        // same order initData added them.
        MyItemBean bean = mData.get(postion);
        if(bean != null) {
            Toast.makeText(getActivity(), bean.tv, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemLongClick(View view, int postion) {
        MyItemBean bean = mData.get(postion);
        if(bean != null) {
            Toast.makeText(getActivity(), "LongClick "+bean.tv, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sizes mLayout to the full display using RelativeLayout parameters. In portrait it only logs
     * the orientation.
     */
    private void setVRMode() {
        WindowManager wm = this.getActivity().getWindowManager();
        int hight =wm.getDefaultDisplay().getHeight();
        int width =wm.getDefaultDisplay().getWidth();


        RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) mLayout.getLayoutParams(); //取mLayout当前的布局参数
        linearParams.height = hight;// 设置高度
        linearParams.width = width;// 设置宽度
        mLayout.setLayoutParams(linearParams);//使设置好的布局参数应用到mLayout

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.d(TAG, "setVRMode orientation PORTRAIT");
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // A double tap toggles between full screen and the normal layout according to
        // mIsFullScreen.
        if (false == mIsFullScreen) {
            setFullScreen();
        } else {
            setScreenNormal();
        }

        // Returns false, as the other tap callbacks here do, so the event is reported as not
        // consumed.
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    private void setFullScreen() {
        // The guard keeps a second call from overwriting the saved normal size with the
        // full-screen size, which would leave setScreenNormal nothing to restore.
        if(false == mIsFullScreen) {
            WindowManager wm = this.getActivity().getWindowManager();
            int hight = wm.getDefaultDisplay().getHeight();
            int width = wm.getDefaultDisplay().getWidth();

            FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) mLayout.getLayoutParams(); //取mLayout当前的布局参数

            // Saved before being overwritten. For example, a wrap_content height is kept as its
            // constant and given back later.
            mLayoutWidth = linearParams.width;
            mLayoutHeight = linearParams.height;

            linearParams.height = hight;// 设置高度
            linearParams.width = width;// 设置宽度
            mLayout.setLayoutParams(linearParams);//使设置好的布局参数应用到mLayout
            mTitle.setVisibility(View.GONE);
            mFilter.setVisibility(View.GONE);

            mFuntion0.setVisibility(View.GONE);
            mFuntion1.setVisibility(View.GONE);
            mFuntion2.setVisibility(View.GONE);

            // Hides the host activity's bottom tab bar, so the cast requires the fragment to be
            // attached to a TabsActivity.
            RelativeLayout lr = (RelativeLayout) ((TabsActivity) (getActivity())).findViewById(R .id.ly_main_tab_bottom);
            lr.setVisibility(View.GONE);

            mIsFullScreen = true;
        }
    }

    private void setScreenNormal() {
        // Does something only in full screen, so it never applies saved sizes that setFullScreen
        // has not recorded.
        if(true == mIsFullScreen) {
            FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) mLayout.getLayoutParams(); //取mLayout当前的布局参数

            linearParams.height = mLayoutHeight;// 设置高度
            linearParams.width = mLayoutWidth;// 设置宽度
            mLayout.setLayoutParams(linearParams);//使设置好的布局参数应用到mLayout

            mTitle.setVisibility(View.VISIBLE);
            mFilter.setVisibility(View.VISIBLE);

            // Of the three function rows, only mFuntion1 is made visible again; mFuntion0 and
            // mFuntion2 stay hidden.
            mFuntion1.setVisibility(View.VISIBLE);

            RelativeLayout lr = (RelativeLayout) ((TabsActivity) (getActivity())).findViewById(R.id.ly_main_tab_bottom);
            lr.setVisibility(View.VISIBLE);

            mIsFullScreen = false;
        }
    }
}
