/*
 * libpirtmp: the native side of com.pi.stream.Rtmp on Debian's librtmp. Connects and publishes,
 * sends onMetaData, the AVC and AAC sequence headers and the encoded frames as FLV video and
 * audio tags, and reports its status codes through the static Rtmp.reportError(int).
 * Every entry is called on a Java thread (the muxer's), so the callback uses the caller's env
 * and the global class ref taken in JNI_OnLoad.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <librtmp/rtmp.h>
#include <librtmp/log.h>

#define ST_CONNECTING 1
#define ST_CONNECTED 2
#define ST_STREAM_CREATED 3
#define ST_PUBLISHING 4
#define ST_CLOSED 5
#define ST_CANNOT_CONNECT (-4)
#define ST_BROKEN (-2)

typedef struct {
	RTMP *r;
	char *url; /* librtmp keeps pointers into it */
	int broken;
	int aacHeaderSent;
	uint8_t asc[2]; /* AudioSpecificConfig from initialize's audio settings (AAC LC) */
} Conn;

static jclass rtmpClass;
static jmethodID reportId;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
	JNIEnv *env;
	if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK)
		return JNI_ERR;
	jclass c = (*env)->FindClass(env, "com/pi/stream/Rtmp");
	if (c == NULL)
		return JNI_ERR;
	rtmpClass = (*env)->NewGlobalRef(env, c);
	reportId = (*env)->GetStaticMethodID(env, c, "reportError", "(I)V");
	RTMP_LogSetLevel(RTMP_LOGWARNING);
	return JNI_VERSION_1_6;
}

static void report(JNIEnv *env, int code) {
	(*env)->CallStaticVoidMethod(env, rtmpClass, reportId, code);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
}

static void freeConn(Conn *c) {
	RTMP_Close(c->r);
	RTMP_Free(c->r);
	free(c->url);
	free(c);
}

/* Sends one message of the given type; a failed send reports -2 once. */
static void sendMsg(JNIEnv *env, Conn *c, int type, const uint8_t *body, uint32_t size, jlong pts) {
	RTMPPacket p;
	if (c->broken || !RTMPPacket_Alloc(&p, size))
		return;
	memcpy(p.m_body, body, size);
	p.m_nBodySize = size;
	p.m_packetType = type;
	p.m_nChannel = 0x04;
	p.m_headerType = RTMP_PACKET_SIZE_LARGE;
	p.m_nTimeStamp = (uint32_t) pts;
	p.m_hasAbsTimestamp = 0;
	p.m_nInfoField2 = c->r->m_stream_id;
	if (!RTMP_SendPacket(c->r, &p, 0)) {
		c->broken = 1;
		report(env, ST_BROKEN);
	}
	RTMPPacket_Free(&p);
}

static char *num(char *p, char *end, const char *name, double v) {
	AVal n = { (char *) name, (int) strlen(name) };
	return AMF_EncodeNamedNumber(p, end, &n, v);
}

static void sendMetaData(JNIEnv *env, Conn *c, const jint *v, const jint *a) {
	char buf[512], *end = buf + sizeof(buf), *p = buf;
	AVal set = AVC("@setDataFrame"), meta = AVC("onMetaData");
	p = AMF_EncodeString(p, end, &set);
	p = AMF_EncodeString(p, end, &meta);
	*p++ = AMF_OBJECT;
	p = num(p, end, "width", v[0]);
	p = num(p, end, "height", v[1]);
	p = num(p, end, "framerate", v[2]);
	p = num(p, end, "videodatarate", v[3] / 1000.0);
	p = num(p, end, "videocodecid", 7);
	p = num(p, end, "audiosamplerate", a[0]);
	p = num(p, end, "audiodatarate", a[1] / 1000.0);
	p = num(p, end, "audiosamplesize", a[2]);
	p = num(p, end, "audiochannels", a[3]);
	p = num(p, end, "audiocodecid", 10);
	*p++ = 0; *p++ = 0; *p++ = AMF_OBJECT_END;
	sendMsg(env, c, RTMP_PACKET_TYPE_INFO, (uint8_t *) buf, p - buf, 0);
}

JNIEXPORT jlong JNICALL Java_com_pi_stream_Rtmp_open(JNIEnv *env, jclass cls, jstring url,
		jint timeout, jintArray video, jintArray audio) {
	Conn *c = calloc(1, sizeof(Conn));
	const char *u = (*env)->GetStringUTFChars(env, url, NULL);
	c->url = strdup(u);
	(*env)->ReleaseStringUTFChars(env, url, u);
	c->r = RTMP_Alloc();
	RTMP_Init(c->r);
	report(env, ST_CONNECTING);
	if (!RTMP_SetupURL(c->r, c->url)) {
		report(env, ST_CANNOT_CONNECT);
		freeConn(c);
		return 0;
	}
	c->r->Link.timeout = timeout;
	RTMP_EnableWrite(c->r);
	if (!RTMP_Connect(c->r, NULL)) {
		report(env, ST_CANNOT_CONNECT);
		freeConn(c);
		return 0;
	}
	report(env, ST_CONNECTED);
	int published = RTMP_ConnectStream(c->r, 0);
	if (c->r->m_stream_id > 0)
		report(env, ST_STREAM_CREATED);
	if (!published) {
		report(env, ST_CANNOT_CONNECT);
		freeConn(c);
		return 0;
	}
	report(env, ST_PUBLISHING);
	jint v[4], a[5];
	(*env)->GetIntArrayRegion(env, video, 0, 4, v);
	(*env)->GetIntArrayRegion(env, audio, 0, 5, a);
	sendMetaData(env, c, v, a);
	static const int rates[] = { 96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350 };
	int f = 0;
	while (f < 12 && rates[f] != a[0])
		f++;
	c->asc[0] = 2 << 3 | f >> 1;
	c->asc[1] = (f & 1) << 7 | a[3] << 3;
	return (jlong) (intptr_t) c;
}

