/*
 * Lets the user link or unlink a DDH account to the current app user. onCreate reads the bind
 * state and account label from the launching intent and shows either the login form or the bound
 * view. A login click posts the credentials on a background thread. On success, the handler
 * records the returned userId and opens BindDDHPopUpWindow, and that popup's bind button routes
 * back to onClick to post the bind request. Bind and unbind replies come back through the same
 * handler, update the stored duiduiAccountID and pop this activity through ManageActivity.
 */
package com.zalvonix.chunan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.ManageActivity;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.popupwindow.BindDDHPopUpWindow;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑兑换账房界面
 * 
 */
public class DDHuanAccountActivity extends Activity implements View.OnClickListener{

	private Intent intent;
	private EditText ddhAccount;
	private EditText ddhPassWord;
	private Button loginDDH;
	/**
	 * Set by loginDDH from the typed account and read later by bindDDHAccount. It holds the last
	 * attempted name, even when that login failed.
	 */
	private String ddhName;
	/**
	 * Filled only from a successful login response, so it is null until then. It is sent as
	 * duiduiAccountID in the bind request.
	 */
	private String ddhID;
	
	private ImageView back; // 返回
	private Button cancelBinding; //解除绑定
	
	//未绑定
	private LinearLayout unBinding;
	//绑定
	private LinearLayout binding;
	
	//已绑定兑兑换账号的信息
	private String ddhuanAccountText;
	private TextView ddhBindText;
	
	//绑定兑兑换账号的窗口
	private BindDDHPopUpWindow bindPopupWindow;
	//窗口点击事件
	private View.OnClickListener itemOnClick ;
	
	//当前用户ID
	private String userID="";
	// 信息上下文
	private MyApplication myApp;
	//绑定状态
	private Boolean bindState;
	/**
	 * Created with the activity, so the worker threads below hand their raw reply here under the
	 * jsonMsg key and all UI work happens in this method. The what value picks the branch, and any
	 * other value is ignored.
	 */
	private Handler hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonStr = msg.getData().getString("jsonMsg");
			JSONObject jsonObject;
			switch (msg.what) {
			case MsgWhat.DDHACCOUNTLOGIN:
				try {
					 jsonObject = new JSONObject(jsonStr);
					// The value may be a JSON boolean or a string: toString then parseBoolean
					// gives true for true or "TRUE" and false for anything else, such as "1". A
					// missing success key throws and lands in the catch.
					if (Boolean.parseBoolean(jsonObject.get("success").toString())) {
						//获取兑兑换返回用户信息
						JSONObject userInfo = jsonObject.getJSONObject("userInfo");
						ddhID = userInfo.get("userId").toString();
						//显示绑定账户弹窗
						bindPopupWindow = new BindDDHPopUpWindow(DDHuanAccountActivity.this, itemOnClick);
						bindPopupWindow.showAtLocation((View) findViewById(R.id.main),
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					} else {
						myApp.showShortToast("账号或密码错误！");
					}
				} catch (Exception e) {
					myApp.showLongToast(getResources().getString(R.string.error_msg));
				}
				break;
			case MsgWhat.BINDDDH://绑定账户
				try {
					jsonObject = new JSONObject(jsonStr);
					if (Boolean.parseBoolean(jsonObject.get("success").toString())) {
						myApp.showShortToast("绑定成功！");
						// Stores the server-assigned duiduiAccountID under the same key that a
						// successful unbind later sets to an empty string.
						myApp.putPrePoint("duiduiAccountID", jsonObject.get("duiduiAccountID").toString());
						ManageActivity.pop(DDHuanAccountActivity.this.getClass());
					} else {
						myApp.showShortToast("错误");
					}
				} catch (Exception e) {
					myApp.showLongToast(getResources().getString(R.string.error_msg));
				}
				break;
			case MsgWhat.CANCELDDHBIND://取消账户绑定
				try {
					jsonObject = new JSONObject(jsonStr);
					if (Boolean.parseBoolean(jsonObject.get("success").toString())) {
						myApp.showShortToast("解除绑定！");
						myApp.putPrePoint("duiduiAccountID", "");
						ManageActivity.pop(DDHuanAccountActivity.this.getClass());
					} else {
						myApp.showShortToast("错误");
					}
				} catch (Exception e) {
					myApp.showLongToast(getResources().getString(R.string.error_msg));
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bind_ddh_layout);
		ManageActivity.push(this);

		myApp = MyApplication.getInstance();
		userID = myApp.getPrePoint("userID");
		
		intent = getIntent();
		// Without the extra, bindState defaults to false and the login form is shown.
		// ddhuanAccountText is only displayed in the bound branch.
		bindState = intent.getBooleanExtra("bindState", false);
		ddhuanAccountText = intent.getStringExtra("ddhAccount");
		
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// 得到各个页面顶部的控件
		back = (ImageView) findViewById(R.id.back);
		// 登录兑换券
		loginDDH = (Button) findViewById(R.id.loginDDH);
		cancelBinding = (Button) findViewById(R.id.cancelBinding);
		// 账号
		ddhAccount = (EditText) findViewById(R.id.ddhAccout);
		// 密码
		ddhPassWord = (EditText) findViewById(R.id.ddhPassWord);
		
		// 未绑定状态
		unBinding = (LinearLayout) findViewById(R.id.unBinding);
		// 绑定状态
		binding = (LinearLayout) findViewById(R.id.binding);
		ddhBindText = (TextView) findViewById(R.id.ddhBindText);
		//是否绑定兑兑换
		if (bindState) {
			unBinding.setVisibility(View.GONE);
			binding.setVisibility(View.VISIBLE);
			ddhBindText.setText("您已绑定兑兑换账号："+ddhuanAccountText);
		}else{
			unBinding.setVisibility(View.VISIBLE);
			binding.setVisibility(View.GONE);
		}

		back.setOnClickListener(this);
		loginDDH.setOnClickListener(this);
		// The back image, the login and unbind buttons, and the popup's button (through
		// itemOnClick below) all dispatch to onClick.
		cancelBinding.setOnClickListener(this);
		//窗口点击事件
		itemOnClick = this;
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			ManageActivity.pop(getClass());
			break;
		case R.id.loginDDH:
			String userNameStr = ddhAccount.getText().toString();
			String passWordStr = ddhPassWord.getText().toString();
			// The empty checks run in order, so with both fields blank only the account prompt
			// appears. Whitespace-only input passes and is sent as typed.
			if ("".equals(userNameStr)) {
				myApp.showShortToast("请输入账号");
			} else if ("".equals(passWordStr)) {
				myApp.showShortToast("请输入密码");
			} else {
				loginDDH(userNameStr, passWordStr);
			}
			break;
			//取消绑定
		case R.id.cancelBinding:
			//解绑定
			unbindDDHAccount(userID);
			break;
		case R.id.btn_bind://绑定兑兑换账户
			// Reached only after a successful login has created bindPopupWindow. The popup is
			// dismissed before the bind request is sent.
			bindPopupWindow.dismiss();
			//绑定兑兑换账户
			bindDDHAccount(userID, ddhName, ddhID);
			break;
		}
	}

