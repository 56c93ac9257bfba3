package com.pi.encode;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Surface;

import com.pi.log.Logger;
import com.pi.stream.Rtmp;
import com.pi.util2.RecordFileTools;
import com.pi.util2.UrlValidator;

public class EncodeRenderTexture {
    private static final String TAG = "EncodeRenderTexture";
    private static final boolean VERBOSE = false;
    private final  boolean DEBUG			  = true;
	private static MediaRecorderUtil mMediaRecorderUtil;
    private static MuxerListener mRtmpStatusListener;
	public static 	Activity mActivity;

	/**
	 * Last RTMP status code seen, used to drop repeats. startRecord resets it to 0, so any nonzero
	 * first code is passed on.
	 */
	public  volatile static int ErrorCodec = 0;
    private static EncodeStopHandler mMsgHandler;
	private final String VERSION="V1_0_2_20170707211158_beta";
	public static boolean startRecordFlag = false;
	private static long mTimeStart=0;
	private static long mTimeEnd=0;
    Handler mhandler;
    private String mFilename;
    private int mBitrate;
    private int mFps;
    private int mHeight;
    private int mWidth;

    /**
     * Segment length in milliseconds; 901000 is 15 minutes and 1 second.
     */
    private long mTimer = 901000;
    private int mRecoredCounter = 0;

    /**
     * Slices an .mp4 recording: stops the muxer, derives the next name from the counter (a.mp4
     * becomes a-1.mp4, then a-2.mp4), and restarts the muxer with the saved size, fps and bitrate.
     * It then re-posts itself for another mTimer.
     */
    private Handler mTimeHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            Logger.d(TAG, "handleMessage");
            mRecoredCounter++;
            setEncodeInputSurface(null);

