/*
 * Fetches images over HTTP and reads local or streamed images, either as bitmaps, as raw bytes
 * saved to a file, or as header-only sizes. A shared opener checks the HTTP status before any
 * bytes are read. getBestSampleSize picks the power-of-two inSampleSize that getSampleBitmap then
 * decodes with. Streams are closed through a helper that logs errors instead of throwing them.
 */
package com.cyberia.recom.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ImageUtil {
	private static final int BUFFER = 8192;

	/**
	 * Any status but 200 becomes an IOException, so callers never decode an error body as image
	 * data.
	 */
	private static InputStream openHttpStream(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
		}
		return new BufferedInputStream(conn.getInputStream(), BUFFER);
	}

	/**
	 * 网络图片，失败时返回 null
	 */
	public static Bitmap getHttpBitmap(String url) {
		InputStream in = null;
		try {
			in = openHttpStream(url);
			// decodeStream gives null for data it can't decode, so callers get null in that case
			// as well as after a network failure.
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * 把网络图片的原始数据写到 fileName
	 */
	public static void saveHttpBitmap2local(String url, String fileName) throws IOException {
		// Opened outside the try: if the request fails there is nothing to close yet, and the
		// IOException reaches the caller.
		InputStream in = openHttpStream(url);
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(fileName), BUFFER);
			byte[] buffer = new byte[BUFFER];
			for (int len; (len = in.read(buffer)) != -1;) {
				out.write(buffer, 0, len);
			}
			// Flushed before close so that a failing write surfaces here as an IOException; close
			// only logs its errors.
			out.flush();
		} finally {
			close(in);
			close(out);
		}
	}

	/**
	 * Width and height read from the image's header only, or null when it can't be decoded.
	 */
	public static Point getImageSize(InputStream is) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// With inJustDecodeBounds set, no pixels are allocated and only outWidth and outHeight are
		// filled in.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, opts);
		return toSize(opts);
	}

	public static Point getImageSize(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		return toSize(opts);
	}

	private static Point toSize(BitmapFactory.Options opts) {
		// Input that can't be decoded leaves the sizes non-positive, hence the null.
		return (opts.outWidth > 0 && opts.outHeight > 0) ? new Point(opts.outWidth, opts.outHeight) : null;
	}

	/**
	 * The largest power of two that still leaves srcWidth at least expectedWidth; 0 sets no bound.
	 */
	public static int getBestSampleSize(int srcWidth, int expectedWidth) {
		return getBestSampleSize(new Point(srcWidth, 0), new Point(expectedWidth, 0));
	}

	/**
	 * Same rule on both sides: a side whose expected value is 0 sets no bound, and with no bound
	 * at all the image is taken whole (1).
	 */
	public static int getBestSampleSize(Point size, Point expectedSize) {
		if (size == null || expectedSize == null || (expectedSize.x <= 0 && expectedSize.y <= 0)) {
			return 1;
		}
		int sample = 1;
		// Doubles while the next step still meets every positive bound: width 1000 with expected
		// 300 passes 2 (500) but stops at 4 (250), giving 2.
		while (fits(size.x, sample * 2, expectedSize.x) && fits(size.y, sample * 2, expectedSize.y)) {
			sample *= 2;
		}
		return sample;
	}

	private static boolean fits(int src, int sample, int expected) {
		return expected <= 0 || src / sample >= expected;
	}

	public static Bitmap getSampleBitmap(InputStream is, int sampleSize) {
		return BitmapFactory.decodeStream(is, null, sampleOptions(sampleSize));
	}

	public static Bitmap getSampleBitmap(String path, int sampleSize) {
		return BitmapFactory.decodeFile(path, sampleOptions(sampleSize));
	}

	private static BitmapFactory.Options sampleOptions(int sampleSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = sampleSize;
		return opts;
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
