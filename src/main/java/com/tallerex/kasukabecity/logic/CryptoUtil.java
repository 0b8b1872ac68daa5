/*
 * Wraps AES in CFB mode without padding behind static helpers for byte arrays and streams, and
 * uses a fixed default IV when none is given. Every call goes through getCipher, which builds and
 * initialises a new Cipher, so no cipher state is shared between calls or threads. CFB is a stream
 * mode, so output length always equals input length. separateEncrypt and separateDecrypt rely on
 * this to transform only a leading chunk of a buffer in place and copy the rest through unchanged.
 */
package com.tallerex.kasukabecity.logic;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
	/**
	 * A chunk size in bytes that callers can pass as chunkSize; 80 * 1024 = 81920.
	 */
	public static final int SEPARATE_SIZE = 81920; // 80KB

	/**
	 * The string's 16 UTF-8 bytes match the AES block size, which the IV must have for CFB. Every
	 * overload without an iv argument uses it, so the same key and data always give the same
	 * output.
	 */
	private static final byte[] AES_CFB_NO_PADDING_DEFAULT_IV = "MOO-AndroidiOSIV".getBytes(Charset.forName("UTF-8"));

	private interface CryptoService {
		byte[] encrypt(byte[] data, byte[] key, byte[] iv);

		byte[] decrypt(byte[] data, byte[] key, byte[] iv);

		InputStream encrypt(InputStream in, byte[] key, byte[] iv);

		InputStream decrypt(InputStream in, byte[] key, byte[] iv);
	}

	/**
	 * Failures from getInstance or init are rethrown unchecked. For AES, init fails when the key
	 * is not 16, 24 or 32 bytes long or the IV is not 16 bytes long.
	 */
	private static Cipher getCipher(String cipherType, String keySpecType, byte[] key, byte[] iv, int cryptoMode) {
		Cipher cipher;
		try {
			cipher = Cipher.getInstance(cipherType);
		} catch (Exception e) {
			throw new RuntimeException("Cipher error", e);
		}
		try {
			cipher.init(cryptoMode, new SecretKeySpec(key, keySpecType), new IvParameterSpec(iv));
		} catch (InvalidAlgorithmParameterException | InvalidKeyException e) {
			throw new RuntimeException("Failed to decrypt", e);
		}
		return cipher;
	}

	/**
	 * A single instance with no fields of its own; each method gets its own Cipher, so concurrent
	 * use needs no locking.
	 */
	private static final CryptoService AES_CFB_NO_PADDING = new CryptoService() {
		private static final String CIPHER_TYPE = "AES/CFB/NoPadding";
		public static final String KEY_SPEC = "AES";

		@Override
		public byte[] decrypt(byte[] data, byte[] key, byte[] iv) {
			Cipher cipher = getCipher(CIPHER_TYPE, KEY_SPEC, key, iv, Cipher.DECRYPT_MODE);
			try {
				// doFinal processes the whole array in one pass; CFB without padding accepts any
				// length, and an empty array gives an empty result.
				return cipher.doFinal(data);
			} catch (IllegalBlockSizeException | BadPaddingException e) {
				throw new RuntimeException("Failed to decrypt", e);
			}
		}

		@Override
		public InputStream decrypt(InputStream in, byte[] key, byte[] iv) {
			Cipher cipher = getCipher(CIPHER_TYPE, KEY_SPEC, key, iv, Cipher.DECRYPT_MODE);
			// Decryption is lazy: bytes are transformed as the returned stream is read, and
			// closing that stream also closes in.
			return new CipherInputStream(in, cipher);
		}

		@Override
		public byte[] encrypt(byte[] data, byte[] key, byte[] iv) {
			Cipher cipher = getCipher(CIPHER_TYPE, KEY_SPEC, key, iv, Cipher.ENCRYPT_MODE);
			try {
				return cipher.doFinal(data);
			} catch (IllegalBlockSizeException | BadPaddingException e) {
				throw new RuntimeException("Failed to encrypt", e);
			}
		}

		@Override
		public InputStream encrypt(InputStream in, byte[] key, byte[] iv) {
			Cipher cipher = getCipher(CIPHER_TYPE, KEY_SPEC, key, iv, Cipher.ENCRYPT_MODE);
			return new CipherInputStream(in, cipher);
		}
	};

	public static byte[] decryptByAesCfbNoPadding(byte[] data, byte[] key, byte[] iv) {
		return AES_CFB_NO_PADDING.decrypt(data, key, iv);
	}

	public static byte[] decryptByAesCfbNoPadding(byte[] data, byte[] key) {
		return decryptByAesCfbNoPadding(data, key, AES_CFB_NO_PADDING_DEFAULT_IV);
	}

	public static InputStream decryptByAesCfbNoPadding(InputStream in, byte[] key, byte[] iv) {
		return AES_CFB_NO_PADDING.decrypt(in, key, iv);
	}

	public static InputStream decryptByAesCfbNoPadding(InputStream in, byte[] key) {
		return decryptByAesCfbNoPadding(in, key, AES_CFB_NO_PADDING_DEFAULT_IV);
	}

	public static byte[] encryptByAesCfbNoPadding(byte[] data, byte[] key, byte[] iv) {
		return AES_CFB_NO_PADDING.encrypt(data, key, iv);
	}

	public static byte[] encryptByAesCfbNoPadding(byte[] data, byte[] key) {
		return encryptByAesCfbNoPadding(data, key, AES_CFB_NO_PADDING_DEFAULT_IV);
	}

	public static InputStream encryptByAesCfbNoPadding(InputStream in, byte[] key, byte[] iv) {
		return AES_CFB_NO_PADDING.encrypt(in, key, iv);
	}

	public static InputStream encryptByAesCfbNoPadding(InputStream in, byte[] key) {
		return encryptByAesCfbNoPadding(in, key, AES_CFB_NO_PADDING_DEFAULT_IV);
	}

	/**
	 * Encrypts only the first chunkSize bytes and appends the rest unchanged. With chunkSize 81920
	 * and 100000 bytes of data, bytes 0-81919 are encrypted and the last 18080 are copied as they
	 * are. With 5000 bytes, everything is encrypted and the tail copy is skipped.
	 */
	public static byte[] separateEncrypt(byte[] data, byte[] key, byte[] iv, final int chunkSize) {
		byte[] result = new byte[data.length];

		int encodeSize = Math.min(chunkSize, data.length);
		byte[] encodeData = new byte[encodeSize];
		System.arraycopy(data, 0, encodeData, 0, encodeSize);

		// CFB keeps the length, so encryptedData has exactly encodeSize bytes to copy back.
		byte[] encryptedData = CryptoUtil.encryptByAesCfbNoPadding(encodeData, key, iv);
		System.arraycopy(encryptedData, 0, result, 0, encodeSize);

		// True only when data is longer than one chunk; shorter or equal input was fully processed
		// above.
		if (encodeSize == chunkSize && data.length > chunkSize) {
			// 処理済のデータを除いた残りのbinaryをそのまま後ろに追加
			System.arraycopy(data, chunkSize, result, chunkSize, data.length - chunkSize);
		}
		return result;
	}

	/**
	 * Undoes separateEncrypt only with the same key, iv and chunkSize, because only the leading
	 * chunk was encrypted and the tail is passed through as it is.
	 */
	public static byte[] separateDecrypt(byte[] data, byte[] key, byte[] iv, final int chunkSize) {
		byte[] result = new byte[data.length];

		int decodeSize = Math.min(chunkSize, data.length);
		byte[] decodeData = new byte[decodeSize];
		System.arraycopy(data, 0, decodeData, 0, decodeSize);

		byte[] decrtptedData = CryptoUtil.decryptByAesCfbNoPadding(decodeData, key, iv);
		System.arraycopy(decrtptedData, 0, result, 0, decodeSize);

		if (decodeSize == chunkSize && data.length > chunkSize) {
			// 処理済のデータを除いた残りのbinaryをそのまま後ろに追加
			System.arraycopy(data, chunkSize, result, chunkSize, data.length - chunkSize);
		}
		return result;
	}
}
