/*
 * Forwards texture frames to the native encoder while a static recording flag is up. startRecord
 * wraps the listener, passes unityTexture to EncodeRenderTexture, raises the flag and then hands
 * over the input surface. drawFrame draws one native frame and notifies the listener only while
 * the flag is up. stopRecord lowers the flag, detaches the surface and drops the listener. The
 * flag and the listener are static, so all instances share one recording state.
 */
package com.pi.RenderTextureToEncoder;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Surface;

import com.pi.log.Logger;
import com.pi.encode.EncodeRenderTexture;

public class PiRenderTexture {
    private static final String	TAG			 = "PiRenderTexture";
    private static final boolean VERBOSE	 = false;
	public  static Activity mActivity;
    private final  boolean DEBUG			  = true;
	private static RenderStopHandler mMsgHandler;
    private static TextureListener mTextureListener;
	private final String VERSION="V1_0_2_201707051543_beta";
	public static boolean startRecordFlag = false;
	private static long mTimeStart=0;
	private static long mTimeEnd=0;
    Handler mhandler;

    /**
     * Segment period in milliseconds; the default 900000 is 15 minutes, and recordTimer replaces
     * it.
     */
    private long mTimer = 900000;
    private int mRecoredCounter = 0;
    /**
     * Bound to the Looper of the thread that builds this object. Once initTimer posts it, each
     * message bumps the counter, detaches the encoder surface and re-posts itself after mTimer, so
     * it repeats until removed.
     */
    private Handler mTimeHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            Logger.d(TAG, "handleMessage");
            mRecoredCounter++;
			EncodeRenderTexture.setEncodeInputSurface(null);
            mTimeHandler.sendEmptyMessageDelayed(0,mTimer);
        }
    };

	/**
	 * Messages with what -2 or -4 stop recording on owner; other values are ignored.
	 */
	private class RenderStopHandler extends Handler {

		PiRenderTexture owner;

		@Override
		public void handleMessage(Message inputMessage)
		{
			super.handleMessage(inputMessage);
			int what = inputMessage.what;
			if(what == -2 || what == -4){
                owner.stopRecord();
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
        mMsgHandler.sendMessage(msg);
		msg.what = what;
	}

    private void initTimer(long timer)
    {
        mRecoredCounter = 0;
        mTimeHandler.sendEmptyMessageDelayed(0,timer);
    }

	/**
	 * Forwards the drawn frame to the listener and always returns 0.
	 */
	public int RtmpCallback()
	{
		mTextureListener.onDrawframe();
		return 0;
	}

    /**
     * Frames are drawn and forwarded only while recording; it holds the lock that stopRecord takes,
     * so the listener is not cleared between the check and the callback.
     */
    public synchronized void drawFrame()
    {
        if( startRecordFlag)
        {
            EncodeRenderTexture.drawFrame(1);
			RtmpCallback();
        }
    }

	/**
	 * Clears the static flag, which also halts drawFrame in every other instance, then runs native
	 * init.
	 */
	public PiRenderTexture()
	{
		startRecordFlag = false;
        mTimer = 900000;
		EncodeRenderTexture.init();

	}

	public String getVersion()
	{
		return VERSION;
	}


    /**
     * Converts minutes to milliseconds and only stores the period: 15 gives 15*60*1000 = 900000.
     */
    public long recordTimer(long timer)
    {
        mTimer = timer * 60 * 1000;//分钟 * 60* 1000

        Logger.d(TAG, "recordTimer:" + timer);
        return mTimer;
    }

	/**
	 * Always returns 0. A call while already recording only logs and keeps the earlier activity,
	 * listener and surface.
	 */
	public int startRecord(Activity activity,
						   int unityTexture,
						   TextureListener listener,
                           Surface surface)
    {
        int ret =0;
        if (startRecordFlag)
        {
            Logger.d(TAG,"startRecord startRecordFlag:"+startRecordFlag);
        } else
        {
            mActivity = activity;
            mTextureListener = new TextureListenerAdapter(listener);
			Logger.i(TAG,"startRecord start==>VERSION:"+getVersion()+"  ");
            EncodeRenderTexture.setUnityTexture(unityTexture);
            Logger.i(TAG,"startRecord connect");
            // Wall time since boot, so a stop on another thread measures the same clock.
            mTimeStart = SystemClock.elapsedRealtime();
            startRecordFlag = true;
            EncodeRenderTexture.setEncodeInputSurface(surface);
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
		// Repeated calls only log. The first call lowers the flag, logs the run time since
		// startRecord and detaches the encoder surface.
		if (startRecordFlag)
		{
			startRecordFlag = false;
			mTimeEnd = SystemClock.elapsedRealtime();
			Logger.i(TAG,"stopRecord()" +
					"   time:"+(mTimeEnd - mTimeStart));

			EncodeRenderTexture.setEncodeInputSurface(null);

			if (mTextureListener != null) {
				mTextureListener = null;
			}
			Logger.i(TAG,"stopRecord() exit");
		} else {
			Logger.d(TAG, "stopRecord() startRecordFlag:" + startRecordFlag);
		}
    }
}
