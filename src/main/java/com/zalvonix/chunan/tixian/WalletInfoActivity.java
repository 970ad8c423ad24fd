/*
 * Shows the user's wallet balance, total sales income and total withdrawn, and prepares the
 * withdrawal button. onStart calls checkCashInfo, which posts the user id on a background thread
 * and passes the raw reply to the Handler hd on the main thread. On success hd fills the three
 * text views and attaches a button listener that carries the reply's withdrawal limits and bank
 * list to WithdrawDepositActivity. On failure it shows a toast.
 */
package com.zalvonix.chunan.tixian;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.activity.WebActivity;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletInfoActivity extends Activity {

	TextView balance,rule,totalBalance,totalWithdraw;
	Button btn_withdraw_deposit;
	private MyApplication myApp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		myApp = MyApplication.getInstance();
		setContentView(R.layout.activity_wallet_info);
		balance=(TextView)this.findViewById(R.id.balance);
		rule=(TextView)this.findViewById(R.id.rule);
		totalBalance = (TextView)this.findViewById(R.id.totalBalance);
		totalWithdraw = (TextView)this.findViewById(R.id.totalWithdraw);
		btn_withdraw_deposit = (Button)this.findViewById(R.id.btn_withdraw_deposit);
		// Opens WebActivity with a title, type 1 and the rule page address as extras.
		rule.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(WalletInfoActivity.this,WebActivity.class);
				intent.putExtra("title", "规则说明");
				intent.putExtra("type", 1);
				intent.putExtra("url", "http://www.shop.example/app/rule.aspx");
				startActivity(intent);
			}
		});
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Fetched on every start, so the figures are current each time the screen comes back into
		// view.
		checkCashInfo(myApp.getPrePoint("userID"));
	}

	private void checkCashInfo(String userId) {
		final JSONObject json = new JSONObject();
		try {
			json.put("userId", userId);
		} catch (JSONException e) {
			myApp.showLongToast("请求超时！");
		}
		// The blocking post runs off the main thread, and its reply reaches hd as a string under
		// jsonMsg.
		new Thread(){
			@Override
			public void run() {
				String jsonStr = HttpUtil.httpUtilPost("http://203.0.113.10:17777/appWeb/checkCashInfo.do", json);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.CHECKCASHINFO;
				hd.sendMessage(message);
			}
		}.start();
	}
	
	/**
	 * Built with the activity on the main thread, so handleMessage runs there and can update the
	 * views.
	 */
	Handler hd = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonStr = msg.getData().getString("jsonMsg");//获得传递过来的json消息
			switch (msg.what) {
			case MsgWhat.CHECKCASHINFO:
				try{
					JSONObject jsonObject = new JSONObject(jsonStr);
					boolean success = Boolean.parseBoolean(jsonObject.get("success").toString());
					if(success){
						// #.00 always prints two decimals but has no required integer digit, so
						// 12.5 becomes 12.50 while 0 would become .00; each zero is therefore
						// written as a plain 0 instead.
						DecimalFormat df = new DecimalFormat("#.00");
						if(Double.parseDouble(jsonObject.get("cash").toString())==0)
							balance.setText("0(元)");
						else
							balance.setText(df.format(Double.parseDouble(jsonObject.get("cash").toString()))+"(元)");
						if(Double.parseDouble(jsonObject.get("totalSaleCash").toString())==0)
							totalBalance.setText("0");
						else
							totalBalance.setText(df.format(Double.parseDouble(jsonObject.get("totalSaleCash").toString())));
						if(Double.parseDouble(jsonObject.get("totalWithdraw").toString())==0)
							totalWithdraw.setText("0");
						else
							totalWithdraw.setText(df.format(Double.parseDouble(jsonObject.get("totalWithdraw").toString())));
						// Copied into finals so the button listener below can capture this reply's
						// values.
						final double allow = Double.parseDouble(jsonObject.get("allow").toString());
						final int requestAllow = Integer.parseInt(jsonObject.get("requestAllow").toString());
						final int status = Integer.parseInt(jsonObject.get("status").toString());
						final String limit= jsonObject.get("limit").toString();
						final double rate= Double.parseDouble(jsonObject.get("rate").toString());
						final double withdrawMinValue= Double.parseDouble(jsonObject.get("withdrawMinValue").toString());
						// A JSONArray is not an Intent extra type, so the bank list is passed as
						// its JSON text.
						final JSONArray bankArray = jsonObject.getJSONArray("bank");
						// The button gets its listener only here, after a successful reply, and
						// each later successful reply replaces it with fresh values.
						btn_withdraw_deposit.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(WalletInfoActivity.this,WithdrawDepositActivity.class);
								intent.putExtra("bank", bankArray.toString());
								intent.putExtra("limit", limit);
								intent.putExtra("allow", allow);
								intent.putExtra("rate", rate);
								intent.putExtra("requestAllow", requestAllow);
								intent.putExtra("status", status);
								intent.putExtra("withdrawMinValue", withdrawMinValue);
								startActivity(intent);
							}
						});
					}else{
						// When success is anything other than true, the server's msg text is shown
						// instead.
						myApp.showShortToast(jsonObject.get("msg").toString());
					}
				}catch(Exception e){
					// Any missing key, non-numeric value or unparsable reply ends up here with the
					// generic error string, and views set before the failure keep their new text.
					myApp.showShortToast(getResources().getString(R.string.error_msg));
				}
				break;
			}//switch(msg.what)
		}//handleMessage
    };//Handler hd = new Handler()
}
