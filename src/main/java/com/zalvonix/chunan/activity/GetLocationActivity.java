package com.zalvonix.chunan.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.ManageActivity;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;

/**
 * 获取商铺位置：定位当前位置，确定后返回经纬度（resultCode 80，latitude/longitude）
 */
public class GetLocationActivity extends Activity implements View.OnClickListener, LocationSource, AMapLocationListener {

	private MapView mapView;
	private AMap aMap;
	private TextView locationText;
	private LocationManagerProxy mAMapLocationManager;
	private OnLocationChangedListener mListener;
	private Marker marker;
	private String lat = "";
	private String lon = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ManageActivity.push(this);
		setContentView(R.layout.locationsource_activity);
		locationText = (TextView) findViewById(R.id.shopLocation);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.confirm).setOnClickListener(this);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		aMap.moveCamera(CameraUpdateFactory.zoomBy(6));
		aMap.setLocationSource(this);
		aMap.setMyLocationEnabled(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			ManageActivity.pop(getClass());
			break;
		case R.id.confirm:
			if ("".equals(lat)) {
				MyApplication.getInstance().showShortToast("正在定位，请稍候…");
			} else {
				Intent intent = new Intent();
				intent.putExtra("latitude", lat);
				intent.putExtra("longitude", lon);
				setResult(MsgWhat.GET_LOCATION, intent);
				ManageActivity.pop(getClass());
			}
			break;
		}
	}

	/**
	 * 定位成功后回调：标记当前位置
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		if (mListener != null) {
			mListener.onLocationChanged(aLocation);
		}
		lat = String.valueOf(aLocation.getLatitude());
		lon = String.valueOf(aLocation.getLongitude());
		LatLng latLng = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
		if (marker == null) {
			marker = aMap.addMarker(new MarkerOptions().position(latLng).title("当前位置")
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker)));
		} else {
			marker.setPosition(latLng);
		}
		locationText.setText("纬度：" + lat + "\n经度：" + lon);
	}

	@Override
	public void onLocationChanged(Location location) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			mAMapLocationManager.requestLocationUpdates("lbs", 5000, 10, this);
		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		deactivate();
		mapView.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ManageActivity.pop(getClass());
		}
		return false;
	}
}
