/*
 * Holds two mutable static values, dest_id and versionName, for app-wide reading and writing.
 */
package com.cyberia.recom;

public final class AppMemory {
	public static int dest_id;
	public static String versionName;
}
