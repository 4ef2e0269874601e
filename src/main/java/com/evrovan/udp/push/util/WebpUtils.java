/*
 * Decodes WebP bytes into an Android Bitmap through native libwebp bindings, and reads a whole
 * InputStream into a byte array for that decoder. Calling streamToBytes and then webpToBitmap
 * turns a stream into an image.
 */
package com.evrovan.udp.push.util;

import android.graphics.Bitmap;

import com.google.webp.libwebp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class WebpUtils {
    static {
        // The native library must be loaded before any libwebp call. If loading fails, the first
        // use of this class throws during class initialisation.
        System.loadLibrary("webp"); //webp库的名称放到这里
    }

    public static byte[] streamToBytes(InputStream pIs) {

        ByteArrayOutputStream bo = new ByteArrayOutputStream(1024);
        byte[] buffer = new byte[1024];
        int len;
        try {
            // Reads until read returns -1. The finally block closes the stream whether reading
            // succeeds or fails.
            while ((len = pIs.read(buffer)) >= 0) {
                bo.write(buffer, 0, len);
                bo.flush();
            }
            return bo.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                pIs.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // On an IOException, returns no bytes, which callers treat as a failure.
        return new byte[0];
    }

    public static Bitmap webpToBitmap(byte[] pByte) {
        int[] width = new int[1];
        int[] height = new int[1];
        byte[] decode = libwebp.WebPDecodeARGB(pByte, pByte.length, width, height);
        // Decoded data holds 4 bytes per pixel. A wrapped ByteBuffer is big-endian by default, so
        // each 4-byte group becomes one int with A in the top byte, as createBitmap expects for
        // ARGB_8888.
        int[] colors = new int[decode.length / 4];
        ByteBuffer imgBuf = ByteBuffer.wrap(decode);
        IntBuffer intBuf = imgBuf.asIntBuffer();
        intBuf.get(colors);

        // 使用Bitmap.createBitmap接口完成ARGB到Bitmap的转换
        return Bitmap.createBitmap(colors, width[0], height[0], Bitmap.Config.ARGB_8888);
    }
}
