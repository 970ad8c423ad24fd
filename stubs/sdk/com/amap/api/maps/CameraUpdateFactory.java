package com.amap.api.maps;

/**
 * Stand-in for the AMap SDK's CameraUpdateFactory (camera moves for the map renderer): zoomBy only.
 */
public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate zoomBy(float amount) {
		return new CameraUpdate(amount);
	}
}
