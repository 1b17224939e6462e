/*
 * Reads the interview data for one scenic grid id in two passes inside a single open database
 * session. The first pass reads every interview_detail row with that sr_id, highest sort first.
 * The second pass reads, for each detail, the interview_base row whose id equals the detail's bid.
 * Each pair is returned in a map keyed "detail" and "base". Rows become entities through the two
 * private loaders, not through the inherited loadEntity and buildValues hooks, which return null
 * here.
 */
package com.cyberia.recom.data;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

public final class InterviewDao extends Dao{
	
	private static final String TABLE_INTERVIEW_BASE = "interview_base";
	private static final String TABLE_INTERVIEW_DETAIL = "interview_detail";

	private static final String[] COLUMNS_INTERVIEW_BASE = new String[]{"id","sid","name","from1","face_img","memo","reporter","sr_ids","sr_d","add_time"};
	private static final String[] COLUMNS_INTERVIEW_DETAIL = new String[]{"id","bid","sid","sr_id","type","text","add_time","update_time","sort"};
	
	/**
	 * 根据风光id获取风光轶事
	 * @param sr_id 风光网格id
	 */
	public ArrayList<HashMap<String,Object>> getInterviewData(long sr_id){
		// One map per detail row, kept in the cursor's sort-descending order; the base lookup
		// below adds to these same maps.
		ArrayList<HashMap<String,Object>> temp = new ArrayList<HashMap<String,Object>>();
		db.open();
		Cursor cursor = db.select(TABLE_INTERVIEW_DETAIL, COLUMNS_INTERVIEW_DETAIL, "sr_id="+sr_id, null, null, null, "sort DESC");
		if (cursor!=null) {
			if(cursor.getCount()>0){
				// Reads the current row before advancing, so the cursor is expected to sit on its
				// first row when select returns.
				do {
					HashMap<String,Object> map = new HashMap<String, Object>();
					InterviewDetail detail = loadDetailEntity(cursor);
					map.put("detail", detail);
					temp.add(map);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
	
		if(!temp.isEmpty()){
			int cnt = temp.size();
			for (int i = 0; i < cnt; i++) {
				HashMap<String,Object> map = temp.get(i);
				InterviewDetail detail = (InterviewDetail) map.get("detail");
				if(detail!=null){
					// A bid with no matching base row leaves the map without a "base" key, so
					// callers must treat that key as optional.
					cursor = db.select(TABLE_INTERVIEW_BASE, COLUMNS_INTERVIEW_BASE, "id="+detail.getBid(), null, null, null, null);
					if (cursor!=null) {
						if(cursor.getCount()>0){
							// Only the first matching base row is used.
							InterviewBase base = loadBaseEntity(cursor);
							map.put("base", base);
						}
						cursor.close();
					}
				}
			}
		}
		
		// The database stays open across both passes and is closed once here.
		db.close();
		return temp;
	}
	
	
	
	private InterviewBase loadBaseEntity(Cursor cursor) {
		InterviewBase entity = new InterviewBase();
		entity.id = cursor.getLong(cursor.getColumnIndex("id"));
		entity.sid = cursor.getLong(cursor.getColumnIndex("sid"));
		entity.name = cursor.getString(cursor.getColumnIndex("name"));
		entity.from = cursor.getString(cursor.getColumnIndex("from1"));
		entity.face_img = cursor.getString(cursor.getColumnIndex("face_img"));
		entity.memo = cursor.getString(cursor.getColumnIndex("memo"));
		entity.reporter = cursor.getInt(cursor.getColumnIndex("reporter"));
		entity.sr_ids = cursor.getString(cursor.getColumnIndex("sr_ids"));
		entity.sr_d = cursor.getString(cursor.getColumnIndex("sr_d"));
		entity.add_time = cursor.getLong(cursor.getColumnIndex("add_time"));
		return entity;
	}
	
	private InterviewDetail loadDetailEntity(Cursor cursor) {
		InterviewDetail entity = new InterviewDetail();
		entity.id = cursor.getLong(cursor.getColumnIndex("id"));
		entity.bid = cursor.getLong(cursor.getColumnIndex("bid"));
		entity.sid = cursor.getLong(cursor.getColumnIndex("sid"));
		entity.sr_id = cursor.getLong(cursor.getColumnIndex("sr_id"));
		entity.type = cursor.getInt(cursor.getColumnIndex("type"));
		entity.text = cursor.getString(cursor.getColumnIndex("text"));
		entity.add_time = cursor.getLong(cursor.getColumnIndex("add_time"));
		entity.update_time = cursor.getLong(cursor.getColumnIndex("update_time"));
		entity.sort = cursor.getInt(cursor.getColumnIndex("sort"));
		return entity;
	}



	@Override
	protected Entity loadEntity(Cursor cursor) {
		return null;
	}



	@Override
	protected ContentValues buildValues(Entity entity) {
		return null;
	}

}
