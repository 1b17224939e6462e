/*
 * Reads and writes the hottest table through its own DbHelper, opening and closing it in each
 * public method. Syncing matches CouponDao: getExistIds lists local ids, and mergeUpdateData
 * deletes rows the server no longer marks valid and inserts new ones. It returns only the icon
 * URLs for download. getNextOne cycles through rows by descending sort.
 */
package com.cyberia.recom.data;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 最热推荐 
 */
public final class HottestDao extends Dao {
	final private static String TABLE = "hottest";
	final private String[] COLUMNS;
	
	public HottestDao() {
		db.open();
		COLUMNS = db.getTableColumns(TABLE, "_id");
		db.close();
	}
	
	public ArrayList<Hottest> getAllHottest() {
		ArrayList<Hottest> result = new ArrayList<Hottest>();
		db.open();
		Cursor cur = db.select(TABLE, COLUMNS, null, null, null, null, "sort DESC");
		if(cur!=null) {
			if(cur.getCount()>0) {
				do {
					result.add((Hottest)loadEntity(cur));
				} while(cur.moveToNext());
			}
			cur.close();
		}
		db.close();
		return result;
	}
	
	/**
	 * Returns the row with the next lower sort, wrapping to the highest. With sorts 30, 20, 10:
	 * old 20 gives 10, old 10 gives 30, and a null old gives 30. An empty table gives null.
	 */
	public Hottest getNextOne(Hottest old) {
		Hottest entity = null;
		db.open();
		if(old!=null) {
			// Ordered by sort DESC, so the first row is the largest sort below old's value.
			Cursor cursor = db.select(TABLE, COLUMNS, "sort<"+old.sort, null, null, null, "sort DESC");
			if(cursor!=null) {
				if(cursor.getCount()>0) {
					entity =(Hottest) loadEntity(cursor);
				}
				cursor.close();
			}
		}
		if(entity==null) {
			Cursor cursor = db.select(TABLE, COLUMNS, null, null, null, null, "sort DESC");
			if(cursor!=null) {
				if(cursor.getCount()>0) {
					entity =(Hottest) loadEntity(cursor);
				}
				cursor.close();
			}
		}
		db.close();
		return entity;
	}

	@Override
	protected Entity loadEntity(Cursor cursor) {
		Hottest entity = new Hottest();
		entity.id = cursor.getLong(cursor.getColumnIndex("id"));
		entity.sid = cursor.getLong(cursor.getColumnIndex("sid"));
		entity.title = cursor.getString(cursor.getColumnIndex("title"));
		entity.icon = cursor.getString(cursor.getColumnIndex("icon"));
		entity.sort = cursor.getInt(cursor.getColumnIndex("sort"));
		entity.cimg = cursor.getString(cursor.getColumnIndex("cimg"));
		entity.add_time = cursor.getLong(cursor.getColumnIndex("add_time"));
		entity.type = cursor.getInt(cursor.getColumnIndex("type"));
		entity.type_content = cursor.getString(cursor.getColumnIndex("type_content"));
		return entity;
	}

	@Override
	protected ContentValues buildValues(Entity entity) {
		Hottest hot = (Hottest)entity;
		ContentValues values = new ContentValues();
		values.put("id", hot.id);
		values.put("sid", hot.sid);
		values.put("title", hot.title);
		values.put("icon", hot.icon);
		values.put("sort", hot.sort);
		values.put("cimg", hot.cimg);
		values.put("add_time", hot.add_time);
		values.put("type", hot.type);
		values.put("type_content", hot.type_content);
		return values;
	}

	/**
	 * Comma-separated server ids, e.g. "5,8". An empty table gives "", which mergeUpdateData
	 * treats as deleting nothing.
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
			ArrayList<Hottest> hottests = Hottest.parseJsonArray(updateJson.optJSONArray("new_data"));
			if(hottests!=null&&!hottests.isEmpty()) {
				for(Hottest hot: hottests) {
					// The icon is added with no size suffix and may be "" when the JSON lacks it.
					downloadUrls.add(hot.getIcon());
					ContentValues values = buildValues(hot);
					db.insert(TABLE, values);
				}
			}
		}
		db.close();
		return downloadUrls;
	}
	
}
