/*
 * Records H.264 video into an MP4 file on its own thread. The constructor picks an AVC encoder,
 * builds a Surface-input format and opens the MediaMuxer. run then creates the encoder, gives its
 * input Surface to EncodeRenderTexture, and loops waiting on mLock until frameAvailableSoon or
 * exit signals. Each wake drains the encoded output that is ready into the muxer, adding the track
 * when the encoder reports its format. After exit the loop ends and the thread stops and releases
 * both encoder and muxer.
 */
package com.pi.testing;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;
import android.view.Surface;

import com.pi.encode.EncodeRenderTexture;

import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoRunnable extends Thread{

	
	private static final String TAG = "VideoRunnable";
	private static final boolean VERBOSE = false;  //视频编码file调试开关
	/**
	 * Public and mutable; gates most debug logs in this class.
	 */
	public static boolean DEBUG = false;  //视频编码file调试开关
	private static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video Coding
	private static final int IFRAME_INTERVAL = 1;          // 关键帧间隔时间 单位s
	/**
	 * Every dequeueOutputBuffer call polls without blocking.
	 */
	private static final int TIMEOUT_USEC = 0;            //设置0不等待，立即返回
	
	/** Video 编码器句柄 */
	private MediaCodec mMediaCodec; 
	/** MP4合成 */
	private MediaMuxer mMediaMuxer = null;
	/** 视频流道索引  */
	private int mVideoTrackIndex = 0;
	/** 编码数据存储 */
	private MediaCodec.BufferInfo mBufferInfo;
	private Surface mSurface = null;
	/** Video 编码格式 */
	private MediaFormat mMediaFormat;

	private MediaCodecInfo mCodecInfo;
	/** 停止录制  */
	private volatile boolean mIsExit = false;
	/** 开始录制 */
	private volatile boolean mIsStart = false;
	/** 线程锁 */
	private final byte[] mLock = new byte[0];
	/** 是否有帧可用于视频编码 */
	private boolean mFrameAvailableSoon;

	public VideoRunnable(String otFile, int width, int height, int frameRate, int bitRate) throws IOException {
		prepare(width, height, frameRate, bitRate);  // 创建Video格式
		// Throws IOException if the muxer cannot open the path; no codec exists yet.
		mMediaMuxer = new MediaMuxer(otFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4); // 创建 MediaMuxer
	}

	/**
	 * Walks the platform codec list in order and returns the first encoder whose supported types
	 * match mimeType ignoring case, or null if none does.
	 */
	private static MediaCodecInfo selectCodec(String mimeType) {
		int numCodecs = MediaCodecList.getCodecCount(); //获取当前系统中安装的Media可以使用的codecs 个数（编码器+解码器）
		//遍历所有编解码器，返回第一个与指定MIME类型匹配的编码器
		for (int i = 0; i < numCodecs; i++) {
			MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);  //获取可用编解码器
			if (!codecInfo.isEncoder()) { //跳过解码器
				continue;
			}
			String[] types = codecInfo.getSupportedTypes();//若是编码器，判断是否支持 MIME 编码
			for (int j = 0; j < types.length; j++) {
				if (types[j].equalsIgnoreCase(mimeType)) {
					return codecInfo;
				}
			}
		}
		return null; // 未找到时返回null
	}
	/** 停止录制  */
	public void exit() {
		// Notifying under the lock wakes run if it is waiting; the volatile flag also ends the
		// loop if run is busy encoding.
		synchronized (mLock) {
			Log.e(TAG, "request video exit");
			mIsExit = true;
			mLock.notify();
		}
	}
	
	private void prepare(int width, int height, int frameRate, int bitRate){
		if (DEBUG) Log.i(TAG, "VideoEncoder()");
		mBufferInfo = new MediaCodec.BufferInfo();  
		mCodecInfo = selectCodec(MIME_TYPE);  //选择编码器
		if (mCodecInfo == null) { //未找到合适的编码器
			if (DEBUG) Log.e(TAG, "Unable to find an appropriate codec for " + MIME_TYPE);
			return ;
		}
		// Reached only when an encoder was found; otherwise mMediaFormat stays null.
		mMediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, width, height); // 创建视频格式
		mMediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate); // 比特率（以bps为单位）
		mMediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate); // 帧速率，以fps为单位
		// COLOR_FormatSurface means frames come from the input Surface made in startMediaCodec,
		// not from input buffers.
		mMediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface); //从编码器输入Surface
		// With IFRAME_INTERVAL of 1, a key frame is requested every second.
		mMediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);

		//配置H264视频档次: baseline, 级别4.1
		mMediaFormat.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline); // 档次
		mMediaFormat.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel41); // 级别
		mMediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE,Integer.MAX_VALUE);
	}
	
	/** 打开编码器 */
	private void startMediaCodec()throws IOException{
		Log.i(TAG, "video startMediaCodec");
		// 创建、确认视频输出格式
		mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);  // 创建Video 编码器
		// CONFIGURE_FLAG_ENCODE makes the codec an encoder; createInputSurface must come after
		// configure and before start, as MediaCodec requires.
		mMediaCodec.configure(mMediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE); //配置 Video 编码器
		// 获取渲染表面   
		mSurface = mMediaCodec.createInputSurface();
		// Frames drawn into this Surface become encoder input.
		EncodeRenderTexture.setEncodeInputSurface(mSurface);
		mMediaCodec.start();
		// Marks startup done so run stops calling this method.
		mIsStart = true;

	}
	public void frameAvailableSoon() {
		synchronized (mLock) {
			mFrameAvailableSoon = true; 
			mLock.notify();    //唤醒
		}
	}
	/**
	 * Null until run has started the encoder.
	 */
	public Surface getSurface() {
		return mSurface;
	}

	/** 关闭 MediaCodec */
	private void stopMediaCodec(){
		// The encoder is released before the muxer is stopped.
		mIsStart = false;
		if(mMediaCodec != null){  // 执行MediaCodec结束动作
			mMediaCodec.stop();
			mMediaCodec.release();
			mMediaCodec = null;
		}
		if(mMediaMuxer!=null){  // 执行 MediaMuxer结束
			try {
				mMediaMuxer.stop();
			} catch (IllegalStateException e) {
				// Never started, because no format change arrived; it is still released.
				e.printStackTrace();
			}
			mMediaMuxer.release();
			mMediaMuxer = null;
		}
		if (DEBUG) Log.e(TAG, "stop video record...");
	}


	/**  MP4保存Video帧  */
	private void encodeFrame(){
		//获取编码后的Video数据
		ByteBuffer[] outputBuffers = mMediaCodec.getOutputBuffers();
		// Drains the ready output buffers on each call; the loop ends at INFO_TRY_AGAIN_LATER or
		// when the next poll gives any negative code.
		int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC); //获取可用的 output buffer
		while(outputBufferIndex!=MediaCodec.INFO_TRY_AGAIN_LATER){  //若无可用的，超时
			if(outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED){  //若output buffers发生变化，则重新获取output buffers
				outputBuffers = mMediaCodec.getOutputBuffers();
			}else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) { //若output 格式变化，则在muxer添加stream,并开始muxer
				MediaFormat newFormat = mMediaCodec.getOutputFormat();
				// addTrack must come before start, and the returned index tags every later write.
				mVideoTrackIndex = mMediaMuxer.addTrack(newFormat);
				mMediaMuxer.start();
				Log.d(TAG, "add track MediaCodec.INFO_OUTPUT_FORMAT_CHANGED "+ newFormat.toString()+"  mVideoTrackIndex:"+mVideoTrackIndex);
			} else if (outputBufferIndex < 0) { //无效缓冲区
				Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " );
			} else {
				ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];  // 根据索引获取可用的output buffer
				if (outputBuffer == null) { // 若无可用的 output buffer，抛异常
					throw new RuntimeException("encoderOutputBuffer " + outputBufferIndex + " was null");
				}
				// Codec-config data is written as a sample with its flag set, then size is zeroed
				// so the block below skips the same buffer.
				if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
					// 编码配置数据也写入Muxer
					if(mMediaMuxer != null){
						if (DEBUG) Log.e(TAG, "add video data : "+mBufferInfo.size);
						mMediaMuxer.writeSampleData(mVideoTrackIndex, outputBuffer, mBufferInfo); //把视频流编码数据写入Muxer Sample
					}else{
						Log.e(TAG, "mediaMuxerRunnable == null");
					}
					mBufferInfo.size = 0;
				}
				if (mBufferInfo.size != 0) {
						//重置output buffer,获取size位置和limit可读的数据
					outputBuffer.position(mBufferInfo.offset);
					outputBuffer.limit(mBufferInfo.offset + mBufferInfo.size);
					// adjust the ByteBuffer values to match BufferInfo
					if(mMediaMuxer != null){
						if (DEBUG) Log.e(TAG, "add video data : "+mBufferInfo.size);
						mMediaMuxer.writeSampleData(mVideoTrackIndex, outputBuffer, mBufferInfo); //把视频流编码数据写入Muxer Sample
					}else{
						Log.e(TAG, "mediaMuxerRunnable == null");
					}
						if (DEBUG) Log.i(TAG, "sent " + mBufferInfo.size + " frameBytes to muxer");
				}
				// Render false: output is only copied to the muxer and the buffer goes back to the
				// codec.
				mMediaCodec.releaseOutputBuffer(outputBufferIndex, false); //根据output Buffer的索引，释放output buffer
			}
			outputBufferIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);  //获取下一个可用的 output buffer
			// Any negative index, including the format and buffer-change codes, ends this drain;
			// the next call starts again with a fresh poll.
			if(outputBufferIndex < 0)
				break;
		}
	}

	@Override
	public void run() {
		while (!mIsExit) {
			// The encoder is created on this thread; an IOException leaves mIsStart false and the
			// loop retries at once.
			if(!mIsStart){
				try {
					startMediaCodec();
					continue;
				} catch (IOException e) {
					mIsStart = false;
					continue;
				}
			}
			//等待可用的帧可用
			synchronized (mLock) {
				try {
					if (DEBUG) Log.e(TAG, "等待视频数据...");
					// Checking mIsExit and the flag under the lock stops a wait from starting after
					// exit() or frameAvailableSoon() has already notified.
					if (!mIsExit && !mFrameAvailableSoon){
						mLock.wait();   //等待
					}
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
				// Cleared before encoding, so a signal that comes during encodeFrame drains again.
				mFrameAvailableSoon = false;
			}
			//再封装一次try避免出现异常断流的情况
			try {
				// Exceptions are caught on each drain, so one failure does not end the thread.
				encodeFrame();
			}catch (Exception e){
				if (DEBUG) Log.e(TAG, "解码视频(Video)数据 失败");
				e.printStackTrace();
			}
		}
		Log.e(TAG, "Video 录制线程 退出...");
		// Runs only after exit, on this thread, so the encoder is stopped by the thread that
		// drives it.
		stopMediaCodec();
	}
}
