/*
 * Wraps one private preferences file, named after the package, behind static typed getters and
 * putters.
 */
package com.cyberia.recom.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences; init must run once before the getters and putters.
 */
public final class PrefUtil {
	/**
	 * Stays null until init runs, so any getter or putter called earlier throws
	 * NullPointerException.
	 */
	private static SharedPreferences prefs;

	public static void init(Context context) {
		prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	public static String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public static void putString(String key, String value) {
		// commit writes synchronously before it returns, and its success flag is ignored.
		prefs.edit().putString(key, value).commit();
	}

	public static long getLong(String key, long defValue) {
		return prefs.getLong(key, defValue);
	}

	public static void putLong(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}
}
