/*
 * Manages one SQLite file at dbDir/cyberia.db. initPath must run before any DbHelper is built.
 * Every instance shares one static lock but keeps its own database handle, which open sets and
 * close releases. Callers use package-private helpers between open and close. The class can also
 * replace the file with a bundled asset copy. getDbModifiMap and importDbModifiMap move the user's
 * received and want_to flags out of the database and back in as comma-separated id strings.
 */
package com.cyberia.recom.data;

import android.content.ContentValues;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * 数据库辅助类 
 */
public final class DbHelper {
	private static final String TAG = "DbHelper";
	/**
	 * Static, so it is shared by every instance. open, openReadOnlyDb, close, update, delete,
	 * insert, isDbExist and deleteDb hold it. select, execSql, getCount and getTableColumns do
	 * not.
	 */
	private static final Object lock = new Object();
	private static final String KEY_COUPON_IDS = "coupon_ids";
	private static final String KEY_SPEND_IDS = "spend_ids";
	private final File dbFile;
	/**
	 * Replaced on each open call. Most helpers do nothing, returning null, 0 or false, while it is
	 * null.
	 */
	private SQLiteDatabase db;
	public final static String dbName = "cyberia.db";
	public static String dbDir;
	private static final int BUFFER = 8192;
	
	/**
	 * Only the first call with a non-null name sets dbDir, e.g. "com.x" gives
	 * "/data/data/com.x/databases". Later calls are ignored, and missing folders are created.
	 */
	public static void initPath(String packageName) {
		if(dbDir == null && packageName != null) {
			dbDir = "/data/data/" + packageName + "/databases";
		    File folder = new File(dbDir);
		    if(!folder.exists()) {
		    	folder.mkdirs();
		    }
		}
	}
	
	/**
	 * dbDir is read here, once, so an instance built before initPath keeps that earlier path.
	 */
	public DbHelper() {
		dbFile = new File(dbDir, dbName);
	}
	
	public boolean isDbExist() {
		synchronized(lock) {
			return dbFile!=null? dbFile.exists(): false;
		}
	}
	
	public void deleteDb() {
		synchronized(lock) {
			if(db != null && db.isOpen()) {
				db.close();
			}
			if(dbFile != null && dbFile.exists()) {
				dbFile.delete();
			}
		}
	}
	
	/**
	 * Example: received coupons 4 and 9 give "coupon_ids" → "4,9". A key is left out when no rows
	 * match, so an empty map means no flags are set. The spend table must exist along with coupon.
	 */
	public HashMap<String, String> getDbModifiMap() {
		HashMap<String, String> map = new HashMap<String, String>();
		open();
		Cursor cur1 = db.query("coupon", new String[]{"id"}, "received>0", null, null, null, null);
		if(cur1!=null) {
			if(cur1.getCount()>0) {
				StringBuffer sb1 = new StringBuffer();
				cur1.moveToFirst();
				do {
					if(sb1.length()>0) sb1.append(",");
					sb1.append(""+cur1.getLong(0));
				} while(cur1.moveToNext());
				map.put(KEY_COUPON_IDS, sb1.toString());
			}
			cur1.close();
		}
		Cursor cur2 = db.query("spend", new String[]{"id"}, "want_to>0", null, null, null, null);
		if(cur2!=null) {
			if(cur2.getCount()>0) {
				StringBuffer sb2 = new StringBuffer();
				cur2.moveToFirst();
				do {
					if(sb2.length()>0) sb2.append(",");
					sb2.append(""+cur2.getLong(0));
				} while(cur2.moveToNext());
				map.put(KEY_SPEND_IDS, sb2.toString());
			}
			cur2.close();
		}
		close();
		return map;
	}
	
	/**
	 * Sets received or want_to to true for the listed ids. The id strings go into the IN clause as
	 * they are, so they must be comma-separated numbers like those getDbModifiMap produces. A null
	 * map does nothing.
	 */
	public void importDbModifiMap(HashMap<String, String> map) {
		if(map!=null) {
			open();
			String coupon_ids = map.get(KEY_COUPON_IDS);
			if(coupon_ids!=null&&coupon_ids.length()>0) {
				ContentValues values = new ContentValues();
				values.put("received", true);
				db.update("coupon", values, "id IN ("+coupon_ids+")", null);
			}
			String spend_ids = map.get(KEY_SPEND_IDS);
			if(spend_ids!=null&&spend_ids.length()>0) {
				ContentValues values = new ContentValues();
				values.put("want_to", true);
				db.update("spend", values, "id IN ("+spend_ids+")", null);
			}
			close();
		}
	}
	
