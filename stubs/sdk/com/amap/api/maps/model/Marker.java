package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

/**
 * Stand-in for the AMap SDK's Marker (a pin drawn by the map renderer): keeps its position, title,
 * snippet and the object the app attaches; showInfoWindow() asks its map to open the info window.
 */
public final class Marker {

	private final AMap map;
	private LatLng position;
	private final String title;
	private final String snippet;
	private Object object;

	public Marker(AMap map, MarkerOptions options) {
		this.map = map;
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public void showInfoWindow() {
		map.showInfoWindow(this);
	}
}
