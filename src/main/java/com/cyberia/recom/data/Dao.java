/*
 * Base for table accessors. Each instance owns a new DbHelper and maps rows to entities and back.
 */
package com.cyberia.recom.data;

import android.content.ContentValues;
import android.database.Cursor;

abstract class Dao {
	protected final DbHelper db = new DbHelper();
	
	protected abstract Entity loadEntity(Cursor cursor);
	
	protected abstract ContentValues buildValues(Entity entity);
	
}
