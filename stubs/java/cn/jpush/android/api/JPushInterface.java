/*
 * Plain stand-in for the JPush push service SDK, which no registry serves. It connects to no
 * server and delivers no push; it only lets the app's calls run.
 */
package cn.jpush.android.api;

import android.content.Context;

public final class JPushInterface {

	public static void init(Context context) {
	}

	public static void setAlias(Context context, String alias, Object callback) {
	}
}
