/*
 * Shows the user's account balance and links to top-up and top-up history. Each onStart calls
 * checkBalance, which fetches the balance on a background thread and passes the JSON to hd under
 * CHECKBALANCE. hd formats the value into the balance TextView. Choosing top-up opens
 * TopUpActivity and pops this screen, so the balance is loaded again when the screen is reopened.
 */
package com.zalvonix.chunan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.ManageActivity;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;

import org.json.JSONObject;

//我的余额
public class MyPurchaseActivity extends Activity implements OnClickListener {

	private MyApplication myApp;
	private ImageView back;
	private LinearLayout ll_Topup;
	private LinearLayout ll_TopUp_record;
	private TextView balance;

	private Intent intent;

	/**
	 * Read from the userID preference in onCreate and sent as the userId query parameter.
	 */
	private String userID = "";

	private Handler hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			String jsonStr = b.getString("jsonMsg");
			switch (msg.what) {
			case MsgWhat.CHECKBALANCE:
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					if (Boolean.parseBoolean(jsonObject.get("success")
							.toString())) {
						Double tmpBalance = Double.parseDouble(jsonObject.get(
								"balance").toString());
						// Rounds to two decimals: a balance of 12.5 shows as "12.50元" and 3.456 as
						// "3.46元".
						String money = String.format("%.2f", tmpBalance);
						balance.setText(money + "元");
					} else {
						myApp.showLongToast("错误");
					}
				} catch (Exception e) {

					myApp.showLongToast(getResources().getString(
							R.string.error_msg));
				}
				break;

			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 不显示标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ManageActivity.push(this);
		// 设置layout布局
		setContentView(R.layout.activity_mine_balance_money);

		init();
		// Must come after init, because myApp is only assigned there.
		userID = myApp.getPrePoint("userID");

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Fetched on every start, so coming back from TopUpRecordActivity shows a fresh value.
		checkBalance(userID);
	}

	// 初始化方法
	private void init() {
		myApp = MyApplication.getInstance();
		// 关联控件
		back = (ImageView) findViewById(R.id.back);
		balance = (TextView) findViewById(R.id.balance);
		ll_Topup = (LinearLayout) findViewById(R.id.ll_Topup);
		ll_TopUp_record = (LinearLayout) findViewById(R.id.ll_TopUp_record);

		// 添加监听器
		back.setOnClickListener(this);
		ll_Topup.setOnClickListener(this);
		ll_TopUp_record.setOnClickListener(this);
	}

	/* 监听器 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// 销毁当前class类
			ManageActivity.pop(getClass());
			break;
		case R.id.ll_Topup:
			// After starting top-up, this screen is popped rather than kept under it.
			intent = new Intent(this, TopUpActivity.class);
			startActivity(intent);
			// 销毁当前class类
			ManageActivity.pop(getClass());
			break;
		case R.id.ll_TopUp_record:
			intent = new Intent(this, TopUpRecordActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * No loading dialog is shown; the label keeps its previous text until hd replaces it.
	 */
	private void checkBalance(final String userID) {
		new Thread() {

			@Override
			public void run() {
				String jsonStr = HttpUtil.httpUtilGet("http://203.0.113.10:17777/sioChuNanWeb/"
						+ "consumerBalance.do?" + "userId=" + userID);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.CHECKBALANCE;
				hd.sendMessage(message);

			}
		}.start();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 销毁当前class类
			ManageActivity.pop(getClass());
		}

		// Returning false leaves the key to default handling after the pop.
		return false;
	}

}
