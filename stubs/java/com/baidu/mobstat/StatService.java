/*
 * Plain stand-in for the Baidu Mobile Statistics (analytics) SDK, which no registry serves.
 * It records nothing and sends nothing; it only lets the app's calls run.
 */
package com.baidu.mobstat;

import android.content.Context;

/**
 * Empty; unlike Baidu's, records nothing.
 */
public final class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}
}
