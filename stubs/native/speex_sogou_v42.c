/*
 * STAND-IN for the vendor's native speex library "speex_sogou_v42", which can't be had here.
 * It holds only the native methods of SpeexIMEInterface that the code calls and hands the work
 * on to Debian's libspeex: one speech encoder per process, as the Java singleton has it.
 */
#include <jni.h>
#include <speex/speex.h>

static void *encoder = NULL;
static SpeexBits bits;
static int frame_size = 0;

JNIEXPORT jint JNICALL Java_com_sohu_inputmethod_voice_encode_SpeexIMEInterface_open(
        JNIEnv *env, jobject self, jint quality, jint band, jint music_quality, jint music_channel) {
    int q = quality;
    if (encoder != NULL) {
        speex_encoder_destroy(encoder);
        speex_bits_destroy(&bits);
    }
    encoder = speex_encoder_init(band == 0 ? &speex_nb_mode : &speex_wb_mode);
    speex_encoder_ctl(encoder, SPEEX_SET_QUALITY, &q);
    speex_encoder_ctl(encoder, SPEEX_GET_FRAME_SIZE, &frame_size);
    speex_bits_init(&bits);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_sohu_inputmethod_voice_encode_SpeexIMEInterface_getEncFrameSizeSpeech(
        JNIEnv *env, jobject self) {
    return frame_size;
}

JNIEXPORT jint JNICALL Java_com_sohu_inputmethod_voice_encode_SpeexIMEInterface_getDecFrameSizeSpeech(
        JNIEnv *env, jobject self) {
    return frame_size;
}

/* Encodes samples from pcm[offset] frame by frame into out; returns the bytes written. */
JNIEXPORT jint JNICALL Java_com_sohu_inputmethod_voice_encode_SpeexIMEInterface_encodeSpeech(
        JNIEnv *env, jobject self, jshortArray pcm, jint offset, jbyteArray out, jint samples) {
    if (encoder == NULL || frame_size <= 0) {
        return 0;
    }
    jsize out_len = (*env)->GetArrayLength(env, out);
    jshort *in = (*env)->GetShortArrayElements(env, pcm, NULL);
    jbyte *dest = (*env)->GetByteArrayElements(env, out, NULL);
    int written = 0;
    for (int pos = 0; pos + frame_size <= samples; pos += frame_size) {
        speex_bits_reset(&bits);
        speex_encode_int(encoder, in + offset + pos, &bits);
        if (speex_bits_nbytes(&bits) > out_len - written) {
            break;
        }
        written += speex_bits_write(&bits, (char *) dest + written, out_len - written);
    }
    (*env)->ReleaseShortArrayElements(env, pcm, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, out, dest, 0);
    return written;
}

JNIEXPORT void JNICALL Java_com_sohu_inputmethod_voice_encode_SpeexIMEInterface_close(
        JNIEnv *env, jobject self) {
    if (encoder != NULL) {
        speex_encoder_destroy(encoder);
        speex_bits_destroy(&bits);
        encoder = NULL;
    }
}
