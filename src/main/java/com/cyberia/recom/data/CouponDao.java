/*
 * Reads and writes the coupon table through its own DbHelper. Each public method opens the
 * database, does its work and closes it again. Syncing is done in two steps: getExistIds lists the
 * local ids, then mergeUpdateData uses that list with a server update. It deletes any id the
 * server no longer marks as valid, inserts new rows, and returns the image URLs the new rows need.
 */
package com.cyberia.recom.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠信息 
 */
public final class CouponDao extends Dao {
	final private static String TABLE = "coupon";
	/**
	 * Every column of the table except _id. It is read once in the constructor, so the coupon
	 * table must already exist and initPath must have run.
	 */
	final private String[] COLUMNS;
	
	public CouponDao() {
		db.open();
		COLUMNS = db.getTableColumns(TABLE, "_id");
		db.close();
	}
	
	/**
	 * select leaves the cursor on its first row, so the do-while reads that row before moving on.
	 * The getCount check skips an empty table. Rows come back highest sort first.
	 */
	public ArrayList<Coupon> getAllCoupons() {
		ArrayList<Coupon> result = new ArrayList<Coupon>();
		db.open();
		Cursor cur = db.select(TABLE, COLUMNS, null, null, null, null, "sort DESC");
		if(cur!=null) {
			if(cur.getCount()>0) {
				do {
					result.add((Coupon)loadEntity(cur));
				} while(cur.moveToNext());
			}
			cur.close();
		}
		db.close();
		return result;
	}
	
	/**
	 * The MAX query always yields one row, and its single column is read at index 0. The method
	 * returns 0 only when no cursor comes back at all.
	 */
	public long getMaxAddTime() {
		long add_time = 0;
		db.open();
		Cursor cur = db.execSql("SELECT MAX(add_time) FROM "+ TABLE);
		if(cur!=null) {
			if(cur.getCount()>0) {
				add_time = cur.getLong(0);
			}
			cur.close();
		}
		db.close();
		return add_time;
	}
	
	/**
	 * Writes only the received column, matched by the entity's server id. Whether any row changed
	 * is not reported to the caller.
	 */
	public void updateEntity(Coupon entity) {
		ContentValues values = new ContentValues();
		values.put("received", entity.received);
		db.open();
		db.update(TABLE, values, "id="+entity.getId(), null);
		db.close();
	}

	/**
	 * Builds a comma-separated list of server ids, e.g. "3,7,12", which is used as the existIds
	 * argument of mergeUpdateData. An empty table gives "".
	 */
	public String getExistIds() {
		StringBuilder sb = new StringBuilder();
		db.open();
		Cursor cur = db.select(TABLE, COLUMNS, null, null, null, null, null);
		if(cur!=null) {
			if(cur.getCount()>0) {
				do {
					if(sb.length()>0) sb.append(",");
					sb.append(""+cur.getLong(cur.getColumnIndex("id")));
				} while(cur.moveToNext());
			}
			cur.close();
		}
		db.close();
		return sb.toString();
	}

