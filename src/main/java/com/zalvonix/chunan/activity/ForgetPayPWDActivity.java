package com.zalvonix.chunan.activity;

import android.app.Activity;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回支付密码：短信验证码验证手机号后设置新的支付密码
 */
public class ForgetPayPWDActivity extends Activity implements OnClickListener {
	private ImageView back;
	private Button getVerifyCode, set;
	private EditText verifyCode, pwd1, pwd2;
	private MyApplication myApp;
	private String msgCode = "";
	private String userID = "";
	private String userName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ManageActivity.push(this);
		setContentView(R.layout.forget_paypwd_layout);
		myApp = MyApplication.getInstance();
		userID = myApp.getPrePoint("userID");
		userName = myApp.getPrePoint("userName");
		back = (ImageView) findViewById(R.id.back);
		getVerifyCode = (Button) findViewById(R.id.getVerifyCode);
		set = (Button) findViewById(R.id.set);
		verifyCode = (EditText) findViewById(R.id.verifyCode);
		pwd1 = (EditText) findViewById(R.id.pwd1);
		pwd2 = (EditText) findViewById(R.id.pwd2);
		back.setOnClickListener(this);
		getVerifyCode.setOnClickListener(this);
		set.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			ManageActivity.pop(getClass());
			break;
		case R.id.getVerifyCode:
			getVerifyCode.setEnabled(false);
			getCode(userName);
			break;
		case R.id.set:
			String code = verifyCode.getText().toString();
			String newpwd1 = pwd1.getText().toString();
			String newpwd2 = pwd2.getText().toString();
			if ("".equals(code) || !code.equals(msgCode)) {
				myApp.showShortToast("验证码输入错误！");
			} else if ("".equals(newpwd1) || "".equals(newpwd2)) {
				myApp.showShortToast("信息未完善，请认真填写");
			} else if (!newpwd1.equals(newpwd2)) {
				myApp.showShortToast("两次新密码不一致");
			} else {
				resetPayPassword(userID, newpwd1);
			}
			break;
		}
	}

	/**
	 * 发送验证码到登录手机号
	 */
	private void getCode(final String phoneNumber) {
		new Thread() {
			public void run() {
				String jsonStr = HttpUtil.httpUtilGet("http://203.0.113.10:17777/sioChuNanWeb/getCheckCode.do?phoneNumber="
						+ phoneNumber);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.GETMEGCODE;
				hd.sendMessage(message);
			}
		}.start();
	}

	/**
	 * 设置新的支付密码
	 */
	private void resetPayPassword(String userID, String payPassWord) {
		final JSONObject json = new JSONObject();
		try {
			json.put("userID", userID);
			json.put("payPassWord", payPassWord);
		} catch (JSONException e) {
			myApp.showLongToast("请求超时！");
		}
		new Thread() {
			public void run() {
				String jsonStr = HttpUtil.httpUtilPost("http://203.0.113.10:17777/sioChuNanWeb/resetPayPassword.do", json);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(b);
				message.what = 13;
				hd.sendMessage(message);
			}
		}.start();
	}

	private Handler hd = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonStr = msg.getData().getString("jsonMsg");
			switch (msg.what) {
			case MsgWhat.GETMEGCODE:// 获取验证码结果
				getVerifyCode.setEnabled(true);
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					if (jsonObject.getBoolean("success")) {
						msgCode = jsonObject.get("code").toString();
					} else {
						myApp.showLongToast("验证短信发送失败");
					}
				} catch (Exception e) {
					myApp.showLongToast(getResources().getString(R.string.error_msg));
				}
				break;
			case 13:// 设置支付密码结果
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					if (Boolean.parseBoolean(jsonObject.get("success").toString())) {
						myApp.showLongToast("密码设置成功");
						ManageActivity.pop(ForgetPayPWDActivity.this.getClass());
					} else {
						myApp.showLongToast(jsonObject.optString("msg", "密码设置失败"));
					}
				} catch (Exception e) {
					myApp.showLongToast(getResources().getString(R.string.error_msg));
				}
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ManageActivity.pop(getClass());
		}
		return false;
	}
}
