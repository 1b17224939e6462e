/*
 * Reads spend rows into Spend objects, resolves their numeric type codes to names through the
 * spend_config table, and writes back the favourite flag. Each query method opens and closes the
 * database on its own, so getCategoryStr, which chains lookups, runs several open/close cycles.
 * The column list is read once in the constructor.
 */
package com.cyberia.recom.data;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

public final class SpendDao extends Dao{
	
	private static final String TABLE = "spend";

	private final String[] COLUMNS ;
	
	public SpendDao() {
		db.open();
		COLUMNS = db.getTableColumns(TABLE, "_id");
		db.close();
	}

	/**
	 * The category name decides which codes are shown. For "餐厅" it shows both food types joined by
	 * a space, for "酒店" the star level, for "购物" the shopping type and for "娱乐" the service type.
	 * Any other category shows its own name. A null entity gives "". Example: food types resolving
	 * to "A" and "" give "A ", trimmed to "A".
	 */
	public String getCategoryStr(Spend entity){
		String temp = "";
		if(entity==null){
			return temp;
		}else{
			temp = getSpendConfigStr("category", entity.getCategory());
			if(temp.equals("餐厅")){
				temp = getSpendConfigStr("food_type", entity.getFood_type())+" "+getSpendConfigStr("food_type", entity.getFood_type2());
			}else if(temp.equals("酒店")){
				temp = getSpendConfigStr("star_level", entity.getStar_level());
			}else if(temp.equals("购物")){
				temp = getSpendConfigStr("shopping_type", entity.getShopping_type());
			}else if(temp.equals("娱乐")){
				temp = getSpendConfigStr("service_type", entity.getService_type());
			}
		}
		return temp.trim();
	}
	
	/**
	 * Looks up the name for one (type, key) pair; a key of zero or below skips the query and
	 * yields "". Double quotes in the stored name become spaces and the ends are trimmed.
	 */
	public String getSpendConfigStr(String type,int key){
		String temp = "";
		if(key>0){
			db.open();
			// type and key are pasted into the SQL text, so type must not contain a single quote.
			Cursor cursor = db.execSql("SELECT * FROM spend_config WHERE type='"+type+"' AND key="+key);
			if (cursor!=null) {
				if(cursor.getCount()>0){
					temp = cursor.getString(cursor.getColumnIndex("name"));
				}
				cursor.close();
			}
			db.close();
		}
		return temp.replace('"', ' ').trim();
	}
	