            MediaMuxerThread.stopMuxer2();
            mFilename =RecordFileTools.buildRecordFilename(mFilename,mRecoredCounter);
            Logger.d(TAG, "restart mFilename:"+ mFilename);
            MediaMuxerThread.startMuxer(mRtmpStatusListener, mFilename, mHeight, mWidth, mFps, mBitrate);
            mTimeHandler.sendEmptyMessageDelayed(0,mTimer);
			// 通知录像已分段
			mRtmpStatusListener.onRtmpStatus(65521);
            Logger.d(TAG, "record PISOFT_RECORD_SLICE_UP_STATUS ");
        }
    };

	/**
	 * Created in startRecord on the caller's thread, so codes sent by SendMsg run stopRecord on
	 * that thread's Looper; -2 and -4 stop, and other values are ignored.
	 */
	private class EncodeStopHandler extends Handler {

		@Override
		public void handleMessage(Message inputMessage)
		{
			super.handleMessage(inputMessage);
			int what = inputMessage.what;
			if(what == -2 || what == -4){
				stopRecord();
			}else if (what == 4){
			}
		}
	}

    private    static void SendMsg(int what)
	{
		Message msg = new Message();

		Bundle bundle = new Bundle();
		bundle.putString("test", "test");
		msg.setData(bundle);
		msg.what = what;
        mMsgHandler.sendMessage(msg);
	}

    private void initTimer(long timer)
    {
        mRecoredCounter = 0;
        mTimeHandler.sendEmptyMessageDelayed(0,timer);
    }

	static {
		// Load native library
		try {
			// A load failure is only printed, so the class still loads and the first native call
			// then throws UnsatisfiedLinkError.
			System.loadLibrary("EncodeRenderTexture");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
			System.err
					.println("Load EncodeRenderTexture library failed!");
		}
	}

	public static native int init();
	private static native int release();

    public static native void drawFrame(long nss);

    public static native void setUnityTexture(int width);
    public static native void setEncodeInputSurface(Surface surface);

    /**
     * Unlike the static drawFrame(long), this checks the flag and asks the muxer for a key frame
     * after every drawn frame.
     */
    public void drawFrame()
    {
        if( startRecordFlag)
        {
            drawFrame(1);
            MediaMuxerThread.requestKeyFrame();
        }
    }

	/**
	 * Resets the static flag and this instance's saved parameters, then initialises the native
	 * side.
	 */
	public EncodeRenderTexture()
	{
		startRecordFlag = false;
        mTimer = 901000;
        mFilename = "";
        mWidth = 0;
        mHeight = 0;
        mFps = 0;
        mBitrate = 0;
		init();
	}

	public String getVersion()
	{
		return VERSION;
	}


    /**
     * Takes milliseconds with no conversion; a running slice timer picks up the new value at its
     * next re-post.
     */
    public long recordTimer(long timer)
    {
        mTimer = timer ;

        Logger.d(TAG, "recordTimer:" + timer);
        return mTimer;
    }

    /**
     * Returns false only on one device model when the saved size is at least 3040x1520; every
     * other case passes.
     */
    public    boolean getMediaCodecCapabilities()
    {
        boolean bSupport = true;

        if ("Redmi 4X".equalsIgnoreCase(Build.MODEL) && mWidth >= 3040 && mHeight >= 1520)
        {
            Logger.w(TAG,"Redmi 4X is not sprot mWidth:"+mWidth+"    mHeight:"+mHeight);
            bSupport = false;
        }
        return bSupport;
    }

	//返回0 成功  -4 推流地址错误  -6 参数或格式错误  -12 不支持分辨率  其他负值 权限检查失败
	public int startRecord(Activity activity,
                           String filename,
						   int unityTexture,
						   int width,
						   int height,
						   int fps,
						   int bitRate,
						   EncodeListener listener)
    {
        int ret =0;
        if (startRecordFlag)
        {
            Logger.d(TAG,"startRecord startRecordFlag:"+startRecordFlag);
        } else
        {
            mActivity = activity;
            mFilename = filename;
            // Width and height are saved before the capability check, because that check reads
            // these fields.
            mWidth = width;
            mHeight = height;
            mFps = fps;
            mBitrate = bitRate;
			Logger.i(TAG,"startRecord start==>VERSION:"+getVersion()+"  "
					+RecordFileTools.getApkTimestamp(mActivity.getApplicationContext())+"   "
					+ RecordFileTools.getVersionCode()
					+"  filename:"+filename
					+ "  height" +height
					+"  width:"+width
					+"  fps:"+fps
					+" bitRate:"+bitRate);

            boolean ready = getMediaCodecCapabilities();
            if(ready == false)
            {
                return -12;
            }


            mRtmpStatusListener =new MuxerListener(listener);

            if (filename.length() == 0 || width == 0 || height == 0 || fps == 0 || bitRate == 0)
            {
                Logger.w(TAG,"init status error");
                return -6;
            }

            ErrorCodec = 0;
            mMsgHandler  = new EncodeStopHandler();
           // A negative permission result is returned to the caller unchanged.
           int retPermit = new AudioPermissionHelper(mActivity).requestRecordPermissionByVendor();
            if (retPermit <0)
            {
                Logger.w(TAG,"PermissionCheck()<0"+" ret:"+retPermit);
                return retPermit;
            }


            setUnityTexture(unityTexture);
            if (filename.toLowerCase().startsWith("rtmp://"))
            {
                if (filename.contains(" ")){
                    Logger.w(TAG,"rtmp input error have a space");
                    return -4;
                }
                UrlValidator urlValidate = new UrlValidator();
                boolean bValidUrl = urlValidate.isValidUrl(filename);
                if (!bValidUrl)
                {
                    return -4;
                }
                // Floors only the values passed to this muxer start: fps 20 becomes 30 and bitRate
                // 400000 becomes 600000, while mFps and mBitrate keep the originals.
                if (fps < 25)
                    fps = 30;
                if (bitRate < 600 * 1000)
                    bitRate = 600 * 1000;

                Rtmp.setStatusListener(new Rtmp.StatusListener() {
                    @Override
                    public void onStatus(int code) {
                        // Equal consecutive codes are dropped. Codes 1, 2, 3 and 5 are only
                        // logged, other codes go to the listener, and -2 or -4 also schedule
                        // stopRecord through the handler.
                        if( ErrorCodec != code)
                        {
                            Logger.d(TAG,"rtmp status Codec:"+code+" old Status Codec:"+ErrorCodec);
                            ErrorCodec = code;
                            try{
                                // Code 4 is reported here, once.
                                if (4 == code) {
                                    mRtmpStatusListener.onRtmpStatus(code);
                                }
                                else if (3 == code || 1 == code || 2 == code || 5 == code) {
                                    Logger.d(TAG, "rtmp othor command ");
                                }else{
                                    mRtmpStatusListener.onRtmpStatus(code);
                                    if (-2 == code || (-4) == code )
                                    {
                                        Logger.d(TAG,"rtmp  stopRecord ");
                                        SendMsg(code);
                                    }
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                // startMuxer takes height before width.
                MediaMuxerThread.startMuxer(mRtmpStatusListener, filename, height, width, fps, bitRate);
            } else {
                if (filename.toLowerCase().endsWith(".mp4"))
                {
                    MediaMuxerThread.startMuxer(mRtmpStatusListener, filename, height, width, fps, bitRate);
                    // Only file recordings are sliced. The counter restarts at 0, so the first
                    // slice is named with -1.
                    initTimer(mTimer);

                } else
                {
                    Logger.i(TAG,"不是录像也不是推流 filename:"+filename);
                    return -6;
                }
            }
            // The flag rises only after every check passed and the muxer started, so any early
            // return leaves it false.
            mTimeStart = SystemClock.elapsedRealtime();
            startRecordFlag = true;
            ret = 0;
        }
        return ret;
    }

    /**
     * 停止录像流程
     *
     *
     */
    public synchronized void stopRecord()
    {
		// The run time is measured before teardown. If it is between 0 and 1000 ms exclusive, the
		// thread sleeps 800 ms for a stream or 700 ms for a file; for example, a 300 ms RTMP run
		// blocks for 800 ms.
		if (startRecordFlag)
		{
			startRecordFlag = false;
			mTimeEnd = SystemClock.elapsedRealtime();
			Logger.i(TAG,"stopRecord()" +
					" ErrorCodec:"+ErrorCodec+
					"  time:"+(mTimeEnd - mTimeStart));

				if (mFilename.toLowerCase().startsWith("rtmp://"))
				{
                    // For a stream the encoder surface is detached before the muxer stops; for a
                    // file it is detached after.
                    setEncodeInputSurface(null);
                    if ((mTimeEnd - mTimeStart)<1000 && (mTimeEnd - mTimeStart) >0)
					{
						SystemClock.sleep(800);
						Logger.i(TAG,"stopRecord() sleep"+
								"   time:"+(mTimeEnd - mTimeStart));
					}
				} else if (mFilename.toLowerCase().endsWith(".mp4"))
				{
                    // Pending slices are removed first, so no queued slice can restart the muxer
                    // after it is stopped.
                    mTimeHandler.removeMessages(0);
                    if ((mTimeEnd - mTimeStart)<1000 && (mTimeEnd - mTimeStart) >0)
					{
						SystemClock.sleep(700);
						Logger.i(TAG,"stopRecord() sleep"+
								"   time:"+(mTimeEnd - mTimeStart));
					}
				}
            MediaMuxerThread.stopMuxer2();
            if (mFilename.toLowerCase().endsWith(".mp4"))
            {
                setEncodeInputSurface(null);
            }

			if (mRtmpStatusListener != null) {
				mRtmpStatusListener = null;
			}
			Logger.i(TAG,"stopRecord() exit");
		} else {
			Logger.d(TAG, "stopRecord() startRecordFlag:" + startRecordFlag);
		}
    }
}
