/*
 * Lets the user type an amount, submits it as an order, and hands the new order to FarmPayActivity
 * for payment. onCreate registers the activity, wires the back and buy controls, and reads the
 * stored userID. Pressing buy posts userID and the typed amount from a background thread. The
 * reply returns to the Handler hd on the main thread, which closes the dialog and starts the
 * payment screen on success. It then always pops this activity.
 */
package com.zalvonix.chunan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.ManageActivity;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.common.SysMessage;
import com.zalvonix.chunan.farmer.activity.FarmPayActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyShakeActivity extends Activity implements OnClickListener {
	private ImageView back;
	private Button buy;
	private EditText money;
	private MyApplication myApp;
	private Dialog dialog;
	/**
	 * Starts empty and is replaced in onCreate by the stored "userID"; that read has to follow
	 * init, because myApp is set there.
	 */
	private String userID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ManageActivity.push(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.buy_shake_layout);
		init();
		userID = myApp.getPrePoint("userID");
	}

	private void init() {
		myApp = MyApplication.getInstance();
		back = (ImageView) findViewById(R.id.back);
		buy = (Button) findViewById(R.id.buy);
		money = (EditText) findViewById(R.id.money);
		back.setOnClickListener(this);
		buy.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			ManageActivity.pop(this.getClass());
			break;
		case R.id.buy:
			// The amount goes out as the raw text of the field, exactly as typed.
			submitOrder(userID, money.getText().toString());
			break;
		}

	}

	private void submitOrder(String userID, String price) {
		dialog = new SysMessage(this).showLoading("正在提交,请稍后...");
		JSONObject json = new JSONObject();
		// If a put fails, a toast is shown but the thread below still sends the object with
		// whatever was added.
		try {
			json.put("userID", userID);
			json.put("orderTotalPrice", price);
		} catch (JSONException e) {
			myApp.showLongToast("请求超时！");
		}

		new Thread() {
			public void run() {
				String jsonStr = HttpUtil.httpUtilPost(
						"http://203.0.113.10:17777/appWeb/BuyShake.do", json);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				final Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.BUYSHAKE;
				hd.sendMessage(message);
			}
		}.start();
	}

	/**
	 * Created with the activity on the main thread, so replies from the worker thread are handled
	 * on the main thread, where views and startActivity may be used.
	 */
	private Handler hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			final String jsonStr = b.getString("jsonMsg");
			switch (msg.what) {
			case MsgWhat.BUYSHAKE:
				// Checked because the dialog is created only in submitOrder.
				if (dialog != null) {
					dialog.dismiss();
				}
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					if (Boolean.parseBoolean(jsonObject.get("success")
							.toString())) {
						// Example: a reply {"success":true,"orderId":"A1"} with 20 typed opens
						// FarmPayActivity with orderId "A1", orderPrice "20" and a body ending in
						// "￥20"; the price is read again from the field, not from the reply.
						Intent intent = new Intent(BuyShakeActivity.this,FarmPayActivity.class);
						intent.putExtra("orderId", jsonObject.get("orderId").toString());
						intent.putExtra("orderPrice", money.getText().toString());
						intent.putExtra("subject", "厨男爽点订单");
						intent.putExtra("body", "厨男爽点--￥"+money.getText().toString());
						// The values 2 and 3 are passed to FarmPayActivity unchanged; this class
						// gives them no other use.
						intent.putExtra("type",2);
						intent.putExtra("payType", 3);
						startActivity(intent);
					} else {
						myApp.showShortToast("错误");
					}
				} catch (Exception e) {
					myApp.showLongToast(getResources().getString(
							R.string.error_msg));
				}
				// Reached after success, failure or an exception, so this screen closes once any
				// reply is handled; on success the payment screen has already been started.
				ManageActivity.pop(BuyShakeActivity.this.getClass());
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ManageActivity.pop(this.getClass());
		}
		return false;
	}
}
