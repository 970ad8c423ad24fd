/*
 * Collects a new shop's details and submits them as a registration request for the current user.
 * On creation it loads the shop types into a spinner, and each selection stores the chosen ID in
 * shopTypeID. The location button opens GetLocationActivity, whose result fills in latitude and
 * longitude. regShang checks the fields, then submitRegShang posts them on a background thread.
 * Both server replies reach the hd handler, which on a successful registration saves shopState "1"
 * and closes the screen.
 */
package com.zalvonix.chunan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.adapter.ShopTypeAdapter;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.ManageActivity;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegShangActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	private MyApplication myApp;
	private ImageView back;
	private Button reg, getLocation;
	private Spinner shopType;
	private EditText shopName, phone_number, address, latitude, longitude;
	/**
	 * userID is read from saved preferences. shopTypeID stays empty until the spinner reports a
	 * selection, and it is "0" while the placeholder entry is selected.
	 */
	private String userID = "", shopTypeID = "";
	/**
	 * The adapter holds this same list, so entries the handler appends appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> itemList;
	private ShopTypeAdapter typeAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ManageActivity.push(this);
		setContentView(R.layout.activity_reg_shang_layout);
		myApp 		= MyApplication.getInstance();
		userID		= myApp.getPrePoint("userID");
		init();
		
		viewAllShopType();
	}
	
	private void init() {
		itemList 	= new ArrayList<HashMap<String 	,Object>>();
		back 		= (ImageView) findViewById(R.id.back);
		reg 		= (Button) findViewById(R.id.reg);
		getLocation = (Button) findViewById(R.id.getLocation);
		shopType 	= (Spinner) findViewById(R.id.shopType);
		shopName 	= (EditText) findViewById(R.id.shopName);
		phone_number= (EditText) findViewById(R.id.phone_number);
		address 	= (EditText) findViewById(R.id.address);
		latitude 	= (EditText) findViewById(R.id.latitude);
		longitude 	= (EditText) findViewById(R.id.longitude);
		
		back.setOnClickListener(this);
		reg.setOnClickListener(this);
		getLocation.setOnClickListener(this);
		
		shopType.setOnItemSelectedListener(this);
		typeAdapter = new ShopTypeAdapter(RegShangActivity.this, itemList);
		shopType.setAdapter(typeAdapter);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			ManageActivity.pop(getClass());
			break;
		case R.id.reg:
			regShang();
			break;
		case R.id.getLocation:
			Intent intent = new Intent(RegShangActivity.this, GetLocationActivity.class);
			// The request code is matched again in onActivityResult.
			startActivityForResult(intent, MsgWhat.GET_LOCATION);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Both the request code and the result code must equal GET_LOCATION, and data must be
		// non-null. A picker that returns anything else leaves the fields unchanged.
		if (requestCode == MsgWhat.GET_LOCATION && resultCode == MsgWhat.GET_LOCATION && data != null) {
			latitude.setText(data.getStringExtra("latitude"));
			longitude.setText(data.getStringExtra("longitude"));
		}
	}
	
	private void regShang() {
		// A new random UUID is made on every press, so a retry after a failed request sends a
		// different shop ID.
		String shopID = UUID.randomUUID().toString();
		String name = shopName.getText().toString();
		String shopContact = phone_number.getText().toString();
		String location = address.getText().toString();
		String shopLatitude = latitude.getText().toString();
		String shopLongitude = longitude.getText().toString();
		// Any empty field, or no type reported yet, shows the fill-in-all-fields toast and nothing
		// is sent.
		if ("".equals(name) || "".equals(shopContact) 
				|| "".equals(location) || "".equals(shopLatitude)
				|| "".equals(shopLongitude) || "".equals(shopTypeID)) {
			myApp.showLongToast("请完善信息！");
		} else {
			// "0" is the ID of the placeholder entry that the handler puts first in the list.
			if ("0".equals(shopTypeID)) {
				myApp.showLongToast("请选择商铺类型！");
			} else {
				submitRegShang(shopID, userID, location, shopLatitude, 
						shopLongitude, shopContact, name, shopTypeID);
			}
		}
	}
	
	private void submitRegShang(String shopID, String userID, String shopLocation,
			String shopLatitude, String shopLongitude, String shopContact, 
			String shopName, String shopTypeID) {
		JSONObject json = new JSONObject();
		try {
			json.put("shopID", shopID);
			json.put("userID", userID);
			json.put("shopLocation", shopLocation);
			json.put("shopLatitude", shopLatitude);
			json.put("shopLongitude", shopLongitude);
			json.put("shopContact", shopContact);
			json.put("shopName", shopName);
			json.put("shopTypeID", shopTypeID);
			// Every submission sends shopState "1", and the handler saves the same value locally
			// once the server accepts.
			json.put("shopState", "1");
		} catch (JSONException e) {
			myApp.showLongToast("请求超时！");
		}
		
		new Thread() {
			public void run() {
				String jsonStr = HttpUtil.httpUtilPost("http://203.0.113.10:17777/sioChuNanWeb/AddShops.do", json);
				
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				
				Message message = new Message();
				message.setData(b);
				
				message.what = MsgWhat.REGSHANG;
				hd.sendMessage(message);
			};
		}.start();
	}
	
	private Handler hd = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String jsonStr = msg.getData().getString("jsonMsg"); 
			switch (msg.what) {
			case MsgWhat.REGSHANG: // 注册申请
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					boolean success = Boolean.parseBoolean(jsonObject.get(
							"success").toString()); 
					
					if (success) {
						// The saved shopState lets other screens know that an application is
						// pending.
						myApp.putPrePoint("shopState", "1");
						myApp.showLongToast("申请成功，等待管理人员审批！");
						ManageActivity.pop(RegShangActivity.this.getClass());
					} else {
						myApp.showLongToast("错误");
					}
				} catch (Exception e) {
					myApp.showLongToast(getResources().getString(R.string.error_msg));
				}
				
				break;
			case MsgWhat.VIEW_SHOP_TYPE: // 查询全部商铺类型
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					boolean success = Boolean.parseBoolean(jsonObject.get(
							"success").toString()); 
					
					if (success) {
						JSONArray types = jsonObject.getJSONArray("shopTypeList");
						// The placeholder is added just before the first real type. For example, a
						// reply with types A and B gives a list of placeholder, A, B, so the
						// spinner shows three entries.
						for (int i = 0; i < types.length(); i++) {
							JSONObject type = (JSONObject) types.get(i);
							HashMap<String, Object> items = new HashMap<String, Object>();
							if (i == 0) {
								HashMap<String, Object> item = new HashMap<String, Object>();
								// i is always 0 here, so the placeholder gets typeID 0. Its row
								// shows "0", which regShang rejects.
								item.put("typeID", i);
								item.put("typeName", "选择类型");
								itemList.add(item);
							}
							// optString gives an empty string when a field is missing, so such an
							// entry yields an empty shopTypeID and fails the check in regShang.
							items.put("typeID", type.optString("typeID"));
							items.put("typeName", type.optString("typeName"));
							itemList.add(items);
						}
						typeAdapter.notifyDataSetChanged();
						
					} else {
						myApp.showLongToast("错误");
					}
				} catch (Exception e) {
					myApp.showLongToast(getResources().getString(R.string.error_msg));
				}
				
				break;
			default:
				break;
			}
		}
	};
	
	private void viewAllShopType() {
		new Thread() {
			public void run() {
				String jsonStr = HttpUtil.httpUtilGet("http://203.0.113.10:17777/sioChuNanWeb/viewAllShopType.do");
				
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				
				Message message = new Message();
				message.setData(b);
				
				message.what = MsgWhat.VIEW_SHOP_TYPE;
				hd.sendMessage(message);
			};
		}.start();
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The ID is read from the selected row's typeID text view, so this relies on the
		// ShopTypeAdapter row layout containing that view.
		TextView typeID = (TextView) view.findViewById(R.id.typeID);
		shopTypeID = typeID.getText().toString();
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key removes this screen through ManageActivity, and the method always returns
		// false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ManageActivity.pop(getClass());
		}
		return false;
	}
}
