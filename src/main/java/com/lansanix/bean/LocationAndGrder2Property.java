/*
 * Mutable holder for a map from each Place to a List of Place values and for a List of Filter
 * values; both start null, and the setters keep the passed objects by reference without copying.
 */
package com.lansanix.bean;

import com.lansanix.domain.Filter;
import com.lansanix.domain.Place;

import java.util.List;
import java.util.Map;

public class LocationAndGrder2Property {
	private Map<Place, List<Place>> places = null;
	private List<Filter> filters = null;
	
	public Map<Place, List<Place>> getPlaces() {
		return places;
	}
	public void setPlaces(Map<Place, List<Place>> places) {
		this.places = places;
	}
	public List<Filter> getFilters() {
		return filters;
	}
	public void setFilters(List<Filter> filters) {
		this.filters = filters;
	}
	@Override
	public String toString() {
		return "LocationAndGrder2Property [places=" + places + ", filters="
				+ filters + "]";
	}
}
