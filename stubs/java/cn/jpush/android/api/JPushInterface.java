/*
 * Plain stand-in for the JPush push service SDK, which no registry serves. It connects to no
 * server and delivers no push; it only lets the app's calls run.
 */
package cn.jpush.android.api;

import android.content.Context;

public final class JPushInterface {
	/** Broadcast sent when the user opens a push's notification. */
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	/** The push's extra JSON, as text. */
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	/**
	 * Empty, unlike JPush: nothing registers or connects.
	 */
	public static void init(Context context) {
	}

	public static void setAlias(Context context, String alias, Object callback) {
	}
}
