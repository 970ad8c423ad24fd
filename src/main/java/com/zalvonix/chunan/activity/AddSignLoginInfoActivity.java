/*
 * Completes a third-party sign-in by registering a phone account tied to the id in the "weixin_id"
 * extra. init pre-fills the nickname from the "user_name" extra and shows any "msg" extra in a
 * dialog. The signup button validates the form, then starts SubmitTast with phone, nickname,
 * password and that id, in this order. SubmitTast posts the data off the main thread, stores the
 * returned account through MyApplication on success, then closes both this screen and
 * UserActivity.user. Leaving by the back button or back key first logs out an active Tencent
 * session.
 */
package com.zalvonix.chunan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.common.SysMessage;
import com.zalvonix.chunan.view.UserActivity;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

@SuppressLint("ShowToast")
public class AddSignLoginInfoActivity extends Activity implements View.OnClickListener {

	private ImageView back;
	private Button signup_button;
	private EditText phone_edit, user_name_edit,password_edit,password_confirm_edit;
	/**
	 * These are the same objects MyApplication holds, so a logout here ends the session that
	 * MyApplication also references.
	 */
	public QQAuth mQQAuth;
	public Tencent mTencent;
	private MyApplication myApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_sign_login_info);
		myApp = MyApplication.getInstance();
		mQQAuth = myApp.mQQAuth;
		mTencent = myApp.mTencent;
		init();
	}

	public void init() {
		back = (ImageView) findViewById(R.id.back);
		signup_button = (Button) findViewById(R.id.signup_button);
		phone_edit = (EditText) findViewById(R.id.phone_edit);
		user_name_edit = (EditText) findViewById(R.id.user_name_edit);
		password_edit = (EditText) findViewById(R.id.password_edit);
		password_confirm_edit = (EditText) findViewById(R.id.password_confirm_edit);
		if(getIntent().getStringExtra("user_name")!=null){
			user_name_edit.setText(getIntent().getStringExtra("user_name"));
		}
		if(getIntent().getStringExtra("msg")!=null){
			new AlertDialog.Builder(AddSignLoginInfoActivity.this)
			.setTitle("信息")
			.setMessage(getIntent().getStringExtra("msg"))
			.setNegativeButton("知道了",null).create().show();
		}
		back.setOnClickListener(this);
		signup_button.setOnClickListener(this);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mTencent != null && mTencent.isSessionValid()) {
				mTencent.logout(this);
			}
			finish();
		}
		// Unlike the other screens, this calls finish directly and then passes the key on to the
		// default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			if (mTencent != null && mTencent.isSessionValid()) {
				mTencent.logout(this);
			}
			finish();
			break;
		case R.id.signup_button:
			// The phone must be exactly 11 characters; only the length is checked, so
			// "1234567890a" passes.
			if(phone_edit.getText().toString().length()!=11){
				Toast.makeText(getApplicationContext(), "手机号码长度不合法", 10).show();
				break;
			}
			if(user_name_edit.getText().toString().equals("")){
				Toast.makeText(getApplicationContext(), "用户名不能为空", 10).show();
				break;
			}
			if(password_edit.getText().toString().equals("")){
				Toast.makeText(getApplicationContext(), "密码不能为空", 10).show();
				break;
			}
			if(password_confirm_edit.getText().toString().equals("")){
				Toast.makeText(getApplicationContext(), "再次输入密码不能为空", 10).show();
				break;
			}
			// Checks run in order, and each break stops at the first failure, so one tap shows at
			// most one toast.
			if(!password_edit.getText().toString().equals(password_confirm_edit.getText().toString())){
				Toast.makeText(getApplicationContext(), "2次密码输入不一致", 10).show();
				break;
			}
			new SubmitTast().execute(phone_edit.getText().toString(),user_name_edit.getText().toString(),password_edit.getText().toString(),getIntent().getStringExtra("weixin_id"));
			break;
		}

	}

	/**
	 * 添加第三方登录信息。
	 */
	public class SubmitTast extends AsyncTask<String, Void, Integer> {
		private static final int STATE_ERROR = 0; // 手机号码被注册
		private static final int STATE_FINISH = 1; // 注册成功完成
		private static final int STATE_FAIL = -1; // 失败
		private Dialog dialog;
		private String info;
		private JSONObject jsonObject;
		String phone;
		String pwd;
		int type;
		@Override
		protected Integer doInBackground(String... params) {
			JSONObject jsonObject = new JSONObject();
			pwd = params[2];
			phone = params[0];
			// The "type" extra picks the key for params[3]: 1 (also the default when the extra is
			// absent) sends weixinId, and any other value sends qqId.
			type  = getIntent().getIntExtra("type", 1);
			try {
				jsonObject.put("userAccount", params[0]);
				jsonObject.put("nickName", params[1]);
				jsonObject.put("passWord", params[2]);
				
				if(type == 1){
					jsonObject.put("weixinId", params[3]);
				}else{
					jsonObject.put("qqId", params[3]);
				}
				String jsonStr = HttpUtil.httpUtilPost(
						"http://203.0.113.10:17777/sioChuNanWeb/addUser.do", jsonObject);
				JSONObject json = new JSONObject(jsonStr);
				if (json != null)
					if (Boolean.parseBoolean(json.get("success").toString())) {
						// On success the returned id, account and password are saved under userID,
						// userName and passWord; AddAddrActivity, for one, reads userID.
						myApp.putPrePoint("userID", json.get("userID").toString());
						myApp.putPrePoint("userName", json.get("userAccount").toString());
						myApp.putPrePoint("passWord", json.get("passWord").toString());
						return STATE_FINISH;
					} else {
						return STATE_ERROR;
					}
			} catch (Exception e) {
				// Any exception, including an unparsable reply, cancels the task, and Android then
				// calls onCancelled with STATE_FAIL instead of onPostExecute.
				cancel(true);
				return STATE_FAIL;
			}
			return STATE_FAIL;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				if (dialog != null)
					dialog.dismiss();
				if (result == null) {
					Toast.makeText(getApplicationContext(), R.string.error_msg,
							STATE_FINISH).show();
				} else
					switch (result) {
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "该手机号码已存在",
								STATE_FINISH).show();
						break;
					case STATE_FINISH:
						 Toast.makeText(getApplicationContext(), "登录成功", STATE_FINISH).show();
						 // Closes the instance held in UserActivity.user as well as this screen;
						 // the outer catch swallows any exception thrown here.
						 UserActivity.user.finish();
						 finish();
						break;
					case STATE_FAIL:
						Toast.makeText(getApplicationContext(),
								R.string.error_msg, STATE_FINISH).show();
						break;
					}
			} catch (Exception e) {

			}
		}

		@Override
		protected void onCancelled(Integer result) {
			// Delegating keeps the dialog dismissal and the failure toast for cancelled runs,
			// which never reach onPostExecute on their own.
			onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground, so the loading dialog is showing
			// before the request starts.
			dialog = new SysMessage(AddSignLoginInfoActivity.this)
					.showLoading("正在处理数据...");
		}
	}
}
