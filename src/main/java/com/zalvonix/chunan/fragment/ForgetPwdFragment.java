/*
 * Runs a two-step password reset. Step one takes an 11-character phone number, starts a 60-second
 * resend countdown and asks the server for a code, which the handler stores in msgCode. Next
 * compares the typed code with msgCode and swaps the step1 layout for step2. Step two sends the
 * two matching passwords with the phone number captured when the code was requested. On success
 * the fragment replaces itself with LoginFragment in main_layout. Every background thread reports
 * through hd, which is created in onCreateView before any click can start one.
 */
package com.zalvonix.chunan.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ForgetPwdFragment extends Fragment implements View.OnClickListener{

	private View forget_view;
	
	//第一步
	private LinearLayout step1;
	private ImageView next;
	private EditText reg_userName;
	private EditText reg_verifyCode;
	private Button reGet;
	/**
	 * Stays empty until the server answers with a code, so until then Next always rejects the
	 * input.
	 */
	private String msgCode = "";
	/**
	 * Captured when the code is requested and reused at reset, so editing the phone field
	 * afterwards has no effect on which account is reset.
	 */
	private String userName = "";
	//第二步
	private LinearLayout step2;
	private ImageView goback;
	private ImageView resetPwd;
	private EditText password1;
	private EditText password2;
	
	//通用
	private ImageView back;
	private MyApplication myApp;
	/**
	 * Gives the handler's anonymous class a way to name this fragment inside the transaction.
	 */
	private ForgetPwdFragment forgetFragment ;
	private Handler hd;
	FragmentTransaction transaction;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		forgetFragment = this;
		forget_view = inflater.inflate(R.layout.activity_forget_pwd_layout,container,false);
				
		transaction = getFragmentManager().beginTransaction();
		init(forget_view);
		
		hd = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// Ignores messages that arrive after the fragment is detached, when getResources
				// and getFragmentManager are not usable.
				if (!isAdded()) return;
				String jsonStr = msg.getData().getString("jsonMsg");
				switch (msg.what) {
				//验证码发送
					case MsgWhat.GETMEGCODE:
						try {
							JSONObject jsonObject = new JSONObject(jsonStr);
							if(jsonObject.getBoolean("success")){
								
								// The server's code is kept as text so it can be compared with the
								// EditText contents.
								msgCode = jsonObject.get("code").toString();
							}else{
								myApp.showLongToast("验证短信发送失败");
							}
						} catch (Exception e) {
							myApp.showLongToast(getResources().getString(R.string.error_msg));
						}
						break;
					case MsgWhat.RESETPED://密码重置返回结果
						try {
							JSONObject jsonObject = new JSONObject(jsonStr);
							if(jsonObject.getBoolean("success")){
								myApp.showShortToast("密码重置成功");
								
								LoginFragment login = new LoginFragment();
								transaction = getFragmentManager().beginTransaction();
								// The removal and the LoginFragment replacement are committed in a
								// single transaction.
								transaction.remove(forgetFragment);
								transaction.replace(R.id.main_layout, login).commit();
							}else{
								myApp.showLongToast("密码重置失败，请稍后再试");
							}
						} catch (Exception e) {
							myApp.showLongToast(getResources().getString(R.string.error_msg));
						}
						break;
					// Countdown tick from Times: arg1 counts 60 down to 1, so the button first
					// shows "重新发送(60)" and the tick with arg1 1 enables it again.
					case 0:
						reGet.setEnabled(false);	//防止快速点击事件中出现的错误
						reGet.setText("重新发送("+msg.arg1+")");
						if(msg.arg1 == 1){
							reGet.setEnabled(true);
							reGet.setText("重新发送");
						}
						break;
				}	
			};
		};
		return forget_view;
	}
	
	private void init(View view){
		myApp = MyApplication.getInstance();
		
		step1 = (LinearLayout) view.findViewById(R.id.step1);
		step2 = (LinearLayout) view.findViewById(R.id.step2);
		step1.setVisibility(View.VISIBLE);
		
		back = (ImageView) view.findViewById(R.id.back);
		goback = (ImageView) view.findViewById(R.id.goback);
		next = (ImageView) view.findViewById(R.id.next);
		resetPwd = (ImageView) view.findViewById(R.id.resetPwd);
		
		//第一步
		reg_userName = (EditText) view.findViewById(R.id.reg_userName);
		reg_verifyCode = (EditText) view.findViewById(R.id.reg_verifyCode);
		//第二步
		password1 = (EditText) view.findViewById(R.id.password1);
		password2 = (EditText) view.findViewById(R.id.password2);
			
		reGet = (Button) view.findViewById(R.id.reGet);
		reGet.setEnabled(true);
		reGet.setText("发送验证码(60)");
		
		back.setOnClickListener(this);
		goback.setOnClickListener(this);
		next.setOnClickListener(this);
		resetPwd.setOnClickListener(this);
		reGet.setOnClickListener(this);		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.back://返回登录界面
			LoginFragment login = new LoginFragment();
			transaction = getFragmentManager().beginTransaction();
			transaction.remove(this);
			transaction.replace(R.id.main_layout, login).commit();
			break;
		case R.id.next://下一步
			// Both conditions are needed: the typed code must match and must not be empty, so a
			// blank field never passes while msgCode is still empty.
			if(reg_verifyCode.getText().toString().equals(msgCode) && !reg_verifyCode.getText().toString().equals("")){
				step1.setVisibility(View.GONE);
				step2.setVisibility(View.VISIBLE);
			}else{
				myApp.showShortToast("验证码输入错误！");
			}
			break;
		case R.id.reGet://获取验证码
			userName = reg_userName.getText().toString();
			// Only the length is checked, so any 11 characters start the countdown and the
			// request.
			if(userName.length()!=11){
				myApp.showShortToast("请输入正确手机号码！");
			}else{
				new Thread(new Times()).start();
				getCode(userName);
			}
			
			break;
		case R.id.goback://上一步
			
			step1.setVisibility(View.VISIBLE);
			step2.setVisibility(View.GONE);
			break;
		case R.id.resetPwd://重置密码
			String pwd1 = password1.getText().toString();
			String pwd2 = password2.getText().toString();
			if(pwd1.equals(pwd2)){
				resetPWD(userName, pwd1);
			}else{
				myApp.showShortToast("两次输入的密码不一致！");
			}
			break;
		}
	}
	
	/**
	 * 发送验证码
	 * @param phoneNumber 手机号
	 */
	private void getCode(final String phoneNumber){
		new Thread(){
			public void run() {
				String encodedNumber;
				try {
					// The number is URL-encoded before it is added to the query string.
					encodedNumber = URLEncoder.encode(phoneNumber, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					encodedNumber = phoneNumber;
				}
				String jsonStr = HttpUtil.httpUtilGet("http://203.0.113.10:17777/sioChuNanWeb/getCheckCode.do?phoneNumber="+encodedNumber);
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
	 * 重置密码
	 * @param phoneNumber	验证手机号
	 * @param password		新密码
	 */
	private void resetPWD(final String phoneNumber,final String password){
		
		final JSONObject json = new JSONObject();
		try {
			// The account is the phone number captured in userName when the code was sent.
			json.put("userAccount",phoneNumber);
			json.put("newPassword",password);
		} catch (JSONException e) {
			this.myApp.showLongToast("请求超时！");
		}
		new Thread(){
			public void run() {
				String jsonStr = HttpUtil.httpUtilPost("http://203.0.113.10:17777/sioChuNanWeb/getPassword.do", json);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.RESETPED;
				hd.sendMessage(message);
			}
		}.start();
	}

	/**
	 * 计时器
	 */
	class Times implements Runnable{
		
		@Override
		public void run() {
			// Sends one tick per second with arg1 running from 60 to 1, then ends. An interrupt
			// skips the decrement, so the same value is sent again after the next sleep.
			int  times = 60;
			while(true){
				
				try {
					Thread.sleep(1000);
					
					Message message = new Message();
					message.what = 0;
					message.arg1 = times;
					hd.sendMessage(message);
				} catch (InterruptedException e) {
					e.printStackTrace();
					continue;
				}
				if(times != 1){
					times--;
				}else{
					break;
				}
			}
		}
		
	}
}