/* Start code length (3 or 4) at i, or 0. */
static int startCode(const uint8_t *d, int i, int n) {
	if (i + 3 <= n && d[i] == 0 && d[i + 1] == 0 && d[i + 2] == 1)
		return 3;
	if (i + 4 <= n && d[i] == 0 && d[i + 1] == 0 && d[i + 2] == 0 && d[i + 3] == 1)
		return 4;
	return 0;
}

JNIEXPORT void JNICALL Java_com_pi_stream_Rtmp_sendAvcHeader(JNIEnv *env, jclass cls, jlong h,
		jbyteArray data, jint ppsOffset, jlong pts) {
	Conn *c = (Conn *) (intptr_t) h;
	int n = (*env)->GetArrayLength(env, data);
	uint8_t *d = malloc(n), *b = malloc(n + 16), *p = b;
	(*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *) d);
	const uint8_t *sps = d + startCode(d, 0, n), *pps = d + ppsOffset + startCode(d, ppsOffset, n);
	int spsLen = d + ppsOffset - sps, ppsLen = d + n - pps;
	/* FLV video tag: key frame, AVC, sequence header, then the AVCDecoderConfigurationRecord. */
	*p++ = 0x17; *p++ = 0; *p++ = 0; *p++ = 0; *p++ = 0;
	*p++ = 1; *p++ = sps[1]; *p++ = sps[2]; *p++ = sps[3]; *p++ = 0xff;
	*p++ = 0xe1; *p++ = spsLen >> 8; *p++ = spsLen;
	memcpy(p, sps, spsLen); p += spsLen;
	*p++ = 1; *p++ = ppsLen >> 8; *p++ = ppsLen;
	memcpy(p, pps, ppsLen); p += ppsLen;
	sendMsg(env, c, RTMP_PACKET_TYPE_VIDEO, b, p - b, pts);
	free(b);
	free(d);
}

JNIEXPORT void JNICALL Java_com_pi_stream_Rtmp_sendVideo(JNIEnv *env, jclass cls, jlong h,
		jbyteArray data, jint offset, jint size, jlong pts) {
	Conn *c = (Conn *) (intptr_t) h;
	uint8_t *d = malloc(size), *b = malloc(size + size / 3 + 9), *p = b + 5;
	(*env)->GetByteArrayRegion(env, data, offset, size, (jbyte *) d);
	if ((*env)->ExceptionCheck(env)) {
		free(b);
		free(d);
		return;
	}
	/* Annex B to AVCC: each NAL unit gets a 4-byte length instead of its start code. */
	int key = 0, i = 0;
	while (i < size) {
		int sc = startCode(d, i, size), s = i + sc, e = s;
		if (sc == 0) {
			i++;
			continue;
		}
		while (e < size && !startCode(d, e, size))
			e++;
		int len = e - s;
		if (len > 0 && (d[s] & 0x1f) == 5)
			key = 1;
		*p++ = len >> 24; *p++ = len >> 16; *p++ = len >> 8; *p++ = len;
		memcpy(p, d + s, len); p += len;
		i = e;
	}
	b[0] = key ? 0x17 : 0x27; b[1] = 1; b[2] = 0; b[3] = 0; b[4] = 0;
	if (p > b + 5)
		sendMsg(env, c, RTMP_PACKET_TYPE_VIDEO, b, p - b, pts);
	free(b);
	free(d);
}

JNIEXPORT void JNICALL Java_com_pi_stream_Rtmp_sendAudio(JNIEnv *env, jclass cls, jlong h,
		jbyteArray data, jint size, jlong pts, jboolean header) {
	Conn *c = (Conn *) (intptr_t) h;
	/* An AAC frame needs a sequence header before it; when the encoder gave no config, the one
	 * made from initialize's settings goes first. */
	if (!header && !c->aacHeaderSent) {
		uint8_t hb[4] = { 0xaf, 0, c->asc[0], c->asc[1] };
		sendMsg(env, c, RTMP_PACKET_TYPE_AUDIO, hb, 4, pts);
	}
	c->aacHeaderSent = 1;
	uint8_t *b = malloc(size + 2);
	/* FLV audio tag: AAC (always 44 kHz, 16 bit, stereo in the tag byte), then the packet type:
	 * 0 the AudioSpecificConfig, 1 a raw frame. */
	b[0] = 0xaf;
	b[1] = header ? 0 : 1;
	(*env)->GetByteArrayRegion(env, data, 0, size, (jbyte *) b + 2);
	if (!(*env)->ExceptionCheck(env))
		sendMsg(env, c, RTMP_PACKET_TYPE_AUDIO, b, size + 2, pts);
	free(b);
}

JNIEXPORT void JNICALL Java_com_pi_stream_Rtmp_close(JNIEnv *env, jclass cls, jlong h) {
	freeConn((Conn *) (intptr_t) h);
	report(env, ST_CLOSED);
}
