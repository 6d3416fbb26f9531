/*
 * Stand-in for the native measuring engine MeasuringSWin_64 that NativeLib loads on 64-bit
 * systems. Each native of com.cyveria.websingingtutor.lib.NativeLib is forwarded to a static
 * method of the Java class com.cyveria.stubs.MeasuringEngine (stubs/java), which does the work.
 * The stand-in device has no audio output, so the volume, instrument and preview calls are
 * accepted and do nothing.
 */
#include <jni.h>

#define FN(type, name) JNIEXPORT type JNICALL Java_com_cyveria_websingingtutor_lib_NativeLib_##name
#define M(name, sig) (*env)->GetStaticMethodID(env, engine, name, sig)

static jclass engine;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	JNIEnv *env;
	jclass c;
	if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK)
		return JNI_ERR;
	c = (*env)->FindClass(env, "com/cyveria/stubs/MeasuringEngine");
	if (c == NULL)
		return JNI_ERR;
	engine = (*env)->NewGlobalRef(env, c);
	return JNI_VERSION_1_6;
}

/* Reports the end of an encoding to NativeLib's callback inside the Start call, so that
 * NativeThread.encodeVoiceData sees it before it waits: 100 when the file is written, else the
 * negative error. */
static jint encoded(JNIEnv *env, jobject lib, jint error, const char *callback)
{
	jmethodID progress;
	if ((*env)->ExceptionCheck(env))
		return -1;
	progress = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, lib), callback, "(II)V");
	(*env)->CallVoidMethod(env, lib, progress, error == 0 ? 100 : 0, error);
	return error;
}

FN(jint, GetVersion)(JNIEnv *env, jobject lib)
{
	return 1;
}

FN(jboolean, NewMeasuringObject)(JNIEnv *env, jobject lib)
{
	return (*env)->CallStaticBooleanMethod(env, engine, M("newMeasuringObject", "()Z"));
}

FN(jboolean, DeleteMeasuringObject)(JNIEnv *env, jobject lib)
{
	(*env)->CallStaticVoidMethod(env, engine, M("stop", "()V"));
	return JNI_TRUE;
}

FN(jint, GetNumberOfAudioDevices)(JNIEnv *env, jobject lib, jboolean capture, jintArray count)
{
	return (*env)->CallStaticIntMethod(env, engine, M("getNumberOfAudioDevices", "(Z[I)I"), capture, count);
}

FN(jint, GetAudioDeviceData)(JNIEnv *env, jobject lib, jboolean capture, jint index, jbyteArray name,
		jbyteArray id, jbooleanArray isDefault)
{
	return (*env)->CallStaticIntMethod(env, engine, M("getAudioDeviceData", "(ZI[B[B[Z)I"), capture, index, name,
			id, isDefault);
}

FN(jint, UseAudioDevice)(JNIEnv *env, jobject lib, jboolean capture, jbyteArray id)
{
	return (*env)->CallStaticIntMethod(env, engine, M("useAudioDevice", "(Z[B)I"), capture, id);
}

/* The stand-in has no device of that name: an empty id. */
FN(jint, GetDisneyAudioDeviceId)(JNIEnv *env, jobject lib, jbyteArray data)
{
	jbyte zero = 0;
	(*env)->SetByteArrayRegion(env, data, 0, 1, &zero);
	return 0;
}

FN(jboolean, OpenMidiSong)(JNIEnv *env, jobject lib, jbyteArray xmlPath, jbyteArray midiPath, jbyteArray voicePath,
		jbyteArray samplePath)
{
	return (*env)->CallStaticBooleanMethod(env, engine, M("openMidiSong", "([B[B)Z"), xmlPath, midiPath);
}

FN(jdouble, GetAccompTotalTime)(JNIEnv *env, jobject lib)
{
	return (*env)->CallStaticDoubleMethod(env, engine, M("getAccompTotalTime", "()D"));
}

FN(jboolean, Play)(JNIEnv *env, jobject lib, jint melodyTransp, jint accompTransp, jint tempo, jboolean metronom,
		jboolean accomp, jboolean melody, jdouble startTime, jdouble endTime)
{
	return (*env)->CallStaticBooleanMethod(env, engine, M("play", "(IDD)Z"), tempo, startTime, endTime);
}

