/*
 * Turns a URL's UTF-8 bytes into an MD5 hex string that is used as a cache file name.
 */
package com.cyberia.recom.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5 {

	/**
	 * 图片缓存文件名：URL 的 MD5（32 位小写十六进制）
	 */
	public static String getImgMd5FileName(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops a negative byte from sign-extending, so byte -1 prints
				// as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
