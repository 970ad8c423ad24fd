package com.amap.api.maps;

import android.location.Location;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap SDK's AMap (the map controller behind a MapView): keeps the markers, the
 * listeners and the location source given to it and calls them as a map does: the location source
 * is activated when the my-location layer is switched on (the map centres on its fixes), the
 * loaded listener is told once the MapView is laid out, and a tap on a marker or on its info window
 * is made with {@link #clickMarker(Marker)} / {@link #clickInfoWindow(Marker)} (no touch handling).
 */
public class AMap {

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final MapView mapView;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private float zoom = 10;
	private LatLng center = new LatLng(0, 0);
	private boolean loaded;
	private boolean myLocationEnabled;
	private MyLocationStyle myLocationStyle;
	private LocationSource locationSource;
	private OnMapLoadedListener onMapLoadedListener;
	private OnMarkerClickListener onMarkerClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private Marker infoWindowMarker;
	private View infoWindow;

	/** the my-location layer: follows the fixes the location source hands in */
	private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				center = new LatLng(location.getLatitude(), location.getLongitude());
			}
		}
	};

	AMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void moveCamera(CameraUpdate update) {
		// Only a zoom step exists, and the zoom is not held to any range here, while the AMap SDK
		// keeps it within the map's minimum and maximum zoom.
		zoom += update.zoomBy;
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		myLocationStyle = style;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		if (enabled == myLocationEnabled) {
			return;
		}
		myLocationEnabled = enabled;
		if (locationSource != null) {
			if (enabled) {
				locationSource.activate(myLocationListener);
			} else {
				locationSource.deactivate();
			}
		}
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		onMapLoadedListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public Projection getProjection() {
		return new Projection(center, zoom, mapView.getWidth(), mapView.getHeight());
	}

	/** the markers added so far (for tests) */
	public List<Marker> getMarkers() {
		return markers;
	}

	/** a tap on the marker: the click listener first; unless it consumes the tap, the info window opens */
	public void clickMarker(Marker marker) {
		if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
			return;
		}
		marker.showInfoWindow();
	}

	/** a tap on the marker's info window */
	public void clickInfoWindow(Marker marker) {
		if (onInfoWindowClickListener != null) {
			onInfoWindowClickListener.onInfoWindowClick(marker);
		}
	}

	/** called by Marker.showInfoWindow(): one info window at a time, its view from the adapter */
	public void showInfoWindow(Marker marker) {
		infoWindowMarker = marker;
		infoWindow = null;
		if (infoWindowAdapter != null) {
			infoWindow = infoWindowAdapter.getInfoWindow(marker);
			if (infoWindow == null) {
				infoWindow = infoWindowAdapter.getInfoContents(marker);
			}
		}
	}

	void layoutDone() {
		if (loaded) {
			return;
		}
		loaded = true;
		if (onMapLoadedListener != null) {
			onMapLoadedListener.onMapLoaded();
		}
	}
}
