/*
 * Stand-in for the native video renderer library NativeVideoPlayer: the natives of
 * com.cyveria.video.NativeVideoWrapper and com.cyveria.video.WinVideoPlayerComponent.
 * Each one hands on to the static method of the same name in
 * stubs/java/com/cyveria/stubs/NativeVideoPlayer.java, with the calling object first.
 */
#include <jni.h>
#include <stdarg.h>

static jint forward(JNIEnv *env, const char *name, const char *sig, ...)
{
	jclass cls = (*env)->FindClass(env, "com/cyveria/stubs/NativeVideoPlayer");
	if (cls == NULL)
		return -1;
	jmethodID m = (*env)->GetStaticMethodID(env, cls, name, sig);
	if (m == NULL)
		return -1;
	va_list args;
	va_start(args, sig);
	jint r = (*env)->CallStaticIntMethodV(env, cls, m, args);
	va_end(args);
	return r;
}

#define WRAPPER(f) Java_com_cyveria_video_NativeVideoWrapper_##f
#define COMPONENT(f) Java_com_cyveria_video_WinVideoPlayerComponent_##f
#define W "Ljava/lang/Object;"
#define C "Lcom/cyveria/video/WinVideoPlayerComponent;"

/* The natives that take no argument but the calling object. */
#define NO_ARGUMENT(prefix, f, owner) \
	JNIEXPORT jint JNICALL prefix(f)(JNIEnv *env, jobject self) \
	{ \
		return forward(env, #f, "(" owner ")I", self); \
	}

NO_ARGUMENT(WRAPPER, closeFile, W)
NO_ARGUMENT(WRAPPER, play, W)
NO_ARGUMENT(WRAPPER, stop, W)
NO_ARGUMENT(WRAPPER, pause, W)
NO_ARGUMENT(COMPONENT, initLibrary, C)
NO_ARGUMENT(COMPONENT, releaseLibrary, C)

JNIEXPORT jint JNICALL WRAPPER(openFile)(JNIEnv *env, jobject self, jbyteArray path)
{
	return forward(env, "openFile", "(" W "[B)I", self, path);
}

JNIEXPORT jint JNICALL WRAPPER(SetCurrentTime)(JNIEnv *env, jobject self, jdouble time)
{
	return forward(env, "SetCurrentTime", "(" W "D)I", self, time);
}

JNIEXPORT jint JNICALL WRAPPER(UseAudioDevice)(JNIEnv *env, jobject self, jbyteArray descriptor)
{
	return forward(env, "UseAudioDevice", "(" W "[B)I", self, descriptor);
}

JNIEXPORT jint JNICALL COMPONENT(setCanvasSize)(JNIEnv *env, jobject self, jint width, jint height)
{
	return forward(env, "setCanvasSize", "(" C "II)I", self, width, height);
}
