/*
 * Hashes a string with SHA-1 and writes the 20-byte digest as 40 lowercase hex characters, two per
 * byte.
 */
package com.ralrebex.tools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 请求签名的SHA-1摘要，输出40位小写十六进制
 */
public class SHA1 {

	public String mydigest(String source) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("SHA-1").digest(source.getBytes());
		StringBuffer sb = new StringBuffer();
		for (byte b : digest) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
