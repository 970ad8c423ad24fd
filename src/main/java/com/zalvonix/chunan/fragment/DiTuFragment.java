/*
 * Shows an AMap map with a location layer and marks nearby shops on it. Turning on the location
 * layer makes the map call activate, which requests location updates. The first fix feeds the
 * map's location dot, stores lat/lon, starts a shop search on a background thread, and then stops
 * updates. The search result goes to handler hd on the main thread, which adds one marker per shop
 * and stores the shop ID on it. Clicking a marker bounces it, clicking its info window opens
 * ShopProActivity, and the fragment lifecycle calls must be passed on to mapView.
 */
package com.zalvonix.chunan.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.zalvonix.chunan.R;
import com.zalvonix.chunan.activity.ShopProActivity;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.util.Utils;
import com.zalvonix.chunan.view.NearActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiTuFragment extends Fragment implements AMap.InfoWindowAdapter,AMap.OnMarkerClickListener,LocationSource,AMap.OnMapLoadedListener,AMapLocationListener,AMap.OnInfoWindowClickListener{

	private View ditu_view;
	private MapView mapView;
	private MyApplication myApp;
	/**
	 * Decimal strings written on every accepted fix; they stay empty until the first fix arrives.
	 */
	public String lat = "";		//当前纬度
	public String lon = "";		//当前经度
	private AMap aMap;	
	private LocationManagerProxy mAMapLocationManager;
	/**
	 * Set only between activate and deactivate; onLocationChanged ignores fixes while it is null.
	 */
	private OnLocationChangedListener mListener;
	/**
	 * Holds the marker added last; each call to addMarkersToMap overwrites it.
	 */
	private Marker oneMarker;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		myApp = MyApplication.getInstance();
		
		ditu_view = inflater.inflate(R.layout.ditu_fragment, container,false);  			
		mapView = (MapView) ditu_view.findViewById(R.id.map);		
		// The MapView must get its saved state here, before init calls getMap.
		mapView.onCreate(savedInstanceState);

		init();
		
		return ditu_view;
	}
	
	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}
	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
		myLocationStyle.strokeColor(Color.RED);
		myLocationStyle.strokeWidth(1.0f);

		// zoomBy is relative, so it raises whatever the starting zoom is by 6 levels.
		aMap.moveCamera(CameraUpdateFactory.zoomBy(6));
		aMap.setMyLocationStyle(myLocationStyle);
		// Registering this as the location source makes the map call activate and deactivate on
		// this fragment.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		// Enabling the layer is what triggers activate, so setLocationSource must come before it.
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
		aMap.setOnMarkerClickListener(this);// 添加点击marker监听事件  		
		aMap.setInfoWindowAdapter(this);// 添加显示infowindow监听事件  
		aMap.setOnInfoWindowClickListener(this);
	}
	
	/**
	 * 方法必须重写
	 */
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops location updates while the fragment is paused so the provider does not keep
		// running in the background.
		deactivate();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {}
	
	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		
		// Fixes that arrive after deactivate, with mListener null, are dropped, so no search is
		// started for them.
		if (mListener != null) {
			mListener.onLocationChanged(aLocation);// 显示系统小蓝点

			lat = String.valueOf(aLocation.getLatitude()); // 获取纬度
			lon = String.valueOf(aLocation.getLongitude()); // 获取经度
									
			// The search uses the same coordinates just stored in lat and lon.
			seachAndMarker(String.valueOf(aLocation.getLatitude()),String.valueOf(aLocation.getLongitude()));
			
			// Stopping after the first fix means each activation triggers one search, so the same
			// shop markers are not added again on every update.
			deactivate();
		}
	}
	
	/**
	 * 激活定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// The manager is created only once per activation; a repeat call while it is active only
		// replaces the listener.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(NearActivity.near);
			// 第一个参数是定位provider，第二个参数时间最短是5000毫秒，第三个参数距离间隔单位是米，第四个参数是定位监听者
			mAMapLocationManager.requestLocationUpdates("lbs", 5000, 10, this);
			
		}
	}
	
	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		// Cleared so the next activate builds a fresh manager instead of reusing the destroyed
		// one.
		mAMapLocationManager = null;
	}
	
	/**
	 * 附近搜索商家并添加marker
	 * @param lat	当前地理维度
	 * @param lon	当前地理经度
	 */
	private void seachAndMarker(final String lat,final String lon){
		// The request body carries the coordinates under the keys laittude and longitude plus a
		// radius string "3" under km.
		final JSONObject json = new JSONObject();
		try {
			json.put("laittude",lat);
			json.put("longitude",lon);
			json.put("km","3");
		} catch (JSONException e) {
			myApp.showLongToast("请求超时！");
		}
		// The network call runs off the main thread; its raw response string is passed to hd in a
		// Bundle under jsonMsg.
		new Thread(){
			public void run() {
				String jsonStr = HttpUtil.httpUtilPost("http://203.0.113.10:17777/sioChuNanWeb/SearchNearShops.do", json);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.VIEW_NEAR_SHOP;
				hd.sendMessage(message);
			}
		}.start();
	}
	
	/**
	 * Created with the fragment on the main thread, so handleMessage can touch the map and
	 * resources.
	 */
	private Handler hd = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Drops responses that arrive after the fragment is detached, when getResources and
			// the map may no longer be usable.
			if (!isAdded()) return;
			String jsonStr = msg.getData().getString("jsonMsg");
			switch (msg.what) {
			case MsgWhat.VIEW_NEAR_SHOP://返回附近商家
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					// Parsing the toString form accepts success given either as a JSON boolean or
					// as the string "true".
					if(Boolean.parseBoolean(jsonObject.get("success").toString())){
						
						JSONArray jsonArray = jsonObject.getJSONArray("shops");
						JSONObject shop;
						for (int i = 0; i < jsonArray.length(); i++) {
							shop = (JSONObject) jsonArray.opt(i);
							String shopID = shop.get("shopID").toString();
							String shangName = " ";
							// A JSON null value turns into the text "null", so that case keeps the
							// single-space default as well.
							if(shop.get("shopName") != null && !"null".equals(shop.get("shopName").toString())){
								shangName = (String) shop.get("shopName");
							}
							String shopLocation = " ";
							if(shop.get("shopLocation") != null && !"null".equals(shop.get("shopLocation").toString())){
								shopLocation = (String) shop.get("shopLocation");
							}
							// The coordinates must come as JSON strings; any other type fails the
							// cast, and the catch below ends the loop while keeping markers
							// already added.
							String shopLongitude = (String) shop.get("shopLongitude");
							String shopLatitude = (String) shop.get("shopLatitude");
							
							addMarkersToMap(shopLatitude,shopLongitude,shangName,shopLocation,shopID);
						}
					}
				} catch (Exception e) {
					myApp.showLongToast(getResources().getString(R.string.error_msg));
				}
				break;
			}
		};
	};
	
	/**
	 * 添加商家标记
	 */
	private void addMarkersToMap(String lat_pt,String lon_pt,String shangName,String shangLocation,String shopID) {
		double lon= Double.parseDouble(lon_pt);		// 经度
		double lat=Double.parseDouble(lat_pt);		// 纬度
				// 向某坐标添加一个普通大头针
		oneMarker = aMap.addMarker(new MarkerOptions().position(new LatLng(lat, lon))
				.snippet(Utils.isEmpty(shangName) ?"-" : shangName)
				.title(Utils.isEmpty(shangLocation) ?"-" : shangLocation)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.shang_location))
				.perspective(true));
		// The shop ID rides on the marker so onInfoWindowClick can read it back.
		oneMarker.setObject(shopID);		
		oneMarker.showInfoWindow();		//显示InfoWindow
		

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public View getInfoContents(Marker marker) {
		// Returning null from both adapter methods leaves the map to draw its default info window
		// from the title and snippet.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	@Override // 点击marker事件触发跳动效果
	public boolean onMarkerClick(Marker marker) {
		if (aMap != null) {
			jumpPoint(marker);
		}
		// Returning false lets the map also run its default click handling after the bounce
		// starts.
		return false;
	}

	@Override	//amap加载成功事件触发
	public void onMapLoaded() {}
	
	/**
	 * 监听marker跳动功能
	 * @param marker
	 */
	public void jumpPoint(final Marker marker) {
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		Projection proj = aMap.getProjection();
		final LatLng latLng = marker.getPosition();
		Point startPoint = proj.toScreenLocation(latLng);
		// The start point is 100 screen pixels above the marker, turned back into a LatLng so the
		// drop works at any zoom.
		startPoint.offset(0, -100);
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		final long duration = 1500;

		final Interpolator interpolator = new BounceInterpolator();
		handler.post(new Runnable() {
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				// t maps elapsed/1500 through the bounce curve; for example, at 750 ms the input
				// is 0.5. When t is 0 the marker sits at startLatLng, and when t is 1 it is back
				// at its own position.
				float t = interpolator.getInterpolation((float) elapsed / duration);
				double lng = t * latLng.longitude + (1 - t) * startLatLng.longitude;
				double lat = t * latLng.latitude + (1 - t) * startLatLng.latitude;
				marker.setPosition(new LatLng(lat, lng));
				// Reposts itself about every 16 ms until the interpolated value reaches 1.
				if (t < 1.0) {
					handler.postDelayed(this, 16);
				}
			}
		});
	}

	/**
	 * 为商家主页添加商家编号，跳转至商家详细页面
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		
		Intent intent = new Intent(getActivity(),ShopProActivity.class);
		// The shop ID is read back from the marker object set in addMarkersToMap.
		intent.putExtra("shopID",String.valueOf(marker.getObject()));
		// Sends the same type "1" extra that ListsFragment sends when opening a shop page.
		intent.putExtra("type", "1");

		startActivity(intent);
	}

}
