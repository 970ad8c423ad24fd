/*
 * Shows the user's shake balance and links to screens for buying, exchanging, exchange history and
 * the linked exchange account. Each time the screen starts, a background thread fetches the
 * balance over HTTP and passes the raw JSON to the handler hd. hd runs on the main thread, parses
 * the reply and updates the balance label. The account lookup takes the same thread-to-handler
 * path and opens the account screen with the bind state. The activity joins ManageActivity's stack
 * in onCreate and leaves it through pop.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.ManageActivity;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;

import org.json.JSONObject;

public class MyShakeCenterActivity extends Activity implements View.OnClickListener {

	private MyApplication myApp;
	
	private ImageView back;
	private TextView balance;

	private LinearLayout ll_buy;//购买摇币
	private LinearLayout ll_rechange;//兑换
	private LinearLayout ll_rechange_record;//兑换记录

	private LinearLayout ll_mine_duidui;//兑兑换账号
	
	private Intent intent;
	
	private String userID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 添加Activity到堆栈
		ManageActivity.push(this);
		setContentView(R.layout.activity_mine_shake_center);

		init();
		
		// userID must be set here because onStart runs after onCreate and sends this value in the
		// balance request.
		userID = myApp.getPrePoint("userID");
	}

	/**
	 * Runs on every return to this screen, so the balance is refreshed after an exchange or
	 * purchase.
	 */
	protected void onStart() {
        super.onStart();
        checkShakeCount(userID);
  }
	
	private void init() {
		myApp = MyApplication.getInstance();
		
		back = (ImageView) findViewById(R.id.back);
		balance = (TextView) findViewById(R.id.balance);

		ll_buy = (LinearLayout) findViewById(R.id.ll_buy);
		ll_rechange = (LinearLayout) findViewById(R.id.ll_rechange);
		ll_rechange_record = (LinearLayout) findViewById(R.id.ll_rechange_record);
		ll_mine_duidui = (LinearLayout) findViewById(R.id.ll_mine_duidui);

		back.setOnClickListener(this);
		ll_buy.setOnClickListener(this);
		ll_rechange.setOnClickListener(this);
		ll_rechange_record.setOnClickListener(this);
		ll_mine_duidui.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			ManageActivity.pop(getClass());
			break;
		case R.id.ll_buy:
			intent = new Intent(MyShakeCenterActivity.this, BuyShakeActivity.class);
			startActivity(intent);
			// Removes this screen after opening the purchase screen, so finishing the purchase
			// does not return here.
			ManageActivity.pop(getClass());
			break;
		case R.id.ll_rechange:
			String ddhuanAccount = myApp.getPrePoint("duiduiAccountID");
			// A stored value of empty, missing or the literal text "null" all count as having no
			// linked account.
			if (ddhuanAccount == null || "".equals(ddhuanAccount) || "null".equals(ddhuanAccount)) {
				myApp.showLongToast("您尚未关联绑定兑兑换账号，请先关联兑兑换账号！");
				break;
			}
			intent = new Intent(MyShakeCenterActivity.this, ReChangeActivity.class);
			// Passes whatever the label currently shows: the last fetched count, or the layout's
			// initial text if the fetch has not completed.
			intent.putExtra("totalShake", balance.getText().toString());
			startActivity(intent);
			break;
		case R.id.ll_rechange_record:
			intent = new Intent(MyShakeCenterActivity.this, ReChangeRecordActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_mine_duidui:
			checkddhuanAccount(userID);
			break;
		default:
			break;
		}
	}

	
	/**
	 * 查询兑兑换账号
	 */
	private void checkddhuanAccount(final String userID){
		// The network call runs off the main thread, and the result reaches the UI only through
		// hd.
		new Thread() {
			public void run() {
				String str = HttpUtil.httpUtilGet("http://203.0.113.10:17777/sioChuNanWeb/checkddhuanAccount.do?userId=" + userID);
				Bundle b = new Bundle();
				b.putString("jsonMsg", str);
				Message message = new Message();
				message.setData(b);
				// The what code selects which branch of hd handles this reply.
				message.what = MsgWhat.CHECKDDHBINDSTATE;
				
				hd.sendMessage(message);
			}
		}.start();
	}
	
	/**
	 * 查询消费摇币
	 */
	private void checkShakeCount(final String userID){
		new Thread() {
			public void run() {
				String str = HttpUtil.httpUtilGet("http://203.0.113.10:17777/sioChuNanWeb/consumerShake.do?userId=" + userID);
				Bundle b = new Bundle();
				b.putString("jsonMsg", str);
				Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.CHECKSHAKE;
				
				hd.sendMessage(message);
			}
		}.start();
	}
	
	/**
	 * Created when the activity is constructed, on the main thread, so handleMessage can touch
	 * views safely.
	 */
	private Handler hd = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonStr = msg.getData().getString("jsonMsg");
			switch(msg.what){
			case MsgWhat.CHECKDDHBINDSTATE:
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					// The value goes through toString before parsing, so a JSON boolean true and
					// the string "true" both pass, and any other value counts as false.
					if(Boolean.parseBoolean(jsonObject.get("success").toString())) {
						intent = new Intent(MyShakeCenterActivity.this, DDHuanAccountActivity.class);
						intent.putExtra("bindState", Boolean.parseBoolean(jsonObject.get("binding").toString()));
						// The account name is added only when bound, so the target screen gets no
						// ddhAccount extra for an unbound user.
						if(Boolean.parseBoolean(jsonObject.get("binding").toString())){
							intent.putExtra("ddhAccount", jsonObject.get("duiduiAccount").toString());
						}
						startActivity(intent);
					} else {
						myApp.showLongToast("错误");
					}
				} catch (Exception e) {
					// A null body, malformed JSON or a missing key all end here with the generic
					// error message.
					myApp.showLongToast(getResources().getString(R.string.error_msg));
				}
				break;
			case MsgWhat.CHECKSHAKE:
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					if(Boolean.parseBoolean(jsonObject.get("success").toString())) {
						balance.setText(jsonObject.get("shakeCount").toString());
					} else {
						myApp.showLongToast("错误");
					}
				} catch (Exception e) {
					myApp.showLongToast(getResources().getString(R.string.error_msg));
				}
				break;
			}
		}
	};

	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ManageActivity.pop(getClass());
		}
		// Returning false lets the system still apply its default back handling after the pop.
		return false;
	}
}
