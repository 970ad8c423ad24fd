/*
 * Lists the signed-in user's delivery addresses for picking, using SelectAddressListAdapter over a
 * shared addrlist. onCreate wires the views and starts one fetch on a worker thread, keyed by the
 * stored userID. The handler parses the reply into RecipientsAddr objects. An empty result reveals
 * the add-address tip instead of rows, and the back image simply finishes the activity.
 */
package com.zalvonix.chunan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.adapter.SelectAddressListAdapter;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.common.SysMessage;
import com.zalvonix.chunan.entity.RecipientsAddr;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收货地址列表页面
 * 
 */
@SuppressLint("ShowToast")
public class DeliveryMenuAddressActivity extends Activity {
	/**
	 * Class Name
	 */
	public static final String TAG = "DeliveryAddressActivity";

	private TextView title;
	/**
	 * 返回
	 */
	private ImageView back;

	/**
	 * 当前登陆用户信息实例
	 */
	private MyApplication myApp;

	// 列表页面组件声明
	/**
	 * ListView组件
	 */
	private ListView list;

	/**
	 * 地址列表 RecipientsAddr Data List
	 */
	private List<RecipientsAddr> addrlist;
	/**
	 * 地址列表 - 列表适配器
	 */
	private SelectAddressListAdapter adapter;
	/**
	 * 当前页面等待提示窗
	 */
	private Dialog dialog;

	/**
	 * 新增地址
	 */
	private TextView add_addr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.address_menu);
		// 获得当前登陆用户信息实例
		myApp = MyApplication.getInstance();
		add_addr = (TextView) findViewById(R.id.addr_tip);
		// 返回按钮
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes with finish(), because this screen is never pushed onto ManageActivity.
				finish();
			}
		});
		title = (TextView) findViewById(R.id.title);
		title.setText("收获地址列表");
		list = (ListView) findViewById(R.id.addrlist);
		addrlist = new ArrayList<RecipientsAddr>();
		adapter = new SelectAddressListAdapter(this, addrlist, list);
		list.setAdapter(adapter);

		// Loads once at creation; nothing here reloads the list afterwards.
		loadAddrList(myApp.getPrePoint("userID"));
	}

	private void loadAddrList(final String userID) {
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
	 * 异步加载线程句柄
	 */
	private Handler hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonStr = msg.getData().getString("jsonMsg");
			JSONObject jsonObject = null;
			JSONArray addrArray = null;

			// Closed on every message before parsing, so the loading dialog never outlives a
			// reply.
			if (dialog != null) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case MsgWhat.CHECKADDR:
				try {
					jsonObject = new JSONObject(jsonStr);
					if (Boolean.parseBoolean(jsonObject.get("success")
							.toString())) {
						// Cleared before parsing. A reply whose success is not true skips this
						// block and leaves both the list and the tip unchanged, with no message.
						addrlist.clear();
						addrArray = jsonObject.getJSONArray("addrs");
						// With zero addresses the adapter is not notified and the add_addr tip is
						// shown. Nothing in this activity hides the tip again.
						if (addrArray.length() > 0) {
							for (int i = 0; i < addrArray.length(); i++) {
								JSONObject jsonAddr = addrArray
										.getJSONObject(i);
								RecipientsAddr addrs = new RecipientsAddr();
								addrs.setAddress(jsonAddr.getString("address"));
								addrs.setAddrId(jsonAddr.getString("addrId"));
								addrs.setName(jsonAddr.getString("name"));
								addrs.setTel(jsonAddr.getString("tel"));
								addrs.setUserId(jsonAddr.getString("userId"));
								addrs.setIs_main(jsonAddr.getInt("is_main"));
								// sex is fixed at 0 rather than read from the reply.
								addrs.setSex(0);
								addrlist.add(addrs);
							}
							adapter.notifyDataSetChanged();
						} else {
							add_addr.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					// 加载失败时保持当前列表
					myApp.showLongToast(getResources().getString(R.string.error_msg));
				}
			}
		}
	};
}
