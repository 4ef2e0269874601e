/*
 * Compresses and decompresses zlib data with java.util.zip, between byte arrays or through
 * streams. The array forms drive Deflater and Inflater by hand in 1024-byte chunks and then call
 * end() to release their native state. The stream forms use DeflaterOutputStream and
 * InflaterInputStream. Output from either compress can be read back by either decompress.
 */
package com.evrovan.udp.push.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class ZLibUtils {
	
	/**
	 * Writes zlib-compressed pData to pOutput and leaves pOutput open. Null arguments write
	 * nothing, and an IOException is only printed.
	 */
	public static void compress(byte[] pData, OutputStream pOutput) {

		if(pData == null || pOutput == null)
		{
			return;
		}
		
		DeflaterOutputStream deflaterOut = new DeflaterOutputStream(pOutput);
		
		try {
			deflaterOut.write(pData, 0, pData.length);
			
			// finish writes the remaining compressed data and the checksum trailer without closing
			// pOutput. Without it the output could not be fully inflated.
			deflaterOut.finish();
			
			deflaterOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns a zlib stream of pData with default settings, or null for null input. If an
	 * exception occurs, the uncompressed input is returned instead.
	 */
	public static byte[] compress(byte[] pData) {
		if (pData == null) {
			return null;
		}

		Deflater compresser = new Deflater();
		compresser.reset();
		compresser.setInput(pData);
		byte[] output = null;
		// Marking the input complete up front lets the loop deflate until finished() turns true.
		// Even empty input yields a short non-empty stream.
		compresser.finish();
		ByteArrayOutputStream bos = new ByteArrayOutputStream(pData.length);
		try {
			byte[] buf = new byte[1024];
			while (!compresser.finished()) {
				int i = compresser.deflate(buf);
				bos.write(buf, 0, i);
			}
			output = bos.toByteArray();
		} catch (Exception e) {
			output = pData;
			e.printStackTrace();
		} finally {
			try {
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		compresser.end();
		return output;
	}
	
    /**
     * Reads all decompressed bytes from the stream and returns null for null input. pData is not
     * closed here.
     */
    public static byte[] decompress(InputStream pData)
    {
    	
    	if(pData == null)
    	{
    		return null;
    	}
    	
    	InflaterInputStream inflaterIntputStream = new InflaterInputStream(pData);
    	ByteArrayOutputStream output = new ByteArrayOutputStream(1024);
    	byte[] result = null;
    	try {
    		int length = 0;
    		byte[] buffer = new byte[1024];
    		// Stops on a zero read as well as end of stream; a truncated or corrupt stream returns
    		// null.
    		while((length = inflaterIntputStream.read(buffer, 0, 1024)) > 0)
    		{
    			output.write(buffer, 0, length);
    		}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
    	result = output.toByteArray();
    	
    	return result;
    }

	/**
	 * Inflates a complete zlib array, returning null for null input or bad data. end() runs after
	 * the catch, so the Inflater is freed on both paths.
	 */
	public static byte[] decompress(byte[] data) {
		if (data == null) {
			return null;
		}

		Inflater decompresser = new Inflater();
		decompresser.reset();
		decompresser.setInput(data);
		byte[] output = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
		try {
			byte[] buf = new byte[1024];
			// Truncated input, or input that needs a preset dictionary, makes inflate return 0
			// without finishing; that and corrupt data return null.
			while (!decompresser.finished()) {
				int i = decompresser.inflate(buf);
				if (i == 0 && (decompresser.needsInput() || decompresser.needsDictionary()))
					throw new java.util.zip.DataFormatException("incomplete zlib data");
				bos.write(buf, 0, i);
			}
			output = bos.toByteArray();
		} catch (Exception e) {
			output = null;
			e.printStackTrace();
		} finally {
			try {
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		decompresser.end();
		return output;
	}

	public static void main(String[] args) {}
}