	/**
	 * 登录兑兑换账户
	 */
	private void loginDDH(String userName, String passWord) {
		// 兑兑换账号
		ddhName = userName;
		
		JSONObject json = new JSONObject();
		try {
			json.put("userName", userName);
			json.put("password", passWord);
			json.put("lastIp", "");
		} catch (JSONException e) {
			myApp.showLongToast("请求超时！");
		}
		// The network call runs off the UI thread, and its result is delivered to hd tagged
		// DDHACCOUNTLOGIN.
		new Thread() {
			public void run() {
				String jsonStr = HttpUtil.httpUtilPost(
						"http://203.0.113.1:16666/ddhuan/userLogin.do", json);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.DDHACCOUNTLOGIN;
				hd.sendMessage(message);
			}
		}.start();
	}
	
	/**
	 * 绑定兑兑换账户
	 * @param userID 用户ID
	 * @param duiduiAccount 兑兑换账号
	 * @param duiduiAccountID 兑兑换账号ID
	 */
	private void bindDDHAccount(String userID, String duiduiAccount,
			String duiduiAccountID) {
		
		// userID comes from the stored preference read in onCreate, duiduiAccount from the last
		// login attempt and duiduiAccountID from the login response.
		JSONObject json = new JSONObject();
		try {
			json.put("userID", userID);
			json.put("duiduiAccount", duiduiAccount);
			json.put("duiduiAccountID", duiduiAccountID);
		} catch (JSONException e) {
			myApp.showLongToast("请求超时！");
		}
		new Thread() {
			public void run() {
				String jsonStr = HttpUtil.httpUtilPost("http://203.0.113.1:17777/sioChuNanWeb/getDuiDuiAccount.do",json);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.BINDDDH;
				hd.sendMessage(message);
			}
		}.start();
	}
	
	//解绑兑兑换账户
	private void unbindDDHAccount(final String userID){
		 new Thread(){
		    	public void run() {
		    		// userID is final so this thread can capture it, and the reply is handled
		    		// under CANCELDDHBIND.
		    		String jsonStr = HttpUtil.httpUtilGet("http://203.0.113.1:17777/sioChuNanWeb/cancelddhAccount.do?userId="+userID);
		    		Bundle b = new Bundle();
					b.putString("jsonMsg", jsonStr);
					Message message = new Message();
					message.setData(b);
					message.what = MsgWhat.CANCELDDHBIND;
					hd.sendMessage(message);
		    	};
		      }.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The hardware back key leaves through ManageActivity.pop, like the back image. The method
		// returns false for every key.
		case KeyEvent.KEYCODE_BACK:
			ManageActivity.pop(getClass());
			break;
		}
		return false;
	}

}
