/*
 * Lists shops near the lat and lon passed in the fragment arguments. When both values are present,
 * seachShop sends the search on a background thread. Handler hd adds one row map per shop to
 * listItem and tells the SimpleAdapter to refresh. Tapping a row opens ShopProActivity with the
 * shop ID stored in that row.
 */
package com.zalvonix.chunan.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.activity.ShopProActivity;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.view.NearActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak" )
public class ListsFragment extends Fragment {
	private View list_view;
	private ListView list;
	/**
	 * Backs the adapter and is changed only on the main thread in hd; rows are appended, never
	 * cleared.
	 */
	private List<Map<String, Object>> listItem;
	private SimpleAdapter adapter;
	private MyApplication myApp;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		myApp = MyApplication.getInstance();
		
		list_view = inflater.inflate(R.layout.list_fragment, container,false);
		
		// Needs the fragment to be created with an arguments Bundle; a missing lat or lon key
		// gives null, which the check below handles.
		String lat = getArguments().getString("lat");
		String lon = getArguments().getString("lon");
		
		
		list = (ListView) list_view.findViewById(R.id.list);		
		listItem = new ArrayList<Map<String,Object>>();
			
		// Each row map key fills the view id at the same index; "image" holds a drawable resource
		// id and "id" holds the shop ID.
		adapter = new SimpleAdapter(NearActivity.near,listItem,R.layout.list_item,
				new String[]{"image","shangName","shangLocation","km","id"},
				new int[]{R.id.image,R.id.shangName,R.id.shangLocation,R.id.km,R.id.id});  
		
		list.setAdapter(adapter);
		// If either coordinate is null or empty, no search runs and the list stays empty.
		if(lat!= null && !lat.equals("") && !lat.equals(null) && lon!= null && !lon.equals("") && !lon.equals(null)){
			seachShop(lat, lon);
		}
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the row position, which lines up with listItem because rows are only
				// ever appended.
				String shopID = (String) listItem.get(arg2).get("id");
				
				Intent intent = new Intent(getActivity(),ShopProActivity.class);
				intent.putExtra("shopID",shopID);
				intent.putExtra("type", "1");

				startActivity(intent);
			}
		});
		return list_view;
	}
	
	/**
	 * 附近搜索商家
	 * @param lat	当前地理维度
	 * @param lon	当前地理经度
	 */
	private void seachShop(final String lat,final String lon){
		// Sends the same body as DiTuFragment: laittude, longitude, and a radius of "3" under km.
		final JSONObject json = new JSONObject();
		try {
			json.put("laittude",lat);
			json.put("longitude",lon);
			json.put("km","3");
		} catch (JSONException e) {
			myApp.showLongToast("请求超时！");
		}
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
	 * Created on the main thread with the fragment, so it can safely change listItem and the
	 * adapter.
	 */
	private Handler hd = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String jsonStr = msg.getData().getString("jsonMsg");
			switch (msg.what) {
			case MsgWhat.VIEW_NEAR_SHOP://返回附近商家
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					// Accepts success given either as a JSON boolean or as the string "true".
					if(Boolean.parseBoolean(jsonObject.get("success").toString())){
						
						JSONArray jsonArray = jsonObject.getJSONArray("shops");
						JSONObject shop;
						for (int i = 0; i < jsonArray.length(); i++) {
							shop = (JSONObject) jsonArray.opt(i);
							final Map<String,Object> map = new HashMap<String, Object>();		//集合
							map.put("image",R.drawable.shang_logo_big);
							map.put("shangName", shop.get("shopName"));
							map.put("shangLocation", shop.get("shopLocation"));
							// Adds a unit to the server's distance value, so 1.2 is shown as
							// "1.2km".
							map.put("km",shop.get("km")+"km");
							map.put("id", shop.get("shopID"));
							listItem.add(map);
						}
						adapter.notifyDataSetChanged();
						
					}else{
						myApp.showLongToast("错误");
					}
				} catch (Exception e) {
					// Any parsing failure shows a generic error toast, and rows already added
					// before the failure stay in the list.
					myApp.showLongToast(getResources().getString(R.string.error_msg));
				}
				break;
			}
		};
	};
}
