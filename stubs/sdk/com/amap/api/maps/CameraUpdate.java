package com.amap.api.maps;

/**
 * Stand-in for the AMap SDK's CameraUpdate (a camera move for the map renderer): only a zoom step.
 */
public final class CameraUpdate {

	final float zoomBy;

	CameraUpdate(float zoomBy) {
		this.zoomBy = zoomBy;
	}
}
