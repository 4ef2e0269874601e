/*
 * STAND-IN for the vendor's native cookie encryption "encrypt_sogou_v00": that encryption can't
 * be had and no package does it. This plain stand-in writes a printable (hex) encoding of the
 * input into output, as much as fits, and returns its length; it encrypts nothing.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_sohu_inputmethod_voice_encrypt_EncryptIMEInterface_encryptSource(
        JNIEnv *env, jobject self, jbyteArray input, jbyteArray output) {
    static const char digits[] = "0123456789abcdef";
    jsize in_len = (*env)->GetArrayLength(env, input);
    jsize out_len = (*env)->GetArrayLength(env, output);
    jbyte *in = (*env)->GetByteArrayElements(env, input, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, output, NULL);
    int n = 0;
    for (int i = 0; i < in_len && n + 2 <= out_len; i++) {
        out[n++] = digits[(in[i] >> 4) & 0xf];
        out[n++] = digits[in[i] & 0xf];
    }
    (*env)->ReleaseByteArrayElements(env, input, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, output, out, 0);
    return n;
}
