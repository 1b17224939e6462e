/*
 * A coupon as stored in the coupon table. parseJsonArray builds coupons from a server JSON array,
 * and CouponDao builds them from database rows and writes them back. The received flag is never
 * read from JSON. It is filled only from the database or through setReceived.
 */
package com.cyberia.recom.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 优惠信息 
 */
public final class Coupon extends Entity {
	long id;
	long sid;
	String title;
	String cover_img;
	String coupon_img;
	int sort;
	String intro;
	String content;
	String json_data;
	String content_data;
	int status;
	long add_time;
	boolean received;
	
	public long getId() { return id; }
	public long getSid() { return sid; }
	public String getTitle() { return title; }
	/**
	 * Adds a size suffix on every read, e.g. "a.jpg" becomes "a.jpg-250x206". Null or empty values
	 * come back unchanged. The field itself keeps the bare value, so buildValues stores it without
	 * the suffix.
	 */
	public String getCover_img() { return (cover_img!=null&&cover_img.length()>0? cover_img+"-250x206": cover_img); }
	public String getCoupon_img() { return coupon_img; }
	public int getSort() { return sort; }
	public String getIntro() { return intro; }
	public String getContent() { return content; }
	public String getJson_data() { return json_data; }
	public String getContent_data() { return content_data; }
	public int getStatus() { return status; }
	public long getAdd_time() { return add_time; }
	public boolean isReceived() { return received; }
	public void setReceived(boolean received) { this.received = received; }
	
	/**
	 * A null or empty array gives an empty list, never null. Elements that are not objects are
	 * skipped. A missing key becomes 0 for numbers and "" for strings. received stays false.
	 */
	static ArrayList<Coupon> parseJsonArray(JSONArray ja) {
		ArrayList<Coupon> result = new ArrayList<Coupon>();
		if(ja!=null&&ja.length()>0) {
			for(int i=0; i<ja.length(); i++) {
				JSONObject jo = ja.optJSONObject(i);
				if(jo!=null) {
					Coupon entity = new Coupon();
					entity.id = jo.optLong("id");
					entity.sid = jo.optLong("sid");
					entity.title = jo.optString("title");
					entity.cover_img = jo.optString("cover_img");
					entity.coupon_img = jo.optString("coupon_img");
					entity.sort = jo.optInt("sort");
					entity.intro = jo.optString("intro");
					entity.content = jo.optString("content");
					entity.json_data = jo.optString("json_data");
					entity.content_data = jo.optString("content_data");
					entity.status = jo.optInt("status");
					entity.add_time = jo.optLong("add_time");
					result.add(entity);
				}
			}
		}
		return result;
	}
}
