/*
 * One row of the hottest table. parseJsonArray builds rows from server JSON, and HottestDao builds
 * them from database rows or writes them. sort sets the display order, highest first, and
 * getNextOne steps through it.
 */
package com.cyberia.recom.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 最热推荐 
 */
public final class Hottest extends Entity {
	long id;
	long sid;
	String title;
	String icon;
	int sort;
	String cimg;
	long add_time;
	int type;
	String type_content;
	
	public long getId() { return id; }
	public long getSid() { return sid; }
	public String getTitle() { return title; }
	public String getIcon() { return icon; }
	public int getSort() { return sort; }
	public String getCimg() { return cimg; }
	public long getAdd_time() { return add_time; }
	public int getType() { return type; }
	public String getType_content() { return type_content; }
	
	/**
	 * A null or empty array gives an empty list. Non-object elements are skipped. A missing key
	 * becomes 0 for numbers and "" for strings.
	 */
	static ArrayList<Hottest> parseJsonArray(JSONArray ja) {
		ArrayList<Hottest> result = new ArrayList<Hottest>();
		if(ja!=null&&ja.length()>0) {
			for(int i=0; i<ja.length(); i++) {
				JSONObject jo = ja.optJSONObject(i);
				if(jo!=null) {
					Hottest entity = new Hottest();
					entity.id = jo.optLong("id");
					entity.sid = jo.optLong("sid");
					entity.title = jo.optString("title");
					entity.icon = jo.optString("icon");
					entity.sort = jo.optInt("sort");
					entity.cimg = jo.optString("cimg");
					entity.add_time = jo.optLong("add_time");
					entity.type = jo.optInt("type");
					entity.type_content = jo.optString("type_content");
					result.add(entity);
				}
			}
		}
		return result;
	}
}
