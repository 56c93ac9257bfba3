/*
 * Decodes an H.264 stream of start-code-prefixed units to a Surface with MediaCodec. OnVideoData
 * hands each unit to DecodeFrame, which first collects an SPS and then a PPS. On the next unit it
 * creates and starts the decoder with them as csd-0 and csd-1. From then on it queues every unit
 * as input and pulls at most one output buffer per call. A rendered frame fires the registered
 * listener, a reported output format updates the stored size, and destroy releases the codec so
 * header collection begins again.
 */
package com.pi.testing;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * 解码类
 */
public class Decoder {
	private static final String TAG = "Decoder";
	/**
	 * Return codes of OnVideoData; SUCCESS is the only non-negative one, and SET_SPS_OR_PPS marks
	 * a unit kept as a header rather than decoded.
	 */
	public static final int SUCCESS = 0;

	public static final int FAIL = -1;
	public static final int SET_SPS_OR_PPS = -2;
	public static final int VALUE_NULL = -3;
	public static final int INSUFFICIENT_DATA = -4;

	private Surface mSurface = null;
	private MediaCodec mMediaCodec = null;   //MediaCodec 解码器
	public OnUpdataListener mOnUpdataListener = null;

	/**
	 * Set once a PPS arrives after an SPS; the codec is built on the next unit after that, and
	 * destroy clears it.
	 */
	private boolean mStartDec = false;  //SPS,PPS标志
	private boolean mIsTextureSizeChange = false;  //分辨率变化标志

	/**
	 * Kept across destroy, so after a restart a PPS alone is enough to set mStartDec again.
	 */
	private byte[] mSPS = null;   //存储SPS数据
	private byte[] mPPS = null;   //存储PPS数据

	/**
	 * Used to build the decoder's input format, then replaced by the size the decoder reports in
	 * INFO_OUTPUT_FORMAT_CHANGED, which the getters return.
	 */
	private int mWidth = 1920;   //编码器分辨率 也是解码器分辨率
	private int mHeight = 960;   //编码器分辨率 也是解码器分辨率

	public Decoder(Surface sfc) {
		// Only stores the Surface; no codec exists until an SPS and a PPS have been seen.
		InitDecoder(sfc);
	}

	/**
	 * 注册分辨率变化 更新画面监听
	 * @param listener
	 */
	public void RegisterListener(OnUpdataListener listener) {
		mOnUpdataListener = listener;
	}

	/**
	 * 画面分辨率变化 更新画面监听
	 */
	public interface OnUpdataListener {
		void onUpdata();
	}

	/**  获取视频宽 */
	public int GetVideoWidth() {
		return mWidth;
	}

	/**  获取视频高  */
	public int GetVideoHeight() {
		return mHeight;
	}

	/**  初始化解码器  */
	public int InitDecoder(Surface srfc) {
		SetSurface(srfc);
		return SUCCESS;
	}

	/** 解码过程  */
	public int OnVideoData(byte[] buffer, int length) {
		return DecodeFrame(buffer, length);
	}

	/** 传递surface  */
	private void SetSurface(Surface srfc) {
		mSurface = srfc;
	}
	
