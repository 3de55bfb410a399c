/*
 * Adds only getters over Place's public fields; because Place.equals compares exact classes, a
 * Filter never equals a Place with the same pair.
 */
package com.lansanix.domain;

/**
 * A sort or filter choice of the property list; the same (id, name) pair as Place.
 */
public class Filter extends Place {

	public Filter(String id, String name) {
		super(id, name);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
