/*
 * Reads values from nested JSON by a path of keys and returns a fixed default instead of throwing
 * when any step is missing. Each getter walks every key but the last with optJSONObject, then
 * reads the last key with the matching opt method. The JSONArray overloads first pick one element
 * and apply the same walk to it.
 */
package com.cyberia.recom.util;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonUtil {
	
	/**
	 * For keys a, b, c the loop moves to jo.a, then jo.a.b, stopping with i at 2, then reads
	 * optString of c; if jo has no object a, the walk ends at null and "" is returned. A single
	 * key skips the loop.
	 */
	public static String getString(JSONObject jo, String... attr){
		if(jo != null && attr != null && attr.length != 0){
			JSONObject childJo = jo;
			int i = 0;
			while(i < attr.length - 1 && childJo != null){
				childJo = childJo.optJSONObject(attr[i++]);
			}
			// A walk that never hits null leaves i at attr.length - 1, so this holds whenever
			// childJo is non-null.
			if (childJo != null && i >= attr.length - 1) {
				return childJo.optString(attr[i]);
			}
		}
		return "";
	}
	
	public static long getLong(JSONObject jo, String... attr){
		if(jo != null && attr != null && attr.length != 0){
			JSONObject childJo = jo;
			int i = 0;
			while(i < attr.length - 1 && childJo != null){
				childJo = childJo.optJSONObject(attr[i++]);
			}
			if (childJo != null && i >= attr.length - 1) {
				return childJo.optLong(attr[i]);
			}
		}
		return 0;
	}
	
	public static double getDouble(JSONObject jo, String... attr){
		if(jo != null && attr != null && attr.length != 0){
			JSONObject childJo = jo;
			int i = 0;
			while(i < attr.length - 1 && childJo != null){
				childJo = childJo.optJSONObject(attr[i++]);
			}
			if (childJo != null && i >= attr.length - 1) {
				// A missing last key gives optDouble's NaN, unlike the 0 returned when the path
				// itself breaks.
				return childJo.optDouble(attr[i]);
			}
		}
		return 0;
	}
	
	public static JSONObject getJsonObject(JSONObject jo, String... attr){
		if(jo != null && attr != null && attr.length != 0){
			JSONObject childJo = jo;
			int i = 0;
			while(i < attr.length - 1 && childJo != null){
				childJo = childJo.optJSONObject(attr[i++]);
			}
			if (childJo != null && i >= attr.length - 1) {
				return childJo.optJSONObject(attr[i]);
			}
		}
		return null;
	}
	
	public static JSONArray getJsonArray(JSONObject jo, String... attr){
		if(jo != null && attr != null && attr.length != 0){
			JSONObject childJo = jo;
			int i = 0;
			while(i < attr.length - 1 && childJo != null){
				childJo = childJo.optJSONObject(attr[i++]);
			}
			if (childJo != null && i >= attr.length - 1) {
				return childJo.optJSONArray(attr[i]);
			}
		}
		return null;
	}
	
	public static Object getObject(JSONObject jo, String... attr){
		if(jo != null && attr != null && attr.length != 0){
			JSONObject childJo = jo;
			int i = 0;
			while(i < attr.length - 1 && childJo != null){
				childJo = childJo.optJSONObject(attr[i++]);
			}
			if(childJo != null && i >= attr.length - 1) {
				return childJo.opt(attr[i]);
			}
		}
		return null;
	}
	
	/**
	 * An out-of-range index gives ""; so does an element that is not an object, because
	 * optJSONObject yields null and the path getter rejects it.
	 */
	public static String getString(JSONArray ja, int index, String... attr){
		if(ja != null && ja.length() != 0 && index >= 0 && index < ja.length()){
			return getString(ja.optJSONObject(index), attr);
		}
		return "";
	}
	
	public static long getLong(JSONArray ja, int index, String... attr){
		if(ja != null && ja.length() != 0 && index >= 0 && index < ja.length()){
			return getLong(ja.optJSONObject(index), attr);
		}
		return 0;
	}
	
	public static Object getObject(JSONArray ja, int index, String... attr){
		if(ja != null && ja.length() != 0 && index >= 0 && index < ja.length()){
			return getObject(ja.optJSONObject(index), attr);
		}
		return null;
	}
	
	/**
	 * Takes one key, not a path, and reads it from the chosen element.
	 */
	public static JSONArray getArray(JSONArray ja, int index, String attr){
		if(ja != null && ja.length() != 0 && index >= 0 && index < ja.length()){
			JSONObject jo = ja.optJSONObject(index);
			if(jo != null){
				return jo.optJSONArray(attr);
			}
		}
		return null;
	}
}
