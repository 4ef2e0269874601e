package com.google.webp;

/**
 * STAND-IN for libwebp's own Java binding, which no registry serves: only the call that the push
 * notifications make. The native side (stubs/native/webp.c, loaded as "webp") hands the decoding
 * on to Debian's libwebp.
 */
public class libwebp {

    /** Decodes a WebP image to A,R,G,B bytes; width[0] and height[0] get its size. */
    public static native byte[] WebPDecodeARGB(byte[] data, long data_size, int[] width, int[] height);
}
