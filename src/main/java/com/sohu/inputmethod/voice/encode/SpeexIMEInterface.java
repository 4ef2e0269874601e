/*
 * Wraps a native Speex audio library behind one shared instance: the static block loads the
 * library, and getInterface creates the instance on first use. Only getInterface(Context) calls
 * open, with speech quality 4, low band, multimedia quality 7 and one channel; the no-argument
 * getInterface builds an instance that never opened the codec, unless a Context call came first.
 * The Java wrappers catch exceptions from the native calls and return 0 or false. The stream form
 * of encodeToRaw turns the bytes into native-order 16-bit samples, encodes them and writes the
 * result to a file. destroy drops the shared instance, then calls close.
 */
package com.sohu.inputmethod.voice.encode;

import android.content.Context;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SpeexIMEInterface {
	private static final String TAG = "Speex";
	private static final boolean DEBUG = false;

	/**
	 * Whichever getInterface overload runs first decides which constructor builds this instance,
	 * and so whether open was called.
	 */
	private static SpeexIMEInterface sInterface = null;

	private int mNativeContext;

	private Context mContext;
	
	public static final int DEFUALT_SPEECH_CHANNAL = 1;
	public static final int DEFUALT_MULTIMEDIA_CHANNAL = 1;
	
	public static final int DEFAULT_BAND = 1;
	public static final int LOW_BAND = 0;
	public static final int HIGH_BAND = 1;
	public static final int DEFAULT_SPEECH_REC_MODE = 0;
	public static final int DEFAULT_MULTIMEDIA_MODE = 1;
	public static final int DEFAULT_SPEECH_REC_QUALITY = 4;
	public static final int DEFAULT_MULTIMEDIA_QUALITY = 7;

	/**
	 * Catches Throwable, so a missing library does not stop the class from initializing; a later
	 * call to any native method then throws UnsatisfiedLinkError.
	 */
	private static void load() {
		try {
			System.loadLibrary("speex_sogou_v42");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	static {
		load();
		LOGD("speex opened");
	}

	public native int open(int default_quality, int default_band,
			int default_music_quality, int default_music_channel);

	public native int encodeSpeech(short[] rawdata, int rs, byte[] bt, int s);

	public native int decodeSpeech(byte[] annexb, short[] pcm, int es);


	public native int getDecFrameSizeSpeech();

	public native int getEncFrameSizeSpeech();
	
	// 音乐播放用接口
	// en/decodeMultimedia(short(8/16/32bit) pcm or byte[] annexb, short[] pcm
	// or byte[] annexb, int length(pcm data) or annexb data size)
	// get(En/Dec)FrameSizeMultimedia() result(byte[] size)
	public native int encodeMultimedia(short[] rawdata, int rs, byte[] bt, int s);

	public native int decodeMultimedia(byte[] annexb, short[] pcm, int es);

	public native int getDecFrameSizeMultimedia();

	public native int getEncFrameSizeMultimedia();
	
	// 用于将speex编码后数据的大小返回
	public native int destSize(int type, int size);
	
	public native int dspOpen(int channelCount);
	// *samples1 :input buffer
	//*samples2 :output buffer
	public native int dspPreprocess(short[] samples1, short[] samples2);
	public native int dspDestSize(int samples2, int channelCount);
	public native void dspClose();
	
	public native void close();
	
	private static void LOGD(String message) {
		if (DEBUG) {
			Log.d(TAG, message);
		}
	}
	
	/**
	 * Opens the codec with LOW_BAND (0), not DEFAULT_BAND (1), alongside the speech and multimedia
	 * defaults.
	 */
	private SpeexIMEInterface(Context c) {
		super();

		mContext = c;
		open(DEFAULT_SPEECH_REC_QUALITY, LOW_BAND,
			DEFAULT_MULTIMEDIA_QUALITY, DEFUALT_MULTIMEDIA_CHANNAL);
	}

	private SpeexIMEInterface() {
		super();
	}

	/**
	 * Builds the instance without calling open; callers that need an opened codec must have
	 * reached getInterface(Context) first.
	 */
	public static SpeexIMEInterface getInterface() {
		if (sInterface == null)
			sInterface = new SpeexIMEInterface();

		return sInterface;
	}

	public static SpeexIMEInterface getInterface(Context context) {
		if (sInterface == null)
			sInterface = new SpeexIMEInterface(context);

		return sInterface;
	}

	/**
	 * The reference is cleared before close, so the next getInterface call builds a new instance,
	 * and a Context call opens the codec again.
	 */
	public void destroy() {
		sInterface = null;
		close();
	}
	
	/**
	 * Maps the flag to the native type code, true to 1 and false to 0, so getDestSize(true, n)
	 * calls destSize(1, n); returns 0 if the native call throws an Exception.
	 */
	public int getDestSize(boolean type, int size) {
		int t = 0;
		if (type)
			t = 1;
		try {
			return destSize(t, size);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public int getDspDestSize(int samples2, int channelCount)
	{
		try{
			return dspDestSize(samples2, channelCount);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Result stays 0 when dspPreprocess throws, so callers cannot tell a failure from a native
	 * result of 0.
	 */
	public int startSpeexdsp(short[] samples1, short[] samples2)
	{
		int result = 0;
		try{
			result = dspPreprocess(samples1, samples2);
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Encodes the whole array from offset 0, using its length as the sample count; the caller
	 * sizes out, and the method returns the encoded byte count, or 0 after an exception.
	 */
	public int encodeToRaw(short[] audioData, byte[] out, boolean isSpeech) {
		int encodeSize = 0;
		int numberRead = audioData.length;
		try {
			if (isSpeech) {
				encodeSize = encodeSpeech(audioData, 0, out, numberRead);
			} else {
				encodeSize = encodeMultimedia(audioData, 0, out, numberRead);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encodeSize;
		
	}
	
	public boolean encodeToRaw(ByteArrayOutputStream buffer,
			String path, boolean isSpeech) {
		// numberRead counts bytes, not samples; out gets the same byte length to hold the encoded
		// output, e.g. 3200 input bytes give 1600 samples and a 3200-byte out.
		int numberRead = buffer.toByteArray().length;
		byte[] out = new byte[numberRead];
		int encodeSize = 0;
		// Integer division drops a trailing odd byte, e.g. 3201 bytes still give 1600 samples.
		short[] b = new short[out.length/2];
		ByteBuffer b1 = ByteBuffer.wrap(buffer.toByteArray());
		// Reads the raw bytes as shorts in the platform's byte order.
		b1.order(ByteOrder.nativeOrder()).asShortBuffer().get(b);
		try {
			if (isSpeech) {
				encodeSize = encodeSpeech(b, 0, out, numberRead/2);
			} else {
				encodeSize = encodeMultimedia(b, 0, out, numberRead/2);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any positive size writes a file; a size of 0, including the one left after a caught
		// exception, returns false and leaves any existing file alone.
		if (encodeSize > 0) {
			boolean success = false;
			File encodedFile = new File(path);
			// An existing file is deleted first, and if that delete fails the method returns false
			// without writing.
			if (encodedFile.exists()) {
				if (encodedFile.delete()) {
					success = true;
				} else
					return false;
			}
			try {
				encodedFile.createNewFile();
				BufferedOutputStream encodedOS = new BufferedOutputStream(new FileOutputStream(path));
				try {
					encodedOS.write(out, 0, encodeSize);
					encodedOS.flush();
				} finally {
					encodedOS.close();
				}
				success = true;
			} catch (IOException e) {
				e.printStackTrace();
				success = false;
			}
			return success;
		} else {
			return false;
		}
	}
	
	/**
	 * offset counts samples, not bytes; writes low byte first, so sample k fills b[2k] and
	 * b[2k+1]. Returns false when b has no room for b[2k+1].
	 */
	public static boolean shortToByte(short s, byte[] b, int offset) {
		// For offset 3 the check needs b.length of at least 8; s = 0x1234 then puts 0x34 in b[6]
		// and 0x12 in b[7].
		if (b.length <= offset * 2 + 1)
			return false;
		b[offset * 2] = (byte) (s & 0xFF);
		b[offset * 2 + 1] = (byte) ((s >> 8) & 0xFF);
		return true;
	}
}
