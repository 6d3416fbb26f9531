/*
 * Stand-in for the native library Ogg2Wav (com.cyveria.NativeVorbis.NativeVorbis): Convert and
 * GetProgress hand on to stubs/java/com/cyveria/stubs/Ogg2Wav.java, which decodes the Ogg Vorbis
 * file with the Java Sound provider vorbisspi and writes a WAV file.
 */
#include <jni.h>

static jclass stub(JNIEnv *env)
{
	return (*env)->FindClass(env, "com/cyveria/stubs/Ogg2Wav");
}

JNIEXPORT jboolean JNICALL Java_com_cyveria_NativeVorbis_NativeVorbis_Convert(JNIEnv *env, jobject self, jbyteArray in, jbyteArray out)
{
	jclass cls = stub(env);
	if (cls == NULL)
		return JNI_FALSE;
	jmethodID m = (*env)->GetStaticMethodID(env, cls, "convert", "([B[B)Z");
	return m == NULL ? JNI_FALSE : (*env)->CallStaticBooleanMethod(env, cls, m, in, out);
}

JNIEXPORT jint JNICALL Java_com_cyveria_NativeVorbis_NativeVorbis_GetProgress(JNIEnv *env, jobject self)
{
	jclass cls = stub(env);
	if (cls == NULL)
		return 0;
	jmethodID m = (*env)->GetStaticMethodID(env, cls, "getProgress", "()I");
	return m == NULL ? 0 : (*env)->CallStaticIntMethod(env, cls, m);
}
