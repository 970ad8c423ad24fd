package com.amap.api.location;

import android.location.LocationListener;

/**
 * Stand-in for the AMap SDK's AMapLocationListener (receiver of AMap location fixes).
 */
public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
