/*
 * Holds one interview_base row as read-only data: InterviewDao sets the package-private fields
 * straight from a cursor, and callers read them through getters.
 */
package com.cyberia.recom.data;

/**
 * 采访轶事
 * 
 */
public final class InterviewBase extends Entity{
	
	long id;
	long sid;
	
	String name;//姓名
	/**
	 * Filled from the column named from1, not from.
	 */
	String from;//地区
	String face_img;
	String memo;//简介
	
	int reporter;
	
	String sr_ids;//景点id
	
	String sr_d;
	long add_time;

	
	
	public long getId() {
		return id;
	}

	public long getSid() {
		return sid;
	}

	public String getName() {
		return name;
	}
	
	
	public String getFrom() {
		return from;
	}

	public String getFace_img() {
		// Null or empty is returned as is; otherwise a size suffix is appended, so "p.jpg" becomes
		// "p.jpg-0x100".
		return face_img!=null&&face_img.length()>0?face_img+"-0x100":face_img;
	}

	public String getMemo() {
		return memo;
	}
	
	public int getReporter() {
		return reporter;
	}

	public String getSr_ids() {
		return sr_ids;
	}

	public String getSr_d() {
		return sr_d;
	}
	
	public long getAdd_time() {
		return add_time;
	}

}