	/**
	 * Replaces the database with the copy bundled in assets, deleting any existing file first.
	 * A failed copy deletes the partial file and throws.
	 */
	public void copyFromAssets(AssetManager assets) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		File toFile = new File(dbDir, dbName);
		if(!toFile.getParentFile().exists())
			toFile.getParentFile().mkdirs();
		if(toFile.exists())
			toFile.delete();
		try {
			in = new BufferedInputStream(assets.open(dbName), BUFFER);
			out = new BufferedOutputStream(new FileOutputStream(toFile), BUFFER);
			byte[] buffer = new byte[BUFFER];
			// Copies up to BUFFER bytes per pass until read returns -1 at the end of the asset.
			for(int len; (len=in.read(buffer))!= -1;) {
				out.write(buffer, 0, len);
			}
			out.flush();
		} catch(IOException e) {
			Log.e(TAG, "copyAssetFile >> IOException "+e.getMessage());
			e.printStackTrace();
			toFile.delete();
			throw e;
		} finally {
			if(in != null) in.close();
			if(out != null) out.close();
		}
	}
	
	/**
	 * Opens a new handle each time and overwrites db without closing the previous one, so each
	 * open should be paired with close. The file is created if it does not exist.
	 */
	SQLiteDatabase open() {
		synchronized(lock) {
			db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
		}
		return db;
	}
	
	/**
	 * Fails if the file does not exist, because unlike open it does not create it.
	 */
	SQLiteDatabase openReadOnlyDb() {
		synchronized(lock) {
			db = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
		}
		return db;
	}
	
	void close() {
		if(db!=null) {
			synchronized(lock) {
				db.close();
			}
		}
	}
	
	/**
	 * db must be open. LIMIT 1 is used because only the column names are needed, and they come
	 * back even for an empty table. The array is one slot shorter than the column count, so
	 * filterColumn must be among the table's columns. A null return means db is null or no cursor
	 * came back.
	 */
	String[] getTableColumns(String table, String filterColumn) {
		String[] result = null;
		if(db!=null) {
			Cursor cursor = db.rawQuery("SELECT * FROM "+table +" LIMIT 1;", null);
			if(cursor!=null) {
				String[] columns = cursor.getColumnNames();
				result = new String[columns.length - 1];
				int index = 0;
				for(String column: columns) {
					if(!column.equals(filterColumn))
						result[index++] = column;
				}
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * The cursor is moved to its first row before it is returned. On an empty result that move
	 * fails silently, so callers check getCount before reading.
	 */
	Cursor select(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
		Cursor cursor = null;
		if(db!=null) {
			cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
			if(cursor!=null) {
				cursor.moveToFirst();
			}
		}
		return cursor;
	}
	
	/**
	 * The count comes from the rows of the query below.
	 */
	int getCount(String table, String selection) {
		int count = 0;
		if(table!=null&&table.length()!=0) {
			Cursor cursor = db.query(table, new String[]{"_id"}, selection, null, null, null,null);
			if(cursor!=null) {
				count = cursor.getCount();
				cursor.close();
			}
		}
		return count;
	}
	
	/**
	 * True only when at least one row changed. It is false when db is null.
	 */
	boolean update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		boolean success = false;
		if(db!=null) {
			synchronized(lock) {
				success = db.update(table, values, whereClause, whereArgs) > 0;
			}
		}
		return success;
	}
	
	void delete(String table, String whereClause, String[] whereArgs) {
		if(db!=null) {
			synchronized(lock) {
				db.delete(table, whereClause, whereArgs);
			}
		}
	}
	
	void insert(String table, ContentValues values) {
		if(db!=null) {
			synchronized(lock) {
				db.insert(table, "", values);
			}
		}
	}
	
	/**
	 * Runs raw SQL and returns the cursor placed on its first row, or null when db is null.
	 */
	Cursor execSql(String sqlCmd) {
		Cursor cursor = null;
		if(db!=null) {
			cursor = db.rawQuery(sqlCmd, null);
			if(cursor!=null) {
				cursor.moveToFirst();
			}
		}
		return cursor;
	}
}
