/*
 * Stand-in for the native library "sytool" that com.taldalia.tool.util.NativeApi loads.
 * weee hands its input back unchanged: it decodes nothing, so the data served to it is plain.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_taldalia_tool_util_NativeApi_weee(JNIEnv *env, jclass cls, jobject context, jstring param) {
    return param;
}