	/** 初始化MediaCodec 传递surface  */
	private void VideoDecodeStart() {
		Log.i(TAG, "videoDecodeStart");

		// DecodeFrame calls this only while mMediaCodec is null, so the guard makes any other call
		// a no-op.
		if (mMediaCodec == null) {
			try{
				mMediaCodec = MediaCodec.createDecoderByType("video/avc");
			} catch(Exception e){
				Log.e(TAG, "createDecoderByType failed : " + e.toString());
			}
			
			//创建格式
			MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc", mWidth, mHeight);
			// Both arrays are non-null here because mStartDec is set only after mPPS, and a PPS is
			// accepted only once mSPS exists.
			mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(mSPS));   //SPS
			mediaFormat.setByteBuffer("csd-1", ByteBuffer.wrap(mPPS));   //PPS

			// Read back only for the log; they equal mWidth and mHeight.
			int w = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
			int h = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
			Log.e(TAG, "VideoDecodeStart: width = " + w +", height = " + h);

			//使用解码器配置MediaFormat 和 Surface
			mMediaCodec.configure(mediaFormat, mSurface, null, 0);

			// 开始解码 等待数据传入
			mMediaCodec.start();
			Log.i(TAG, "-----videoDecodeStart end");
		}
	}

	/** 解码一帧数据 */
	private int DecodeFrame(byte[] buffer, int length) {
		int res = SUCCESS;
		/* 根据第5个字节判断SPS,PPS */
		if (mMediaCodec == null) {
			// Index 4 is read below; after the four-byte start code 00 00 00 01 it is the NAL
			// header byte.
			if (length < 5) {  //确保字节个数
				Log.e(TAG, "length < 5");
				return INSUFFICIENT_DATA;
			}
			if (!mStartDec) {  //等待SPS,PPS传入
				Log.d(TAG, "mStartDec = false-----");
				// The low five bits are the NAL unit type: header byte 0x67 gives 0x67 & 0x1f = 7
				// (SPS), 0x68 gives 8 (PPS). A later SPS replaces the earlier one.
				if ((buffer[4]&0x1f) == 0x7) {  //判断SPS, 根据第5个字节判断
					Log.d(TAG, "sps");
					// Only the first length bytes are kept, as a copy, and later wrapped as csd-0.
					mSPS = Arrays.copyOf(buffer, length);
					return SET_SPS_OR_PPS;
				} else if (mSPS != null && (buffer[4]&0x1f) == 0x8) {  //判断PPS, 搜集SPS数据之后才开始搜索PPS数据
					Log.d(TAG, "pps");
					mPPS = Arrays.copyOf(buffer, length);
					mStartDec = true;
					return SET_SPS_OR_PPS;
				}
			} else {
				//已有SPS PPS  初始化解码器
				VideoDecodeStart();
			}
		}

		// Also reached when a unit before the headers is neither SPS nor PPS.
		if (mMediaCodec == null) {
			Log.e(TAG, "null == mMediaCodec");
			return VALUE_NULL;
		}
		else {
			ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();  //获取输入队列
			// Get input buffer index
			int inputBufferId = mMediaCodec.dequeueInputBuffer(0);      //获取可用的输入队列下标索引
			if (inputBufferId < 0) {
				// No input buffer free: this frame is dropped, which the result says.
				res = FAIL;
			} else {
				ByteBuffer byteBuffer = inputBuffers[inputBufferId];
				byteBuffer.clear();
				byteBuffer.put(buffer, 0, length); //数据传入  buffer
				// Every unit is queued with presentation time 0 and no flags; it must fit in the
				// input buffer or put throws BufferOverflowException.
				mMediaCodec.queueInputBuffer(inputBufferId, 0, length, 0, 0); //通知MediaCodec解码 从0开始对byteBuffer指定长度进行解码
			}

			MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
			//获取解码后Buffer输出
			int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, 0);

	    	switch (outputBufferIndex) { 
				case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:   //解码器本地数组_array 需同步
					Log.i(TAG, "INFO_OUTPUT_BUFFERS_CHANGED");
					break;
				case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:  //分辨率发生变化
					MediaFormat mediaFormat = mMediaCodec.getOutputFormat();
					int width = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
					int height = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
					mWidth = width;
					mHeight = height;
					mIsTextureSizeChange = true;
					Log.e(TAG, "INFO_OUTPUT_FORMAT_CHANGED width=" + width + " height=" + height);
					break;
				case MediaCodec.INFO_TRY_AGAIN_LATER:   //超时
				default:
					//将解码后的数据传递给Surface 显示图像
					if(MediaCodec.INFO_TRY_AGAIN_LATER != outputBufferIndex) {
						if (outputBufferIndex < 0) {
							Log.e(TAG, "outputBufferIndex < 0");
						} else if (outputBufferIndex >= 0) {
							boolean doRender = true;
							//是否将Buffer转换为Surface
							mMediaCodec.releaseOutputBuffer(outputBufferIndex, doRender);
							// The listener fires after each rendered frame, not on the size change
							// above.
							if (mOnUpdataListener != null) {
								mOnUpdataListener.onUpdata();
							}
						}
					}
					break;
			}
		}
		// res stays SUCCESS even when no output was ready; only a missing free input buffer gives
		// FAIL.
		return res;
	}
	
	/** 停止解码  */
	public void destroy() {
		Log.i(TAG, "Destroy");
		// Nulling the field after stop and release sends the next call back through header
		// collection.
		if(mMediaCodec != null) {
			mMediaCodec.stop();
			mMediaCodec.release();
			mMediaCodec = null;
		}
		mStartDec = false;
	}
}
