package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;

/**
 * Stand-in for the AMap SDK's Projection (screen point <-> map position of the map renderer): a
 * linear mapping around the map centre, 256 * 2^zoom pixels for 360 degrees.
 */
public class Projection {

	private final LatLng center;
	private final double pixelsPerDegree;
	private final int width;
	private final int height;

	Projection(LatLng center, float zoom, int width, int height) {
		this.center = center;
		// Latitude scales like longitude here, with no Mercator stretch as in AMap's projection.
		this.pixelsPerDegree = 256 * Math.pow(2, zoom) / 360;
		this.width = width;
		this.height = height;
	}

	public Point toScreenLocation(LatLng latLng) {
		int x = (int) Math.round(width / 2.0 + (latLng.longitude - center.longitude) * pixelsPerDegree);
		int y = (int) Math.round(height / 2.0 - (latLng.latitude - center.latitude) * pixelsPerDegree);
		return new Point(x, y);
	}

	public LatLng fromScreenLocation(Point point) {
		double lng = center.longitude + (point.x - width / 2.0) / pixelsPerDegree;
		double lat = center.latitude - (point.y - height / 2.0) / pixelsPerDegree;
		return new LatLng(lat, lng);
	}
}
