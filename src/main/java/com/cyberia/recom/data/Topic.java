/*
 * Holds one topic row; its package-private fields are filled by TopicDao.loadEntity and exposed
 * read-only through getters.
 */
package com.cyberia.recom.data;

public final class Topic extends Entity {

	long id, sid, add_time;
	int category, type, sort;
	String name, subhead, cover_img, sr_ids, sr_c, localData;

	public long getId() {
		return id;
	}

	public long getSid() {
		return sid;
	}

	public int getCategory() {
		return category;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getSubhead() {
		return subhead;
	}

	public String getCover_img() {
		// A non-empty cover path gets -375x213 appended, so img/a becomes img/a-375x213; null or
		// empty is returned unchanged.
		return cover_img != null && cover_img.length() > 0 ? (cover_img + "-375x213")
				: cover_img;
	}

	public int getSort() {
		return sort;
	}

	public String getSr_ids() {
		return sr_ids;
	}

	public String getSr_c() {
		return sr_c;
	}

	public String getLocalData() {
		return localData;
	}

	public long getAdd_time() {
		return add_time;
	}

}