	/**
	 * 根据id列表查询景点
	 * @param ids 景点id列表
	 */
	public ArrayList<Spend> getSpendByIds(String  ids){
		// ids is a comma-separated list placed verbatim in the IN clause; matches come back in no
		// set order, so the second pass below rebuilds the list in the order of ids.
		ArrayList<Spend> temp = new ArrayList<Spend>();
		if(ids!=null&&ids.length()>0){
			db.open();
			Cursor cursor = db.select(TABLE, COLUMNS, "id IN ("+ids+")", null, null, null, null);
			if (cursor!=null) {
				if(cursor.getCount()>0){
					do {
						Spend entity = (Spend) loadEntity(cursor);
						temp.add(entity);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
			db.close();
		}
		if(!temp.isEmpty()){
			ArrayList<Spend> list = new ArrayList<Spend>();
			// Tokens are compared as exact strings to each id's decimal form, so in "1, 2" the
			// token " 2" matches nothing and that row is left out. A repeated id adds the same
			// Spend again. Example: ids "5,2" with rows read as 2 then 5 gives [5, 2].
			String id_a[] = ids.split(",");
			for (String id : id_a) {
				for (Spend spend : temp) {
					if (id.equals(spend.id+"")) {
						list.add(spend);
					}
				}
			}
			return list;
		}
		// An empty result, including one for null or empty ids, is returned without reordering.
		return temp;
		
	}
	
	/**
	 * 根据id列表查询景点
	 * @param ids 景点id列表
	 */
	public ArrayList<Spend> getSpendByIdsOrderByAttends(String  ids){
		// Unlike getSpendByIds, the order comes from attend_num descending rather than from ids,
		// and a repeated id appears once.
		ArrayList<Spend> temp = new ArrayList<Spend>();
		if(ids!=null&&ids.length()>0){
			db.open();
			Cursor cursor = db.select(TABLE, COLUMNS, "id IN ("+ids+")", null, null, null, "attend_num DESC");
			if (cursor!=null) {
				if(cursor.getCount()>0){
					do {
						Spend entity = (Spend) loadEntity(cursor);
						temp.add(entity);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
			db.close();
		}
		return temp;
	}
	
	/**
	 * 我的收藏
	 */
	public ArrayList<Spend> getFavSpends(){
		ArrayList<Spend> temp = new ArrayList<Spend>();
		db.open();
		// Favourites are rows whose want_to column is above zero, matching how loadEntity reads
		// it.
		Cursor cursor = db.select(TABLE, COLUMNS, "want_to>0", null, null, null, null);
		if (cursor!=null) {
			if(cursor.getCount()>0){
				do {
					Spend entity = (Spend) loadEntity(cursor);
					temp.add(entity);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		db.close();
		return temp;
	}
	
	public Spend getSpendById(long id){
		Spend entity = null;
		db.open();
		Cursor cursor = db.select(TABLE, COLUMNS, "id="+id, null, null, null, null);
		if (cursor!=null) {
			if(cursor.getCount()>0){
				entity = (Spend) loadEntity(cursor);
			}
			cursor.close();
		}
		db.close();
		return entity;
	}
	
	/**
	 * Only want_to is written, since buildValues puts nothing else; entity must not be null, as
	 * its id is read for the WHERE clause.
	 */
	public void updateEntity(Spend entity){
		db.open();
		db.update(TABLE, buildValues(entity), "id="+entity.id, null);
		db.close();
	}

	@Override
	protected Entity loadEntity(Cursor cursor) {
		Spend entity = new Spend();
		entity.id = cursor.getLong(cursor.getColumnIndex("id"));
		entity.sid = cursor.getLong(cursor.getColumnIndex("sid"));
		entity.name = cursor.getString(cursor.getColumnIndex("name"));
		entity.intro = cursor.getString(cursor.getColumnIndex("intro"));
		entity.text = cursor.getString(cursor.getColumnIndex("text"));
		entity.cover_img = cursor.getString(cursor.getColumnIndex("cover_img"));
		entity.json_data = cursor.getString(cursor.getColumnIndex("json_data"));
		entity.tips = cursor.getString(cursor.getColumnIndex("tips"));
		entity.category = cursor.getInt(cursor.getColumnIndex("category"));
		entity.at_local = cursor.getInt(cursor.getColumnIndex("at_local"));
		entity.food_type = cursor.getInt(cursor.getColumnIndex("food_type"));
		entity.food_type2 = cursor.getInt(cursor.getColumnIndex("food_type2"));
		entity.star_level = cursor.getInt(cursor.getColumnIndex("star_level"));
		entity.shopping_type = cursor.getInt(cursor.getColumnIndex("shopping_type"));
		entity.service_type = cursor.getInt(cursor.getColumnIndex("service_type"));
		entity.add_time = cursor.getLong(cursor.getColumnIndex("add_time"));
		entity.want_to = cursor.getInt(cursor.getColumnIndex("want_to"))>0;
		entity.lat = cursor.getDouble(cursor.getColumnIndex("lat"));
		entity.lng = cursor.getDouble(cursor.getColumnIndex("lng"));
		entity.attend_num = cursor.getInt(cursor.getColumnIndex("attend_num"));
		entity.helpful_num = cursor.getInt(cursor.getColumnIndex("helpful_num"));
		entity.zy_recom_status = cursor.getInt(cursor.getColumnIndex("zy_recom_status"));
		entity.nf_recom_status = cursor.getInt(cursor.getColumnIndex("nf_recom_status"));
		entity.zy_recom_data = cursor.getString(cursor.getColumnIndex("zy_recom_data"));
		entity.nf_recom_data = cursor.getString(cursor.getColumnIndex("nf_recom_data"));
		return entity;
	}
	
	@Override
	protected ContentValues buildValues(Entity entity) {
		Spend item = (Spend) entity;
		ContentValues values = new ContentValues();
		// Stored through ContentValues as a Boolean and read back by loadEntity as an int greater
		// than zero.
		values.put("want_to", item.want_to);
		return values;
	}
}
