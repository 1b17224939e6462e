/*
 * Serializable base for stored entities. Its _id is not set by either loadEntity.
 */
package com.cyberia.recom.data;

import java.io.Serializable;

/**
 * 实体类 
 */
class Entity implements Serializable {
	private static final long serialVersionUID = 1L;

	int _id;
}
