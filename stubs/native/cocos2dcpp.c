/*
 * Stand-in for the engine and game native library libcocos2dcpp (the C++ game is not rebuilt
 * here): the one JNI entry that the Java layer calls. It prints each event on stderr.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_gardetec_DiauraCard_DiauraCard_onSingletonCallBack(
    JNIEnv *env, jobject activity, jlong callBackObj, jstring eventId, jstring eventParamStr,
    jint eventParamVal) {
  const char *id = (*env)->GetStringUTFChars(env, eventId, NULL);
  const char *str = (*env)->GetStringUTFChars(env, eventParamStr, NULL);
  fprintf(stderr, "onSingletonCallBack(%lld, %s, %s, %d)\n", (long long) callBackObj, id, str,
          (int) eventParamVal);
  fflush(stderr);
  (*env)->ReleaseStringUTFChars(env, eventParamStr, str);
  (*env)->ReleaseStringUTFChars(env, eventId, id);
}