FN(jboolean, PlaySample)(JNIEnv *env, jobject lib, jint melodyTransp, jint accompTransp, jint tempo,
		jint sampleTempo, jboolean metronom, jboolean accomp, jboolean melody, jdouble startTime, jdouble endTime)
{
	return (*env)->CallStaticBooleanMethod(env, engine, M("play", "(IDD)Z"), tempo, startTime, endTime);
}

FN(jboolean, Record__)(JNIEnv *env, jobject lib)
{
	return (*env)->CallStaticBooleanMethod(env, engine, M("recordMicLevel", "()Z"));
}

FN(jboolean, Record__IIIZZZZ)(JNIEnv *env, jobject lib, jint melodyTransp, jint accompTransp, jint tempo,
		jboolean metronom, jboolean accomp, jboolean melody, jboolean playIntroTicks)
{
	return (*env)->CallStaticBooleanMethod(env, engine, M("record", "(IZ)Z"), tempo, playIntroTicks);
}

FN(jboolean, RecordDVR)(JNIEnv *env, jobject lib)
{
	return (*env)->CallStaticBooleanMethod(env, engine, M("recordDVR", "()Z"));
}

FN(void, Stop)(JNIEnv *env, jobject lib)
{
	(*env)->CallStaticVoidMethod(env, engine, M("stop", "()V"));
}

FN(jint, Pause)(JNIEnv *env, jobject lib)
{
	return (*env)->CallStaticIntMethod(env, engine, M("pause", "()I"));
}

FN(void, Clear)(JNIEnv *env, jobject lib)
{
	(*env)->CallStaticVoidMethod(env, engine, M("clear", "()V"));
}

FN(jint, IsStopped)(JNIEnv *env, jobject lib)
{
	return (*env)->CallStaticIntMethod(env, engine, M("isStopped", "()I"));
}

FN(jint, getTimePlaying)(JNIEnv *env, jobject lib, jdoubleArray times)
{
	return (*env)->CallStaticIntMethod(env, engine, M("getTimePlaying", "([D)I"), times);
}

FN(jint, GetData)(JNIEnv *env, jobject lib, jdoubleArray buffer, jint size)
{
	return (*env)->CallStaticIntMethod(env, engine, M("getData", "([DI)I"), buffer, size);
}

FN(jint, GetLevel)(JNIEnv *env, jobject lib)
{
	return (*env)->CallStaticIntMethod(env, engine, M("getLevel", "()I"));
}

FN(void, SetVolume)(JNIEnv *env, jobject lib, jint type, jfloat volume)
{
}

FN(void, SetInstrument)(JNIEnv *env, jobject lib, jint instrumentCode)
{
}

FN(void, PlayPreview)(JNIEnv *env, jobject lib)
{
}

FN(jint, StartEncodingOgg)(JNIEnv *env, jobject lib, jbyteArray target)
{
	return encoded(env, lib, (*env)->CallStaticIntMethod(env, engine, M("encode", "([B)I"), target),
			"EncodingProgress");
}

FN(jint, StartEncoding)(JNIEnv *env, jobject lib, jbyteArray target, jint bitrate)
{
	return encoded(env, lib, (*env)->CallStaticIntMethod(env, engine, M("encode", "([B)I"), target),
			"EncodingProgress");
}

FN(jint, StartEncodingVoiceWithAccomp)(JNIEnv *env, jobject lib, jbyteArray target, jint bitrate, jint tempo,
		jint accompTransp)
{
	return encoded(env, lib, (*env)->CallStaticIntMethod(env, engine, M("encode", "([B)I"), target),
			"EncodingVoiceAndMp3Progress");
}

FN(jint, GetCodedData)(JNIEnv *env, jobject lib, jbyteArray buffer)
{
	return (*env)->CallStaticIntMethod(env, engine, M("getCodedData", "([B)I"), buffer);
}

FN(jstring, GetRecordedVoiceFileName)(JNIEnv *env, jobject lib)
{
	return (*env)->CallStaticObjectMethod(env, engine, M("getRecordedVoiceFileName", "()Ljava/lang/String;"));
}
