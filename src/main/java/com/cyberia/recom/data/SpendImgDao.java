/*
 * Reads image rows of the spend_imgs table, either all rows for one parent id or a single row by
 * image id. Each query opens the shared db connection and closes it again before returning. Path
 * results get the caller's suffix appended, and the lists leave out rows whose path is empty.
 * loadEntity turns the current cursor row into a SpendImg, and the list queries call it once per
 * row in descending sort order.
 */
package com.cyberia.recom.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;

public final class SpendImgDao extends Dao {
	private static final String TABLE = "spend_imgs";

	/**
	 * loadEntity reads each of these columns by name, so any column it reads must stay in this
	 * list.
	 */
	private static final String[] COLUMNS = new String[] { "id", "pid", "type",
			"text", "path", "mime", "width", "height", "sort", "add_time" };

	public String getSpendFirstImg(long pid, String suffix) {
		String res = "";
		db.open();
		// Descending sort puts the row with the largest sort value first. The path is read without
		// a move call, so select must leave the cursor on that first row.
		Cursor cursor = db.select(TABLE, COLUMNS, "pid=" + pid, null, null,
				null, "sort DESC");

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				res = cursor.getString(cursor.getColumnIndex("path"));
				// The suffix is added only to a non-empty path, so an empty or null path is
				// returned as it is. For example, path a.jpg with suffix -s gives a.jpg-s.
				if (!TextUtils.isEmpty(res)) {
					res += suffix;
				}
			}
			cursor.close();
		}

		db.close();

		return res;
	}

	public String getSpendImg(long id, String suffix) {
		String res = "";
		db.open();
		Cursor cursor = db.select(TABLE, COLUMNS, "id=" + id, null, null, null,
				null);

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				res = cursor.getString(cursor.getColumnIndex("path"));
				if (!TextUtils.isEmpty(res)) {
					res += suffix;
				}
			}
			cursor.close();
		}

		db.close();

		return res;
	}

	public int getSpendImgCnt(long pid) {
		int res = 0;
		db.open();
		Cursor cursor = db.select(TABLE, COLUMNS, "pid=" + pid, null, null,
				null, null);

		if (cursor != null) {
			// Counts every row for the pid, including rows whose path is empty, so the count can
			// be larger than the size of the list from getSpendImgs.
			res = cursor.getCount();
			cursor.close();
		}

		db.close();

		return res;
	}

	public ArrayList<SpendImg> getSpendImgEntities(long pid, String suffix) {
		ArrayList<SpendImg> res = new ArrayList<SpendImg>();
		db.open();

		Cursor cursor = db.select(TABLE, COLUMNS, "pid=" + pid, null, null,
				null, "sort DESC");
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				do {
					SpendImg ent = (SpendImg) loadEntity(cursor);
					// Each kept entity carries its suffixed path, and entities with no path are
					// dropped.
					if (ent != null && !TextUtils.isEmpty(ent.path)) {
						ent.path += suffix;
						res.add(ent);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		db.close();

		return res;
	}

	public ArrayList<String> getTopFiveSpendImgs(long pid, String suffix) {
		ArrayList<String> res = new ArrayList<String>();
		db.open();

		Cursor cursor = db.select(TABLE, COLUMNS, "pid=" + pid, null, null,
				null, "sort DESC");
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				// Stops after five paths or at the last row, and skipped empty paths don't count
				// toward the five. With seven rows where the second has no path, the result holds
				// rows one and three to six.
				do {
					SpendImg ent = (SpendImg) loadEntity(cursor);
					if (ent != null && !TextUtils.isEmpty(ent.path)) {
						res.add(ent.path + suffix);
					}
				} while (res.size() < 5 && cursor.moveToNext());
			}
			cursor.close();
		}

		db.close();

		return res;
	}

	public ArrayList<String> getSpendImgs(long pid, String suffix) {
		ArrayList<String> res = new ArrayList<String>();
		db.open();

		Cursor cursor = db.select(TABLE, COLUMNS, "pid=" + pid, null, null,
				null, "sort DESC");
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				do {
					SpendImg ent = (SpendImg) loadEntity(cursor);
					if (ent != null && !TextUtils.isEmpty(ent.path)) {
						res.add(ent.path + suffix);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		db.close();

		return res;
	}

	protected Entity loadEntity(Cursor cursor) {
		SpendImg res = new SpendImg();
		res.id = cursor.getLong(cursor.getColumnIndex("id"));
		res.pid = cursor.getLong(cursor.getColumnIndex("pid"));
		res.type = cursor.getInt(cursor.getColumnIndex("type"));
		res.text = cursor.getString(cursor.getColumnIndex("text"));
		res.path = cursor.getString(cursor.getColumnIndex("path"));
		res.mime = cursor.getString(cursor.getColumnIndex("mime"));
		res.width = cursor.getInt(cursor.getColumnIndex("width"));
		res.height = cursor.getInt(cursor.getColumnIndex("height"));
		res.sort = cursor.getInt(cursor.getColumnIndex("sort"));
		res.add_time = cursor.getLong(cursor.getColumnIndex("add_time"));

		return res;
	}

	@Override
	protected ContentValues buildValues(Entity entity) {
		return null;
	}
}
