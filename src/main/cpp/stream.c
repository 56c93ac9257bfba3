/*
 * Live stream of the Wi-Fi camera: the native startStream/stopStream of one Java class.
 *
 * One source built once per class (build/prepare.sh passes its slash-form name as STREAM_CLASS).
 * startStream opens the camera's RTSP stream over TCP with libavformat; a reader thread hands
 * every H.264 NAL unit, behind a 4-byte start code, to the class's static onRawFrame(byte[], int):
 * first the SPS and PPS of the stream's extradata, then the units of each packet.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <libavformat/avformat.h>
#include <libavutil/time.h>

#define NAME_(x) #x
#define NAME(x) NAME_(x)

/* A dead address fails after this long. */
#define OPEN_TIMEOUT_US 4000000

static const uint8_t start_code[4] = {0, 0, 0, 1};

static JavaVM *vm;
static jclass stream_class;
static jmethodID on_raw_frame;

static AVFormatContext *input;
static int video;
static int length_size; /* bytes of each NAL length prefix (avcC); 0 for Annex B */
static pthread_t reader;
static int reading;
static volatile int stopping;
static int64_t deadline;

static int interrupted(void *opaque)
{
	return stopping || (deadline && av_gettime_relative() > deadline);
}

static void send_nal(JNIEnv *env, const uint8_t *nal, int size)
{
	if (size <= 0)
		return;
	jbyteArray frame = (*env)->NewByteArray(env, size + 4);
	if (frame == NULL) {
		(*env)->ExceptionClear(env);
		return;
	}
	(*env)->SetByteArrayRegion(env, frame, 0, 4, (const jbyte *)start_code);
	(*env)->SetByteArrayRegion(env, frame, 4, size, (const jbyte *)nal);
	(*env)->CallStaticIntMethod(env, stream_class, on_raw_frame, frame, size + 4);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
	(*env)->DeleteLocalRef(env, frame);
}

/* Annex B: units begin after each 00 00 01 (a fourth leading zero belongs to the start code). */
static void send_annexb(JNIEnv *env, const uint8_t *p, int size)
{
	int begin = -1;
	for (int i = 0; i + 2 < size; i++) {
		if (p[i] == 0 && p[i + 1] == 0 && p[i + 2] == 1) {
			if (begin >= 0) {
				int end = i;
				while (end > begin && p[end - 1] == 0)
					end--;
				send_nal(env, p + begin, end - begin);
			}
			begin = i + 3;
			i += 2;
		}
	}
	if (begin >= 0)
		send_nal(env, p + begin, size - begin);
	else
		send_nal(env, p, size);
}

/* AVCC: each unit behind a big-endian length of length_size bytes. */
static void send_avcc(JNIEnv *env, const uint8_t *p, int size)
{
	while (size >= length_size) {
		int len = 0;
		for (int i = 0; i < length_size; i++)
			len = (len << 8) | p[i];
		p += length_size;
		size -= length_size;
		if (len > size)
			break;
		send_nal(env, p, len);
		p += len;
		size -= len;
	}
}

/* The SPS and PPS of the extradata, either an avcC record or Annex B units. */
static void send_extradata(JNIEnv *env, const uint8_t *p, int size)
{
	if (size < 7 || p[0] != 1) {
		send_annexb(env, p, size);
		return;
	}
	length_size = (p[4] & 3) + 1;
	int pos = 5;
	for (int set = 0; set < 2 && pos < size; set++) {
		int count = set == 0 ? p[pos] & 0x1f : p[pos];
		pos++;
		for (int i = 0; i < count && pos + 2 <= size; i++) {
			int len = (p[pos] << 8) | p[pos + 1];
			pos += 2;
			if (pos + len > size)
				return;
			send_nal(env, p + pos, len);
			pos += len;
		}
	}
}

static void *read_stream(void *arg)
{
	JNIEnv *env;
	if ((*vm)->AttachCurrentThread(vm, (void **)&env, NULL) != JNI_OK)
		return NULL;
	AVCodecParameters *par = input->streams[video]->codecpar;
	if (par->extradata_size > 0)
		send_extradata(env, par->extradata, par->extradata_size);

	AVPacket *packet = av_packet_alloc();
	while (!stopping && av_read_frame(input, packet) >= 0) {
		if (packet->stream_index == video) {
			if (length_size)
				send_avcc(env, packet->data, packet->size);
			else
				send_annexb(env, packet->data, packet->size);
		}
		av_packet_unref(packet);
	}
	av_packet_free(&packet);
	(*vm)->DetachCurrentThread(vm);
	return NULL;
}

static jint stop_stream(JNIEnv *env, jobject thiz)
{
	if (input == NULL)
		return -1;
	stopping = 1;
	if (reading)
		pthread_join(reader, NULL);
	reading = 0;
	avformat_close_input(&input);
	return 0;
}

/*
 * 0 once the stream plays; -1 it cannot be opened, -2 it has no H.264 video, -3 no thread.
 * Every caller passes codec 0, H.264, the only codec the camera sends.
 */
static jint start_stream(JNIEnv *env, jobject thiz, jstring url, jint codec)
{
	stop_stream(env, thiz);
	const char *address = (*env)->GetStringUTFChars(env, url, NULL);
	AVDictionary *options = NULL;
	av_dict_set(&options, "rtsp_transport", "tcp", 0);
	av_dict_set_int(&options, "timeout", OPEN_TIMEOUT_US, 0);
	input = avformat_alloc_context();
	input->interrupt_callback.callback = interrupted;
	stopping = 0;
	deadline = av_gettime_relative() + OPEN_TIMEOUT_US;
	int res = avformat_open_input(&input, address, NULL, &options);
	deadline = 0;
	av_dict_free(&options);
	if (res < 0) {
		fprintf(stderr, "startStream: cannot open %s: %s\n", address, av_err2str(res));
		(*env)->ReleaseStringUTFChars(env, url, address);
		return -1;
	}
	(*env)->ReleaseStringUTFChars(env, url, address);

	video = av_find_best_stream(input, AVMEDIA_TYPE_VIDEO, -1, -1, NULL, 0);
	if (video < 0 || input->streams[video]->codecpar->codec_id != AV_CODEC_ID_H264) {
		avformat_close_input(&input);
		return -2;
	}
	length_size = 0;
	if (pthread_create(&reader, NULL, read_stream, NULL) != 0) {
		avformat_close_input(&input);
		return -3;
	}
	reading = 1;
	return 0;
}

static const JNINativeMethod methods[] = {
	{"startStream", "(Ljava/lang/String;I)I", (void *)start_stream},
	{"stopStream", "()I", (void *)stop_stream},
};

JNIEXPORT jint JNI_OnLoad(JavaVM *jvm, void *reserved)
{
	JNIEnv *env;
	vm = jvm;
	if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK)
		return JNI_ERR;
	jclass cls = (*env)->FindClass(env, NAME(STREAM_CLASS));
	if (cls == NULL)
		return JNI_ERR;
	if ((*env)->RegisterNatives(env, cls, methods, 2) != 0)
		return JNI_ERR;
	on_raw_frame = (*env)->GetStaticMethodID(env, cls, "onRawFrame", "([BI)I");
	if (on_raw_frame == NULL)
		return JNI_ERR;
	stream_class = (*env)->NewGlobalRef(env, cls);
	avformat_network_init();
	return JNI_VERSION_1_6;
}
