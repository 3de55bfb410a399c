/*
 * A plain value pair whose equals and hashCode both treat a null id or name as a value of its own,
 * so places with equal fields, nulls included, compare and hash alike.
 */
package com.lansanix.domain;

/**
 * An (id, name) pair: an area, a ring, a building or a spot type. Used as a map key, so equal id
 * and name mean equal places.
 */
public class Place {
	public String id;
	public String name;

	public Place(String id, String name) {
		this.id = id;
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// An exact class match is required, so a subclass such as Filter never equals a plain
		// Place.
		if (o == null || o.getClass() != getClass()) {
			return false;
		}
		Place p = (Place) o;
		return (id == null ? p.id == null : id.equals(p.id))
				&& (name == null ? p.name == null : name.equals(p.name));
	}

	@Override
	public int hashCode() {
		return (id == null ? 0 : id.hashCode()) * 31 + (name == null ? 0 : name.hashCode());
	}

	@Override
	public String toString() {
		return "Place [id=" + id + ", name=" + name + "]";
	}
}
