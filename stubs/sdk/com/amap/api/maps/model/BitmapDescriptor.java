package com.amap.api.maps.model;

/**
 * Stand-in for the AMap SDK's BitmapDescriptor (an icon for the map renderer): the drawable resource.
 */
public final class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
