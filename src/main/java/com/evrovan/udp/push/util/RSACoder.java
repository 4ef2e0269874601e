/*
 * Wraps RSA with PKCS#1 padding so data can be encrypted with an X.509 public key and decrypted
 * with a PKCS#8 private key. Long input is cut into fixed-size chunks, each encrypted and
 * Base64-encoded, and the pieces are joined with "|". Decryption splits on "|" and concatenates
 * each decrypted block. PUBLIC_KEY is set once in the static initializer from Base64 text, while
 * PRIVATE_KEY stays null unless assigned. Failures print stack traces and return null or an empty
 * string instead of throwing.
 */
package com.evrovan.udp.push.util;

import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RSACoder {
	public static byte[] PRIVATE_KEY = null;
	public static byte[] PUBLIC_KEY = null;
	public static final String KEY_ALGORITHM = "RSA";
	/**
	 * Joins the Base64 chunks written by encryptData; decryptData splits on it, escaped because
	 * split takes a regex.
	 */
	public static final String SEPARATOR = "|";

	static {
		PUBLIC_KEY = Base64.decode("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC+ObI0NLgTWRCCu4iVH55PL9zQQpKC3voALqAetsr1AjSi6cK5JamAUd0nz0J/ucylaKbvt9P1I1JjHrMoyIYIpt7DOgj4AKGaeWDkWeadk3Zzupj8luJzWZSvWZtPkT/A7CcQmIBzfmf3CPsgoHx7Nb+b6EUKLUc3HbxWqQ7Q6wIDAQAB");
	}

	/**
	 * Builds the private key from PKCS#8 bytes and decrypts the "|"-joined chunk string. Key or
	 * padding setup errors return null.
	 */
	public static String decryptByPrivateKey(String encryptData ,byte[] key) {
		if (encryptData == null || key == null) {
			return null;
		}
		String temp = null;
		try {
			PKCS8EncodedKeySpec privateKey = new PKCS8EncodedKeySpec(key);
			KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
			PrivateKey k = keyFactory.generatePrivate(privateKey);
			Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, k);
			temp = decryptData(cipher, encryptData);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
		return temp;
	}


	/**
	 * Decrypts a single block with no chunk splitting. The cipher comes from the bare "RSA" name,
	 * so the provider's default mode and padding apply. Any caught failure returns null.
	 */
	public static byte[] decryptByPublicKey(byte[] encryptData, byte[] key) {
		if (encryptData == null || key == null) {
			return null;
		}
		byte[] decryptData = null;
		try {
			KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
			X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(key);
			PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);
			Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
			cipher.init(Cipher.DECRYPT_MODE, publicKey);
			decryptData = cipher.doFinal(encryptData);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		}
		return decryptData;
	}

	/**
	 * Each piece is Base64-decoded and decrypted on its own into a 10000-byte buffer. The
	 * byteCount bytes written are then read back from the start and turned into a string with the
	 * platform default charset. A block-size or padding failure returns "".
	 */
	private static String decryptData(Cipher cipher, String data) {
		String[] splitData = data.split("\\|");
		String temp = "";
		int byteCount = 0;
		ByteBuffer buffer = ByteBuffer.allocate(10000);
		try {
			for (int index = 0; index < splitData.length; index++) {
				byte[] all = Base64.decode(splitData[index]);
				byte[] decryptData = cipher.doFinal(all);
				byteCount += decryptData.length;
				buffer.put(decryptData);
			}
			buffer.position(0);
			byte[] datas = new byte[byteCount];
			buffer.get(datas, 0, byteCount);
			temp = temp + new String(datas);
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return temp;
	}

	/**
	 * Chunk size is two thirds of the static PUBLIC_KEY's byte length. Input shorter than that is
	 * encrypted as one block and returned without a separator. E.g. a 150-byte key gives range
	 * 100, so 250 bytes become chunks of 100, 100 and 50. When the length is an exact multiple,
	 * the last loop pass has 0 bytes and breaks.
	 */
	private static String encryptData(Cipher cipher, byte[] datas) {
		String temp = "";
		try {
			int count = datas.length;
			int range = PUBLIC_KEY.length * 2 / 3;
			int val = count / range;
			if (count >= range) {
				// Encrypt in chunks, joined by SEPARATOR
				int byteRange = range;
				for (int index = 0; index <= val; index++) {
					if (index == val) {
						byteRange = count - index * range;
						if (byteRange == 0) {
							break;
						}
					}
					byte[] buffer = new byte[byteRange];
					for (int p = 0; p < buffer.length; p++) {
						buffer[p] = datas[(p + index * range)];
					}
					byte[] encryptData = cipher.doFinal(buffer);
					temp = temp + Base64.encode(encryptData) + SEPARATOR;
				}
			} else {
				byte[] all = cipher.doFinal(datas);
				return Base64.encode(all);
			}
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		// An empty result, e.g. when the first chunk failed, is returned as is.
		if (temp.equals("")) {
			return "";
		}
		// Drops the separator appended after the last chunk.
		return temp.substring(0, temp.length() - 1);
	}

	/**
	 * Null or empty data or a null key returns null, and key setup failures also return null.
	 * Cipher failures inside encryptData give a partial or empty string instead.
	 */
	public static String encryptByPublicKey(byte[] data, byte[] key) {
		if (data == null || data.length == 0 || key == null) {
			return null;
		}
		String temp = null;
		try {
			KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
			X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(key);
			PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);
			Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			temp = encryptData(cipher, data);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
		return temp;
	}
}
