/*
 * Holds one spend row, a place whose category SpendDao resolves to a name such as restaurant,
 * hotel, shopping or entertainment. Every field except want_to is read-only. want_to is the only
 * field with a setter, and it is also the only field SpendDao.updateEntity writes back. A
 * favourite is therefore changed by calling setWant_to and then updateEntity.
 */
package com.cyberia.recom.data;

/**
 * 景点
 * 
 */
public final class Spend extends Entity{

	long id;
	long sid;
	/**
	 * Key into the spend_config rows of type "category"; SpendDao.getCategoryStr resolves it to a
	 * name.
	 */
	int category;
	String name;
	String intro;
	String text;
	String cover_img;
	String json_data;
	String tips;
	int at_local;
	int food_type;//菜系
	int food_type2;//菜系
	int star_level;
	int shopping_type;
	int service_type;
	double lng;
	double lat;
	int attend_num;
	int helpful_num;
	long add_time;
	
	/**
	 * Stored as an integer column and turned into a boolean on load: a value above zero means
	 * true.
	 */
	boolean want_to;//是否想去
	
	int zy_recom_status;
	int nf_recom_status;
	String zy_recom_data;
	String nf_recom_data;
	
	
	public long getId() {
		return id;
	}
	public long getSid() {
		return sid;
	}
	public int getCategory() {
		return category;
	}
	public String getName() {
		return name;
	}
	public String getIntro() {
		return intro;
	}
	public int getAt_local() {
		return at_local;
	}
	public int getFood_type() {
		return food_type;
	}
	public int getFood_type2() {
		return food_type2;
	}
	public int getStar_level() {
		return star_level;
	}
	public int getShopping_type() {
		return shopping_type;
	}
	public int getService_type() {
		return service_type;
	}
	public String getText() {
		return text;
	}
	public double getLng() {
		return lng;
	}
	public double getLat() {
		return lat;
	}
	public String getCover_img() {
		// Null or empty passes through; "s.jpg" becomes "s.jpg-270x220".
		return cover_img!=null&&cover_img.length()>0?cover_img+"-270x220":cover_img;
	}
	public String getJson_data() {
		return json_data;
	}
	public String getTips() {
		return tips;
	}
	public long getAdd_time() {
		return add_time;
	}
	
	public boolean isWant_to() {
		return want_to;
	}
	public void setWant_to(boolean want_to) {
		this.want_to = want_to;
	}
	
	public int getAttend_num() {
		return attend_num;
	}
	public int getHelpful_num() {
		return helpful_num;
	}
	public int getZy_recom_status() {
		return zy_recom_status;
	}
	public int getNf_recom_status() {
		return nf_recom_status;
	}
	public String getZy_recom_data() {
		return zy_recom_data;
	}
	public String getNf_recom_data() {
		return nf_recom_data;
	}
}
