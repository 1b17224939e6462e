/*
 * Reads the app's own manifest meta-data and version name through PackageManager. When the package
 * can't be looked up, it falls back to the caller's default or to null.
 */
package com.cyberia.recom.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class PackageUtil {

	private static Bundle getMetaData(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// This is null when the manifest declares no meta-data, and the getters below treat
			// that like a failed lookup.
			return info.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The manifest's int meta-data of that name, or defValue when it is missing.
	 */
	public static int getMetaDataInValue(Context context, String name, int defValue) {
		Bundle metaData = getMetaData(context);
		// Bundle also returns defValue when the key is absent or holds a value of another type.
		return metaData == null ? defValue : metaData.getInt(name, defValue);
	}

	public static boolean getMetaDataBoolValue(Context context, String name, boolean defValue) {
		Bundle metaData = getMetaData(context);
		return metaData == null ? defValue : metaData.getBoolean(name, defValue);
	}

	/**
	 * The manifest's versionName, or null when the package can't be read.
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