	/**
	 * 需要下载图片的URL
	 */
	public ArrayList<String> mergeUpdateData(JSONObject updateJson, String existIds) {
		if(updateJson==null) return null;
		ArrayList<String> downloadUrls = new ArrayList<String>();
		db.open();
		if(updateJson.has("old_data")) {  //删除已过期
			JSONObject old_data = updateJson.optJSONObject("old_data");
			// With existIds "3,7" and old_data {"3":true}, only id 7 is deleted. Any id missing
			// from old_data or mapped to false counts as expired. An empty existIds splits to
			// [""], which appends nothing, so no delete runs.
			String[] ids = existIds.split(",");
			if(old_data!=null&&ids!=null&&ids.length>0) {
				StringBuilder sb = new StringBuilder();
				for(String id: ids) {
					if(!old_data.optBoolean(id)) {
						if(sb.length()>0) sb.append(",");
						sb.append(id);
					}
				}
				if(sb.length()>0) {
					db.delete(TABLE, "id IN ("+sb.toString()+")", null);
				}
			}
		}
		if(updateJson.has("new_data")) {  //新增加数据
			ArrayList<Coupon> coupons = Coupon.parseJsonArray(updateJson.optJSONArray("new_data"));
			if(coupons!=null&&!coupons.isEmpty()) {
				for(Coupon coupon: coupons) {
					// The cover URL already carries the -250x206 suffix from getCover_img. The
					// coupon image is added without a suffix.
					downloadUrls.add(coupon.getCover_img());
					downloadUrls.add(coupon.getCoupon_img());
					try {
						// content_data is expected to be a JSON array of {type, content} items.
						// Each item of type "img", in any letter case, adds content+"-580x0". If
						// the string is empty or not valid JSON, a JSONException is thrown and
						// logged, and the coupon is still inserted.
						JSONArray content_data = new JSONArray(coupon.getContent_data());
						if(content_data!=null&&content_data.length()>0) {
							for(int i=0; i<content_data.length(); i++) {
								JSONObject jo = content_data.optJSONObject(i);
								if(jo!=null) {
									String type = jo.optString("type");
									if(type!=null && type.equalsIgnoreCase("img")) {
										String url = jo.optString("content");
										if(!TextUtils.isEmpty(url))
											downloadUrls.add(url+"-580x0");
									}
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The insert happens after the URLs are collected, and for every parsed
					// coupon, even those whose content_data failed to parse.
					ContentValues values = buildValues(coupon);
					db.insert(TABLE, values);
				}
			}
		}
		db.close();
		return downloadUrls;
	}

	/**
	 * Columns are looked up by name, so their order in COLUMNS does not matter. received is stored
	 * as an integer, and any value above 0 reads as true.
	 */
	@Override
	protected Entity loadEntity(Cursor cursor) {
		Coupon entity = new Coupon();
		entity.id = cursor.getLong(cursor.getColumnIndex("id"));
		entity.sid = cursor.getLong(cursor.getColumnIndex("sid"));
		entity.title = cursor.getString(cursor.getColumnIndex("title"));
		entity.cover_img = cursor.getString(cursor.getColumnIndex("cover_img"));
		entity.coupon_img = cursor.getString(cursor.getColumnIndex("coupon_img"));
		entity.sort = cursor.getInt(cursor.getColumnIndex("sort"));
		entity.intro = cursor.getString(cursor.getColumnIndex("intro"));
		entity.content = cursor.getString(cursor.getColumnIndex("content"));
		entity.json_data = cursor.getString(cursor.getColumnIndex("json_data"));
		entity.content_data = cursor.getString(cursor.getColumnIndex("content_data"));
		entity.status = cursor.getInt(cursor.getColumnIndex("status"));
		entity.add_time = cursor.getLong(cursor.getColumnIndex("add_time"));
		entity.received = cursor.getInt(cursor.getColumnIndex("received"))>0;
		return entity;
	}

	/**
	 * received is not written here, so rows inserted by mergeUpdateData don't carry it. It is set
	 * only through updateEntity or importDbModifiMap.
	 */
	@Override
	protected ContentValues buildValues(Entity entity) {
		Coupon coupon = (Coupon)entity;
		ContentValues values = new ContentValues();
		values.put("id", coupon.id);
		values.put("sid", coupon.sid);
		values.put("title", coupon.title);
		values.put("cover_img", coupon.cover_img);
		values.put("coupon_img", coupon.coupon_img);
		values.put("sort", coupon.sort);
		values.put("intro", coupon.intro);
		values.put("content", coupon.content);
		values.put("json_data", coupon.json_data);
		values.put("content_data", coupon.content_data);
		values.put("status", coupon.status);
		values.put("add_time", coupon.add_time);
		return values;
	}
}
