/*
 * Plain stand-in for the device's native multicast receiver (libavamulticast-lib), not the real
 * one: it receives nothing. StartRtsp reports 1 ("the local stream is up") through the
 * JniHandler's own CallBack(int), so the PC-screen broadcast screen plays its loopback address;
 * StopRtsp does nothing.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_cn_com_melvonex_ebook_JniHandler_StartRtsp(JNIEnv *env, jobject self, jstring ip)
{
    jmethodID callBack = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "CallBack", "(I)V");
    (*env)->CallVoidMethod(env, self, callBack, 1);
}

JNIEXPORT void JNICALL Java_cn_com_melvonex_ebook_JniHandler_StopRtsp(JNIEnv *env, jobject self)
{
}
