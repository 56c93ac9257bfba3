/*
 * Stand-in for the native renderer of com.pi.encode.EncodeRenderTexture (libEncodeRenderTexture),
 * which draws the engine's texture into the video encoder's input surface. It keeps the texture
 * id and the surface it is given (the surface as a global ref, dropped when replaced or in
 * release) and draws nothing.
 */
#include <jni.h>
#include <pthread.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jint texture;
static jobject surface;

static void keep_surface(JNIEnv *env, jobject s)
{
	pthread_mutex_lock(&lock);
	if (surface != NULL)
		(*env)->DeleteGlobalRef(env, surface);
	surface = s != NULL ? (*env)->NewGlobalRef(env, s) : NULL;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_pi_encode_EncodeRenderTexture_init(JNIEnv *env, jclass cls)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_pi_encode_EncodeRenderTexture_release(JNIEnv *env, jclass cls)
{
	keep_surface(env, NULL);
	texture = 0;
	return 0;
}

/* The real renderer draws the kept texture into the kept surface here. */
JNIEXPORT void JNICALL Java_com_pi_encode_EncodeRenderTexture_drawFrame(JNIEnv *env, jclass cls, jlong nss)
{
}

JNIEXPORT void JNICALL Java_com_pi_encode_EncodeRenderTexture_setUnityTexture(JNIEnv *env, jclass cls, jint id)
{
	texture = id;
}

JNIEXPORT void JNICALL Java_com_pi_encode_EncodeRenderTexture_setEncodeInputSurface(JNIEnv *env, jclass cls, jobject s)
{
	keep_surface(env, s);
}
