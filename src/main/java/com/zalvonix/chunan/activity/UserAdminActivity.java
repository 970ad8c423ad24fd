/*
 * Shows the signed-in user's account settings screen. The user id is read from the MyApplication
 * preferences once, in onCreate. Each settings row opens its own editing screen. Logout blanks the
 * stored login values and closes this screen and the tab host. The verification row runs an HTTP
 * GET on a background thread and sends the reply to a Handler on the main thread, which opens the
 * verification form or shows a toast based on the returned state.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.ManageActivity;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.main.TabHostActivity;

import org.json.JSONObject;

public class UserAdminActivity extends Activity implements View.OnClickListener {

	private ImageView back;
	private Button quit;
	private Intent intent;
	/**
	 * Filled once in onCreate from the "userID" preference; a later change to that preference is
	 * not seen until the activity is created again.
	 */
	private String userID="";
	private LinearLayout ll_paymeny_password;
	private LinearLayout ll_nickName;
	private LinearLayout ll_sign;
	private LinearLayout ll_login_password;
	private LinearLayout ll_address;
	private LinearLayout ll_userAuthenticate;
	private MyApplication myApp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Registers this screen with ManageActivity; every exit path below leaves through
		// ManageActivity.pop(getClass()), which pairs with this push.
		ManageActivity.push(this);
		
		setContentView(R.layout.user_admin_layout);
		myApp = MyApplication.getInstance();	
		userID = myApp.getPrePoint("userID");
		init();
		
	}

	private void init() {
		back = (ImageView) findViewById(R.id.back);
		quit = (Button) findViewById(R.id.quit);
		ll_paymeny_password = (LinearLayout) findViewById(R.id.ll_paymeny_password);
		ll_nickName = (LinearLayout) findViewById(R.id.ll_nickName);
		ll_sign = (LinearLayout) findViewById(R.id.ll_sign);
		ll_login_password = (LinearLayout) findViewById(R.id.ll_login_password);
		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		ll_userAuthenticate = (LinearLayout) findViewById(R.id.ll_userAuthenticate);
		back.setOnClickListener(this);
		quit.setOnClickListener(this);
		ll_paymeny_password.setOnClickListener(this);
		ll_nickName.setOnClickListener(this);
		ll_sign.setOnClickListener(this);
		ll_login_password.setOnClickListener(this);
		ll_address.setOnClickListener(this);
		ll_userAuthenticate.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.quit:
				// Logout writes empty strings to these six keys rather than removing them, so
				// later getPrePoint reads of these keys return "".
				myApp.putPrePoint("userID","");
				myApp.putPrePoint("userName","");
				myApp.putPrePoint("passWord","");
				myApp.putPrePoint("roleName","");
				myApp.putPrePoint("shopID","");
				myApp.putPrePoint("duiduiAccountID","");
				ManageActivity.pop(getClass());
				// Relies on TabHostActivity.instance having been set by an earlier tab host
				// screen; finishing it as well as popping this screen closes both.
				TabHostActivity.instance.finish();
				
				break;
			case R.id.back:
				ManageActivity.pop(getClass());
				break;
				
			case R.id.ll_paymeny_password:
				intent = new Intent(UserAdminActivity.this,PaymentActivity.class);
				UserAdminActivity.this.startActivity(intent);
				break;
				
			case R.id.ll_nickName:
				intent = new Intent(UserAdminActivity.this,EditNickActivity.class);
				UserAdminActivity.this.startActivity(intent);
				break;
				
			case R.id.ll_sign:
				intent = new Intent(UserAdminActivity.this,EditSignActivity.class);
				UserAdminActivity.this.startActivity(intent);
				break;
				
			case R.id.ll_login_password:
				intent = new Intent(UserAdminActivity.this,ChangePWDActivity.class);
				UserAdminActivity.this.startActivity(intent);
				break;
				
			case R.id.ll_address:
				intent = new Intent(UserAdminActivity.this,DeliveryAddressActivity.class);
				UserAdminActivity.this.startActivity(intent);
				break;
				
			case R.id.ll_userAuthenticate:
				// Nothing opens here directly; the handler chooses the next screen once the server
				// replies.
				checkUserAuthenticateState(userID);
				break;
				default:
					break;
		}
	}
	
	/**
	 * 按下返回键
	 * @param keyCode
	 * @param event
	 * @return
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			ManageActivity.pop(getClass());
		}
		// Returns false for every key, so no key press is reported as consumed, including the back
		// press that already popped this screen.
		return false;
	}
	
	/**
	 * Built during construction on the main thread, so handleMessage runs on the UI thread, where
	 * startActivity and toasts are allowed.
	 */
	private Handler hd = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Holds whatever HttpUtil returned; if it is null or not JSON, the JSONObject
			// constructor throws and the catch shows the generic error_msg toast.
			String jsonStr = msg.getData().getString("jsonMsg");
			switch (msg.what) {
				case MsgWhat.CHECKUSERAUTHENTICATESTATE : 
					try {
						JSONObject jsonObject = new JSONObject(jsonStr);
						boolean boo = Boolean.parseBoolean(jsonObject.get("success").toString());
						if(boo){
							// The state decides the next step: "1" with an empty _id is a first
							// submission and opens a blank form; "2" is pending review; "3" is
							// verified. Anything else, including "1" with a non-empty _id, opens
							// the form with that _id as u_id so the record is resubmitted.
							if("1".equalsIgnoreCase(jsonObject.get("state").toString()) && "".equalsIgnoreCase(jsonObject.get("_id").toString())){
								intent = new Intent(UserAdminActivity.this,UserAuthenticateActivity.class);
								startActivity(intent);
							}else if("2".equalsIgnoreCase(jsonObject.get("state").toString())){
								myApp.showShortToast("您已提交过 认证信息，请等待审核！");
							}else if("3".equalsIgnoreCase(jsonObject.get("state").toString())){
								myApp.showShortToast("您已成功认证！");
							}else{
								myApp.showShortToast("您认证失败，请重新提交认证信息");
								intent = new Intent(UserAdminActivity.this,UserAuthenticateActivity.class);
								intent.putExtra("u_id", jsonObject.get("_id").toString());
								startActivity(intent);
							}
						}else{
							myApp.showShortToast("错误");
						}
					} catch (Exception e) {
						myApp.showShortToast(getResources().getString(R.string.error_msg));
					}
					break;
			}
			
		};
	};
	
	private void checkUserAuthenticateState(final String userID){
		new Thread(){
			@Override
			public void run() {
				
				String url = "http://203.0.113.10:17777/sioChuNanWeb/checkUserAuthenticateState.do";
				// The only query parameter is the userID captured when the row was tapped.
				url = url+"?userId="+userID;
				String jsonStr = HttpUtil.httpUtilGet(url);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message msg = new Message();
				msg.setData(b);
				msg.what = MsgWhat.CHECKUSERAUTHENTICATESTATE;
				// Delivers the reply to hd on the main thread; the background thread does nothing
				// further.
				hd.sendMessage(msg);						
			}
		}.start();
		
	}
	
	
}
