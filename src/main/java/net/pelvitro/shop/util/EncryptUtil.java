/*
 * Provides an MD5 hex digest and a reversible XOR scheme: encode XORs the text's UTF-8 bytes with
 * a cycling key and writes lowercase hex, and decode parses the hex back and applies the same XOR.
 */
package net.pelvitro.shop.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密工具
 */
public class EncryptUtil {

	/**
	 * MD5，返回32位小写十六进制
	 */
	public static String md5Encrypt(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return toHex(md.digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 加密：UTF-8字节与key的字节(按model错位)异或，写成十六进制
	 */
	public static String encode(String text, String key, Integer model) {
		return toHex(xor(text.getBytes(StandardCharsets.UTF_8), key, model));
	}

	/**
	 * 解密：encode的逆运算
	 */
	public static String decode(String text, String key, Integer model) {
		// Two hex digits make one byte; an odd trailing digit is dropped by the integer division.
		byte[] b = new byte[text.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(text.substring(i * 2, i * 2 + 2), 16);
		}
		return new String(xor(b, key, model), StandardCharsets.UTF_8);
	}

	private static byte[] xor(byte[] b, String key, Integer model) {
		byte[] k = key.getBytes(StandardCharsets.UTF_8);
		byte[] out = new byte[b.length];
		for (int i = 0; i < b.length; i++) {
			// The key cycles starting at index model; with a three-byte key and model 1, data
			// bytes 0, 1, 2, 3 use key bytes 1, 2, 0, 1. XOR undoes itself, so both directions
			// need the same key and model.
			out[i] = (byte) (b[i] ^ k[(i + model) % k.length]);
		}
		return out;
	}

	private static String toHex(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (byte x : b) {
			// Masking with 0xff keeps negative bytes as two digits, so -1 becomes ff.
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}
}
