/*
 * Holds one perfectday row as read-only data, filled by PerfectDayDao; the two image getters
 * append different size suffixes to non-empty paths and pass null or empty through.
 */
package com.cyberia.recom.data;

/**
 * 完美一天
 * 
 */
public final class PerfectDay extends Entity{

	long id;
	long sid;
	String title;
	String cover_img;
	String bg_img;
	String content;
	String vtime;
	String vaddr;
	int sort;
	String day_patch;
	String json_data;
	long add_time;
	
	public long getId() {
		return id;
	}
	public long getSid() {
		return sid;
	}
	public String getTitle() {
		return title;
	}
	public String getCover_img() {
		// For example, "c.jpg" becomes "c.jpg-590x280".
		return cover_img!=null&&cover_img.length()>0?cover_img+"-590x280":cover_img;
	}
	public String getBg_img() {
		// Same rule with another suffix: "b.jpg" becomes "b.jpg-320x0".
		return bg_img!=null&&bg_img.length()>0?bg_img+"-320x0":bg_img;
	}
	public String getContent() {
		return content;
	}
	public String getVtime() {
		return vtime;
	}
	public String getVaddr() {
		return vaddr;
	}
	public int getSort() {
		return sort;
	}
	public String getDay_patch() {
		return day_patch;
	}
	public String getJson_data() {
		return json_data;
	}
	public long getAdd_time() {
		return add_time;
	}

}
