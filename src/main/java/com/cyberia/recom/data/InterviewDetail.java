/*
 * Holds one interview_detail row as read-only data, filled by InterviewDao; bid is matched against
 * interview_base.id to find the interview this detail belongs to.
 */
package com.cyberia.recom.data;

/**
 * 采访轶事明细
 * 
 */
public final class InterviewDetail extends Entity{
	
	long id;
	long bid;
	long sid;
	long sr_id;
	int type;
	String text;
	long add_time;
	long update_time;
	int sort;

	public long getId() {
		return id;
	}
	public long getBid() {
		return bid;
	}
	public long getSid() {
		return sid;
	}
	public long getSr_id() {
		return sr_id;
	}
	public int getType() {
		return type;
	}
	public String getText() {
		return text;
	}
	public long getAdd_time() {
		return add_time;
	}
	public long getUpdate_time() {
		return update_time;
	}
}
