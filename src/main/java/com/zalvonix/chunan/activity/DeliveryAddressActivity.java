/*
 * Shows the signed-in user's saved delivery addresses for management and lets them add one. The
 * list is fetched on a worker thread using the userID kept in MyApplication. The handler parses
 * the reply into RecipientsAddr objects in addrlist, which BindAddressListAdapter displays.
 * Returning from AddAddrActivity reloads the list, and a failed load swaps the list for a reload
 * view whose click starts another fetch.
 */
package com.zalvonix.chunan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.adapter.BindAddressListAdapter;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.ManageActivity;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.common.SysMessage;
import com.zalvonix.chunan.entity.RecipientsAddr;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class DeliveryAddressActivity extends Activity implements
		View.OnClickListener {
	public static final String TAG = "DeliveryAddressActivity";

	private BindAddressListAdapter adapter;
	private List<RecipientsAddr> addrlist;
	private ListView addrListView;

	private LinearLayout addrlist_layout;
	private LinearLayout refresh_failed_addrList;
	private TextView txt_refresh_failed_addrList_reload;

	private MyApplication myApp;
	private Dialog dialog;

	private ImageView back;
	private TextView title;
	private TableRow btn_add_address;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.address);
		// 添加到当前任务
		ManageActivity.push(this);

		myApp = MyApplication.getInstance();
		init();
	}

	public void init() {
		// Created empty here and reused by onClick to launch AddAddrActivity.
		intent = new Intent();
		addrlist = new ArrayList<RecipientsAddr>();
		addrlist_layout = (LinearLayout) findViewById(R.id.addrlist_layout);
		refresh_failed_addrList = (LinearLayout) findViewById(R.id.refresh_failed_addrList);
		txt_refresh_failed_addrList_reload = (TextView) findViewById(R.id.txt_refresh_failed_addrList_reload);

		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		addrListView = (ListView) findViewById(R.id.addrlist);
		btn_add_address = (TableRow) findViewById(R.id.btn_add_address);
		title.setText("管理收货人信息");

		// The adapter shares addrlist, so later clears and additions only appear after
		// notifyDataSetChanged.
		adapter = new BindAddressListAdapter(this, addrlist, addrListView,
				myApp);
		addrListView.setAdapter(adapter);

		back.setOnClickListener(this);
		btn_add_address.setOnClickListener(this);

		loadAddrList(myApp.getPrePoint("userID"));
		// Runs right after the fetch starts, so the list layout shows empty until the handler
		// either fills it or switches to the failed view.
		hasData();
	}

	private void hasData() {
		addrlist_layout.setVisibility(View.VISIBLE);
		refresh_failed_addrList.setVisibility(View.GONE);
		// hasData and failed attach the reload listener only in the failed state, so the reload
		// text reacts to taps only while it is visible.
		txt_refresh_failed_addrList_reload.setOnClickListener(null);
	}

	private void failed() {
		addrlist_layout.setVisibility(View.GONE);
		refresh_failed_addrList.setVisibility(View.VISIBLE);
		txt_refresh_failed_addrList_reload.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads after any returning activity, whatever the request or result code, so an address
		// added in AddAddrActivity shows up.
		loadAddrList(myApp.getPrePoint("userID"));
	}

	private void loadAddrList(final String userID) {
		// Each load replaces dialog with a new loading dialog, and the handler dismisses whichever
		// one is current.
		dialog = new SysMessage(this).showLoading("正在加载地址列表,请稍后...");
		new Thread() {
			public void run() {
				String jsonStr = HttpUtil
						.httpUtilGet("http://203.0.113.1:17777/sioChuNanWeb/checkConsumerAddr.do"
								+ "?userId=" + userID);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.CHECKADDR;
				hd.sendMessage(message);
			}
		}.start();
	}

	/**
	 * 刷新操作
	 * 
	 */
	private Handler hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonStr = msg.getData().getString("jsonMsg");
			JSONObject jsonObject = null;
			JSONArray addrArray = null;

			// Dismissed before the switch, so the loading dialog closes on every message,
			// including failures.
			if (dialog != null) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case MsgWhat.CHECKADDR:
				try {
					jsonObject = new JSONObject(jsonStr);
					if (Boolean.parseBoolean(jsonObject.get("success")
							.toString())) {
						// Old entries are dropped before parsing. If an entry then lacks a key, or
						// is_main is not an integer, the exception leaves addrlist partly rebuilt
						// without notifying the adapter, and failed() hides the list.
						addrlist.clear();
						addrArray = jsonObject.getJSONArray("addrs");
						for (int i = 0; i < addrArray.length(); i++) {
							JSONObject jsonAddr = addrArray.getJSONObject(i);
							RecipientsAddr addrs = new RecipientsAddr();
							addrs.setAddress(jsonAddr.getString("address"));
							addrs.setAddrId(jsonAddr.getString("addrId"));
							addrs.setName(jsonAddr.getString("name"));
							addrs.setTel(jsonAddr.getString("tel"));
							addrs.setUserId(jsonAddr.getString("userId"));
							addrs.setIs_main(jsonAddr.getInt("is_main"));
							// sex is always set to 0 and is not read from the reply.
							addrs.setSex(0);
							addrlist.add(addrs);
						}
						adapter.notifyDataSetChanged();
						hasData();
					} else {
						failed();
					}
				} catch (Exception e) {
					failed();
				}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			ManageActivity.pop(getClass());
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			ManageActivity.pop(getClass());
			break;
		case R.id.btn_add_address:
			intent.setClass(this, AddAddrActivity.class);
			startActivityForResult(intent, 1);
			break;
		// Reload empties the list and refreshes the adapter before requesting again.
		case R.id.txt_refresh_failed_addrList_reload:
			addrlist.clear();
			adapter.notifyDataSetChanged();
			loadAddrList(myApp.getPrePoint("userID"));
			break;
		default:
			break;
		}
	}
}
