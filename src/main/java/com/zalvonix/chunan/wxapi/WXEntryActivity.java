/*
 * Receives WeChat SDK responses and completes a WeChat login. For a successful response whose
 * state is "chunan_login", it trades the code for an access token, fetches the user's profile, and
 * asks the app server whether that WeChat id is registered. Control passes from handleIntent to a
 * background thread, then to mHandler message 1, another thread, message 2, and finally signTask.
 * The json field carries each stage's result to the next. A registered user's details are saved
 * and the login screens close; otherwise the registration screen opens with the id and nickname.
 */
package com.zalvonix.chunan.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.Toast;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.activity.AddSignLoginInfoActivity;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.common.SysMessage;
import com.zalvonix.chunan.view.UserActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "ShowToast" })
public class WXEntryActivity  extends Activity {
	
	private MyApplication myApp = MyApplication.getInstance();
	private Intent intent;
	// Shared between the background threads and mHandler: it holds the token response after stage
	// 1 and the profile after stage 2.
	JSONObject json;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		// Called from both onCreate and onNewIntent, so a reused instance also handles new
		// responses.
		handleIntent(getIntent());
	}
	
	Handler mHandler=new Handler(){
		public void handleMessage(android.os.Message msg){
			if(msg.what==1){
				try {
					if(json!=null){
						// A token reply containing openid leads to the profile request; a reply
						// with errmsg only shows that message.
						if(json.has("openid")){
							if(json.getString("openid")!=null){
								new Thread(){
									public void run() {
										try {
											String uri="https://api.weixin.qq.com/sns/userinfo?access_token="+ json.getString("access_token")+"&openid="+ json.getString("openid");
											// Cleared first so that a failed profile fetch leaves
											// null, and message 2 then does nothing.
											json=null;
											json = httpUtilGet(uri);
											mHandler.sendEmptyMessage(2);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									};
								}.start();
								
								
							}else {
								Toast.makeText(getApplicationContext(), "openid is null", 10).show();
							}
						}else if(json.has("errmsg")){
							Toast.makeText(getApplicationContext(), "errmsg="+json.getString("errmsg"), 10).show();
						}
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(msg.what==2){
				try {
					if(json!=null){
						// A profile missing openid, nickname or sex throws here and the login
						// stops with no message.
						new signTask().execute(json.getString("openid"),json.getString("nickname"),json.getString("sex"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		
		final SendAuth.Resp resp = new SendAuth.Resp(intent.getExtras());
		
		int result = 0;
		
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			//微信登录的
			if(resp.state!=null && resp.state.equals("chunan_login")){
			
				new Thread(){
					public void run() {
						String uri="https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code="+resp.code+"&grant_type=authorization_code";
						json = httpUtilGet(uri);
						mHandler.sendEmptyMessage(1);
					};
				}.start();
				
			}else{
				finish();
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}
		// Shown for every response code, including success, while the login thread may still be
		// running.
		Toast.makeText(getApplicationContext(),result, 10).show();
		
	}
	
	// Returns null on a non-200 status, on a network error, or when the body is not a JSON object;
	// the local json is separate from the field.
	public JSONObject httpUtilGet(String stringUrl) {
		
		HttpGet hrg = new HttpGet(stringUrl);
		HttpResponse hr;
		DefaultHttpClient dhc = new DefaultHttpClient();
		HttpEntity he;
		JSONObject json = null ;
		try {
			hr = dhc.execute(hrg);
			if (hr.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { // 请求成功
				he = hr.getEntity();
				String result = EntityUtils.toString(he, HTTP.UTF_8);
				json = new JSONObject(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        return json;    
    }
	
	/****************************
	 * 微信账号登录校验
	 ****************************/
	public class signTask extends AsyncTask<String, Void, Integer> {


		private Dialog dialog;
		
		/**
		 * Outcome codes that doInBackground passes to onPostExecute.
		 */
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		private static final int STATE_SET = 2;
		String weixin_id ;
		String nickname;
		String gender;
		
		@Override
		protected Integer doInBackground(String... params) {
			JSONObject json = new JSONObject();
			weixin_id = params[0];
			nickname = params[1];
			gender = params[2];
			try {
				json.put("id", weixin_id);
				// type 1 marks a WeChat account and is passed again to AddSignLoginInfoActivity.
				json.put("type", 1);
				String resultSign = "http://203.0.113.10:17777/sioChuNanWeb/checkUserByTencenId.do";
				//向服务器查询该微信账号是否已注册
				String jsonStr = HttpUtil.httpUtilPost(resultSign, json);				
				JSONObject jsonObject;
				// A missing or unparsable reply throws and ends in STATE_ERROR.
				jsonObject = new JSONObject(jsonStr);
				if (jsonObject != null) {
					if (Boolean.parseBoolean(jsonObject.get("success")
							.toString())) {
						// setFlag true means the account is already set up: userID, userName and
						// roleName are stored and the result is FINISH; false leads to the
						// registration screen.
						if(Boolean.parseBoolean(jsonObject.get("setFlag")
								.toString())){
							//用户ID
							myApp.putPrePoint("userID", jsonObject.get("userID").toString());
							//用户名
							myApp.putPrePoint("userName", jsonObject.get("userName").toString());
							//用户权限描述
							myApp.putPrePoint("roleName", jsonObject.get("roleName").toString());
							return STATE_FINISH;
						}else{
							return STATE_SET;
						}
					}
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
			return STATE_ERROR;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(dialog!=null)
			{
				dialog.dismiss();
			}
			
			if(result==null){
				Toast.makeText(getApplicationContext(), R.string.error_msg, Toast.LENGTH_LONG).show();
			}else{
				switch(result){
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
						break;
					case STATE_FINISH:
						Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_LONG).show();
						//结束登录页面
						UserActivity.user.finish();
						finish();
						break;
					case STATE_SET:
						intent = new Intent();
						intent.setClass(WXEntryActivity.this, AddSignLoginInfoActivity.class);
						intent.putExtra("weixin_id", weixin_id);
						intent.putExtra("user_name", nickname);
						intent.putExtra("type", 1);
						startActivity(intent);
						finish();
						break;
				}
			}
			
		}
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground; the loading dialog is dismissed in
			// onPostExecute.
			dialog = new SysMessage(WXEntryActivity.this).showLoading("正在处理数据...");
		}
		
	}

}
