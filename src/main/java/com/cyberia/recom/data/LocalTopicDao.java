/*
 * Lists every local_topic row as LocalTopic objects, highest sort first. Column names are fetched
 * from the database once, when the DAO is built, and reused by each query; loadEntity maps each
 * row.
 */
package com.cyberia.recom.data;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

public final class LocalTopicDao extends Dao{

	private static final String TABLE = "local_topic";
	
	private final String[] COLUMNS ;
	
	/**
	 * Construction opens and closes the database, so a schema change made after this point is not
	 * reflected in COLUMNS.
	 */
	public LocalTopicDao() {
		db.open();
		COLUMNS = db.getTableColumns(TABLE, "_id");
		db.close();
	}
	
	public ArrayList<LocalTopic> getLocalTopics(){
		ArrayList<LocalTopic> temp = new ArrayList<LocalTopic>();
		db.open();
		// No filter: all rows, ordered by sort descending.
		Cursor cursor = db.select(TABLE, COLUMNS, null, null, null, null, "sort DESC");
		if (cursor!=null) {
			if(cursor.getCount()>0){
				// Reads before advancing, so the cursor must already be on its first row when
				// select returns.
				do {
					LocalTopic entity = (LocalTopic) loadEntity(cursor);
					temp.add(entity);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		db.close();
		return temp;
	}
	
	
	@Override
	protected Entity loadEntity(Cursor cursor) {
		LocalTopic entity = new LocalTopic();
		entity.id = cursor.getLong(cursor.getColumnIndex("id"));
		entity.sid = cursor.getLong(cursor.getColumnIndex("sid"));
		entity.title = cursor.getString(cursor.getColumnIndex("title"));
		entity.face_img = cursor.getString(cursor.getColumnIndex("face_img"));
		entity.name = cursor.getString(cursor.getColumnIndex("name"));
		entity.intro = cursor.getString(cursor.getColumnIndex("intro"));
		entity.sort = cursor.getInt(cursor.getColumnIndex("sort"));
		entity.topic_id = cursor.getLong(cursor.getColumnIndex("topic_id"));
		entity.add_time = cursor.getLong(cursor.getColumnIndex("add_time"));
		return entity;
	}

	@Override
	protected ContentValues buildValues(Entity entity) {
		return null;
	}


}
