/*
 * Holds one local_topic row as read-only data, filled by LocalTopicDao from a cursor and read
 * through getters.
 */
package com.cyberia.recom.data;

public final class LocalTopic extends Entity{

	long id;
	long sid;//服务器id
	String title;
	String face_img;
	String name;
	String intro;
	int sort;
	long topic_id;//专题id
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


	public String getFace_img() {
		// Null or empty passes through; otherwise "t.png" becomes "t.png-250x206".
		return face_img!=null&&face_img.length()>0?face_img+"-250x206":face_img;
	}


	public String getName() {
		return name;
	}


	public String getIntro() {
		return intro;
	}


	public int getSort() {
		return sort;
	}
	
	
	public long getTopic_id() {
		return topic_id;
	}


	public long getAdd_time() {
		return add_time;
	}
	
	
}
