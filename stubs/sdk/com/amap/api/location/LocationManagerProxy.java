package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AMap SDK's LocationManagerProxy (AMap's location service): hands its listeners
 * the fixes of Android's own LocationManager (network and GPS providers) as AMapLocation. Each
 * getInstance call gives a proxy of its own, so destory() ends only that proxy's requests.
 */
public class LocationManagerProxy {

	private final LocationManager locationManager;
	private final Map<AMapLocationListener, List<LocationListener>> requests = new HashMap<AMapLocationListener, List<LocationListener>>();

	private LocationManagerProxy(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/** provider "lbs" (AMap's own positioning) is served by the phone's network and GPS providers */
	public void requestLocationUpdates(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		removeUpdates(listener);
		List<LocationListener> forwarders = new ArrayList<LocationListener>();
		List<String> providers = locationManager.getAllProviders();
		// The provider argument is never read: any name gets the phone's network and GPS fixes,
		// whereas in the AMap SDK the provider chooses AMap network positioning or GPS.
		for (String name : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
			if (!providers.contains(name)) {
				continue;
			}
			LocationListener forwarder = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					listener.onLocationChanged(new AMapLocation(location));
				}

				@Override
				public void onProviderEnabled(String provider) {
					listener.onProviderEnabled(provider);
				}

				@Override
				public void onProviderDisabled(String provider) {
					listener.onProviderDisabled(provider);
				}
			};
			try {
				locationManager.requestLocationUpdates(name, minTime, minDistance, forwarder);
				forwarders.add(forwarder);
			} catch (SecurityException e) {
				// no location permission: no fixes from this provider
			}
		}
		requests.put(listener, forwarders);
	}

	public void removeUpdates(AMapLocationListener listener) {
		List<LocationListener> forwarders = requests.remove(listener);
		if (forwarders != null) {
			for (LocationListener forwarder : forwarders) {
				locationManager.removeUpdates(forwarder);
			}
		}
	}

	public void destory() {
		for (AMapLocationListener listener : new ArrayList<AMapLocationListener>(requests.keySet())) {
			removeUpdates(listener);
		}
	}
}
