package com.amap.api.maps;

/**
 * Stand-in for the AMap SDK's UiSettings (controls drawn by the map renderer): the my-location
 * button switch only.
 */
public class UiSettings {

	private boolean myLocationButtonEnabled;

	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}
}
