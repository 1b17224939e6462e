/*
 * Loads all perfectday rows as PerfectDay objects, ordered by sort descending, using a column list
 * read from the table once in the constructor. Each call opens and closes the database itself.
 */
package com.cyberia.recom.data;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

public final class PerfectDayDao extends Dao{
	
	private static final String TABLE = "perfectday";
	
	private final String[] COLUMNS ;
	
	public PerfectDayDao() {
		db.open();
		// Columns are captured here once; later schema changes are not seen by this instance.
		COLUMNS = db.getTableColumns(TABLE, "_id");
		db.close();
	}
	
	public ArrayList<PerfectDay> getPerfectDays(){
		ArrayList<PerfectDay> temp = new ArrayList<PerfectDay>();
		db.open();
		// All rows, no filter; highest sort first.
		Cursor cursor = db.select(TABLE, COLUMNS, null, null, null, null, "sort DESC");
		if (cursor!=null) {
			if(cursor.getCount()>0){
				do {
					// loadEntity builds a PerfectDay in every case, so this cast holds.
					PerfectDay entity = (PerfectDay) loadEntity(cursor);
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
		PerfectDay entity = new PerfectDay();
		entity.id = cursor.getLong(cursor.getColumnIndex("id"));
		entity.sid = cursor.getLong(cursor.getColumnIndex("sid"));
		entity.title = cursor.getString(cursor.getColumnIndex("title"));
		entity.cover_img = cursor.getString(cursor.getColumnIndex("cover_img"));
		entity.bg_img = cursor.getString(cursor.getColumnIndex("bg_img"));
		entity.content = cursor.getString(cursor.getColumnIndex("content"));
		entity.vtime = cursor.getString(cursor.getColumnIndex("vtime"));
		entity.vaddr = cursor.getString(cursor.getColumnIndex("vaddr"));
		entity.sort = cursor.getInt(cursor.getColumnIndex("sort"));
		entity.day_patch = cursor.getString(cursor.getColumnIndex("day_patch"));
		entity.json_data = cursor.getString(cursor.getColumnIndex("json_data"));
		// Fields are read by column name, so each name used here must be in the table, or
		// getColumnIndex returns -1.
		entity.add_time = cursor.getLong(cursor.getColumnIndex("add_time"));
		return entity;
	}

	@Override
	protected ContentValues buildValues(Entity entity) {
		return null;
	}
}
