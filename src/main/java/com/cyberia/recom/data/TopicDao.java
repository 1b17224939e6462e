/*
 * Loads Topic rows from the topic table, either a single topic by id or every topic of a category
 * in descending sort order. Each query opens the db connection and closes it again before
 * returning.
 */
package com.cyberia.recom.data;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

public final class TopicDao extends Dao {
	private static final String TABLE = "topic";
	private final String[] COLUMNS;

	public TopicDao() {
		db.open();
		// The column list is fetched once per instance, so constructing a TopicDao already opens
		// and closes the connection. loadEntity reads columns by name, so each column it reads
		// must be in this list.
		COLUMNS = db.getTableColumns(TABLE, "_id");
		db.close();
	}

	public Topic getTopicById(long id) {
		Topic res = null;
		db.open();
		Cursor cursor = db.select(TABLE, COLUMNS, "id=" + id, null, null, null,
				null);
		if (cursor != null) {
			// Returns null when no row has the id. The row is read without a move call, so select
			// must leave the cursor on the first row.
			if (cursor.getCount() > 0) {
				res = (Topic) loadEntity(cursor);
			}
			cursor.close();
		}

		db.close();

		return res;
	}

	public ArrayList<Topic> getTopicByCategory(int category) {
		ArrayList<Topic> res = new ArrayList<Topic>();
		db.open();
		Cursor cursor = db.select(TABLE, COLUMNS, "category=" + category, null,
				null, null, "sort DESC");
		if (cursor != null) {
			// A category with no rows gives an empty list, not null.
			if (cursor.getCount() > 0) {
				do {
					res.add((Topic) loadEntity(cursor));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		db.close();

		return res;
	}

	protected Entity loadEntity(Cursor cursor) {
		Topic res = new Topic();
		res.id = cursor.getLong(cursor.getColumnIndex("id"));
		res.sid = cursor.getLong(cursor.getColumnIndex("sid"));
		res.category = cursor.getInt(cursor.getColumnIndex("category"));
		res.type = cursor.getInt(cursor.getColumnIndex("type"));
		res.name = cursor.getString(cursor.getColumnIndex("name"));
		res.subhead = cursor.getString(cursor.getColumnIndex("subhead"));
		res.cover_img = cursor.getString(cursor.getColumnIndex("cover_img"));
		res.sort = cursor.getInt(cursor.getColumnIndex("sort"));
		res.sr_ids = cursor.getString(cursor.getColumnIndex("sr_ids"));
		res.sr_c = cursor.getString(cursor.getColumnIndex("sr_c"));
		res.localData = cursor.getString(cursor.getColumnIndex("localData"));
		res.add_time = cursor.getLong(cursor.getColumnIndex("add_time"));

		return res;
	}

	@Override
	protected ContentValues buildValues(Entity entity) {
		return null;
	}
}
