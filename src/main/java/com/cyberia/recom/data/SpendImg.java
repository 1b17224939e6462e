/*
 * Holds one image record as package-private fields; only the caption text and the path are
 * readable from outside.
 */
package com.cyberia.recom.data;

/**
 * 景点图片，filled only by SpendImgDao.loadEntity.
 */
public final class SpendImg extends Entity {

	long id;
	long pid;
	int type;
	String text;
	String path;
	String mime;
	int width;
	int height;
	int sort;
	long add_time;

	public String getText() {
		return text;
	}

	public String getPath() {
		return path;
	}
}
