/*
 * Stand-in for the native library NativeFrequencyConverter
 * (com.cyveria.freshtalk.test.NativeFrequencyConverter). The target frequency of the original is
 * not known: Convert reads the source WAV through Java Sound and writes its samples unchanged, at
 * their own rate, to the destination WAV (stubs/java/com/cyveria/stubs/FrequencyConverter.java).
 * It returns 0 on success, 1 when the source can't be read or the destination written.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_cyveria_freshtalk_test_NativeFrequencyConverter_Convert(JNIEnv *env, jobject self, jbyteArray src, jbyteArray dst)
{
	jclass cls = (*env)->FindClass(env, "com/cyveria/stubs/FrequencyConverter");
	if (cls == NULL)
		return 1;
	jmethodID m = (*env)->GetStaticMethodID(env, cls, "convert", "([B[B)I");
	return m == NULL ? 1 : (*env)->CallStaticIntMethod(env, cls, m, src, dst);
}
