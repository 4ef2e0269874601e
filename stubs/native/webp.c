/*
 * STAND-IN for the native side of libwebp's Java binding (library "webp"): WebPDecodeARGB only,
 * handed on to Debian's libwebp.
 */
#include <jni.h>
#include <webp/decode.h>

JNIEXPORT jbyteArray JNICALL Java_com_google_webp_libwebp_WebPDecodeARGB(
        JNIEnv *env, jclass cls, jbyteArray data, jlong size, jintArray width, jintArray height) {
    jbyte *in = (*env)->GetByteArrayElements(env, data, NULL);
    int w = 0, h = 0;
    uint8_t *argb = WebPDecodeARGB((const uint8_t *) in, (size_t) size, &w, &h);
    (*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
    if (argb == NULL) {
        return NULL;
    }
    jint jw = w, jh = h;
    (*env)->SetIntArrayRegion(env, width, 0, 1, &jw);
    (*env)->SetIntArrayRegion(env, height, 0, 1, &jh);
    jbyteArray out = (*env)->NewByteArray(env, w * h * 4);
    (*env)->SetByteArrayRegion(env, out, 0, w * h * 4, (const jbyte *) argb);
    WebPFree(argb);
    return out;
}
