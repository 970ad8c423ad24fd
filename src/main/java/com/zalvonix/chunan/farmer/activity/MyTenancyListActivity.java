/*
 * Shows the current user's land rentals as a list. Each time the screen starts,
 * selectMyRantListInfo shows a loading dialog and fetches page 0 for the stored userID on a worker
 * thread. It hands the raw JSON to hd, which runs on the main thread, closes the dialog and turns
 * each rental into a string map for MyTenancyAdapter. With no rentals, hd shows an empty panel
 * whose button leads to renting land. The dialog field is the state shared between the request and
 * the handler.
 */
package com.zalvonix.chunan.farmer.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.common.SysMessage;
import com.zalvonix.chunan.farmer.adapter.MyTenancyAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyTenancyListActivity extends Activity {

	ListView my_tenancy_list;
	ImageView back;
	
	/**
	 * Rebuilt on every successful load and given hd, so any message it sends arrives in the same
	 * handler as the network replies.
	 */
	MyTenancyAdapter adapter;
	
	private LinearLayout refresh_empty;
	private TextView txt_empty_message;
	private TextView go_other;
	private MyApplication myApp;
	private Dialog dialog;

	/**
	 * Replaced, not appended to, on every rental-list reply, so it only ever holds the latest
	 * fetched page.
	 */
	private ArrayList<HashMap<String, Object>> itemList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_tenancy_list);
		my_tenancy_list = (ListView) findViewById(R.id.my_tenancy_list);
		back = (ImageView) findViewById(R.id.back);
		
		refresh_empty = (LinearLayout) findViewById(R.id.refresh_empty);
		txt_empty_message = (TextView) findViewById(R.id.txt_empty_message);
		go_other = (TextView) findViewById(R.id.go_other);
		myApp = MyApplication.getInstance();
		

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onStart() {	
		super.onStart();
		// Loading here rather than in onCreate refreshes the list every time the screen becomes
		// visible again, always starting from page 0.
		selectMyRantListInfo(0, myApp.getPrePoint("userID"));
	}

	/** 获取我的租地信息列表*/
	private void selectMyRantListInfo(int pageNo,String userId) {
		// Kept in a field so the handler can dismiss it when the reply arrives.
		dialog = new SysMessage(MyTenancyListActivity.this).showLoading("正在加载租地信息,请稍后...");
		new Thread() {
			@Override
			public void run() {
				// The call blocks, so it runs off the main thread; pageNo and userId go into the
				// query string as given.
				String jsonStr = HttpUtil.httpUtilGet("http://203.0.113.10:17777/sioChuNanWeb/checkAllRent.do?pageNo="+pageNo+"&userId="+userId);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.FARMERSELECTALLRANTLISTINFO;
				// Views may only be changed on the main thread, so the result travels back through
				// hd instead of being applied here.
				hd.sendMessage(message);
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler hd = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
					String jsonStr = msg.getData().getString("jsonMsg");
					/**关闭进度框*/
					if (dialog != null && dialog.isShowing()) {dialog.dismiss();}
				
					switch (msg.what) {
					case MsgWhat.FARMERSELECTALLRANTLISTINFO://获取我的租地信息列表
						try {
							JSONObject jsonObject = new JSONObject(jsonStr);
							// A fresh list is created even when success is false, so the previous
							// list object is dropped either way.
							itemList = new ArrayList<HashMap<String, Object>>();
							// success may arrive as a boolean or a string; toString plus
							// parseBoolean accepts both, and anything other than "true" (any case)
							// counts as failure.
							if (Boolean.parseBoolean(jsonObject.get("success").toString())) {
								JSONArray Rentlist = jsonObject.getJSONArray("rent");
								for (int i = 0; i < Rentlist.length(); i++) {
									JSONObject jsonrent = Rentlist.getJSONObject(i);
									HashMap<String, Object> items = new HashMap<String, Object>();
									
									// Each get throws if its key is absent. One rental missing any
									// field therefore aborts the whole list and ends in the catch
									// with the generic error toast.
									items.put("id",jsonrent.get("id").toString());
									items.put("fkUserId",jsonrent.get("fkUserId").toString());
									items.put("rentState",jsonrent.get("rentState").toString());
									items.put("landId",jsonrent.get("landId").toString());
									items.put("beginTime",jsonrent.get("beginTime").toString());
									items.put("endTime",jsonrent.get("endTime").toString());
									// Several server keys are renamed here: rentDate becomes
									// yearNum, rentNum becomes num and isLandPay becomes isPay.
									// Code reading these maps must use the new names.
									items.put("yearNum",jsonrent.get("rentDate").toString());
									items.put("num",jsonrent.get("rentNum").toString());
									items.put("buySeed",jsonrent.get("buySeed").toString());//是否选择购买种子肥料
									items.put("buyFertilizer",jsonrent.get("buyFertilizer").toString());
									items.put("plantState",jsonrent.get("plantState").toString());
									items.put("rentEwm",jsonrent.get("rentEwm").toString());//二维码
									items.put("landName",jsonrent.get("landName").toString());
									items.put("landLocation",jsonrent.get("landLocation").toString());
									items.put("landLatitude",jsonrent.get("landLatitude").toString());//纬度
									items.put("landLongitude",jsonrent.get("landLongitude").toString());//经度
									items.put("city",jsonrent.get("city").toString());//市
									items.put("county",jsonrent.get("county").toString());//区
									items.put("unit",jsonrent.get("unit").toString());//单位
									items.put("price",jsonrent.get("price").toString());//购买金额
									items.put("landPrice",jsonrent.get("landPrice").toString());//租地金额
									items.put("isPay",jsonrent.get("isLandPay").toString());//是否支付
									items.put("saleOrSend",jsonrent.get("saleOrSend").toString());//自买或送货
									items.put("rentOrder",jsonrent.get("rentOrder").toString());//订单号
									items.put("advice", jsonrent.get("advice").toString());
									items.put("icon", jsonrent.get("icon").toString());
									//种子id
									JSONArray jsonSeedIdArr  = jsonrent.getJSONArray("seedId");
									String seedId = "";
									for(int j = 0 ; j < jsonSeedIdArr.length() ; j++){
										// Each id is prefixed with a comma, so ids 3 and 7 give
										// ",3,7", and an empty array leaves an empty string.
										seedId += "," + jsonSeedIdArr.getJSONObject(j).getString("id");
									}
									items.put("seedIds", seedId);
									//肥料id
									JSONArray jsonfertIdArr  = jsonrent.getJSONArray("fertId");
									String fertId = "";
									for(int j = 0 ; j < jsonfertIdArr.length() ; j++){
										fertId += "," + jsonfertIdArr.getJSONObject(j).getString("id");
									}
									items.put("fertIds", fertId);
									itemList.add(items);
								}
								// Only one of the list and the empty panel is visible at a time;
								// both branches set both views, because a reload can switch
								// between them.
								if (itemList.size() != 0) {
									refresh_empty.setVisibility(View.GONE);
									my_tenancy_list.setVisibility(View.VISIBLE);
									adapter = new MyTenancyAdapter(MyTenancyListActivity.this, itemList, hd);
									my_tenancy_list.setAdapter(adapter);

								} else {
									my_tenancy_list.setVisibility(View.GONE);
									refresh_empty.setVisibility(View.VISIBLE);
									txt_empty_message.setText("暂无租地订单~");
									go_other.setBackgroundResource(R.drawable.bg_bt);
									
									// Opens TenancyActivity with type 1 and empty seed and
									// fertilizer id strings. It then finishes this list, so going
									// back does not return to the empty screen.
									go_other.setOnClickListener(new View.OnClickListener() {	
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(MyTenancyListActivity.this, TenancyActivity.class);
											intent.putExtra("type", 1);
											intent.putExtra("fertIds", "");
											intent.putExtra("seedIds", "");
											startActivity(intent);
											MyTenancyListActivity.this.finish();
										}
									});
									
									go_other.setText("去租地");
								}
							} else {
								myApp.showLongToast("错误");
							}
						} catch (Exception e) {
							myApp.showLongToast(getResources().getString(R.string.error_msg));
						}
						break;
					// Only failure is reported; on success nothing here refreshes or changes the
					// list.
					case MsgWhat.FARMERCANCLEORDER:// 取消
						try {
							JSONObject jsonObject = new JSONObject(jsonStr);
							if (Boolean.parseBoolean(jsonObject.get("success").toString())) {
							} else {
								myApp.showLongToast("取消失败");
							}
						} catch (Exception e) {
							myApp.showLongToast(getResources().getString(R.string.error_msg));
						}
					default:
						break;
					}
		}
	};
}
