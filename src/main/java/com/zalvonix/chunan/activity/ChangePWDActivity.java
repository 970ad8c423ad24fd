/*
 * Changes the login password. onCreate reads userID, builds the views and then creates the Handler
 * hd, so hd exists before any click can start a request. After the reset button passes the local
 * checks, reset shows a loading dialog and posts userID with the old and new passwords from a
 * background thread. The thread puts both the reply and the new password into the message Bundle.
 * On success the handler stores that password under "passWord" and closes the screen; on failure
 * it shows the server's msg text.
 */
package com.zalvonix.chunan.activity;

import android.app.Activity;
import android.app.Dialog;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description:修改密码
 */
public class ChangePWDActivity extends Activity  implements OnClickListener{
	private ImageView back;//返回按钮
	private Button reset;
	private EditText oldpwd;
	private EditText pwd1;
	private EditText pwd2;
	private MyApplication myApp;
	private Dialog dialog;
	/**
	 * Assigned in onCreate and read by the worker thread in reset, so it must be set before the
	 * first click.
	 */
	private Handler hd;
	private String userID = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ManageActivity.push(this);
		myApp=MyApplication.getInstance();
		// Needs myApp, which is set on the line above.
		userID= myApp.getPrePoint("userID");
		setContentView(R.layout.changepwd_layout);
		init();
		
		hd=new Handler(){
			@Override
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				Bundle b=msg.getData(); 
				final String jsonStr=b.getString("jsonMsg");
				switch(msg.what)
	            {
	                case MsgWhat.CHANGEPWD:
                    try{
                    	// Dismissed before parsing, so the dialog closes even when the reply
                    	// cannot be parsed.
                    	if(dialog!=null){
                   		 	dialog.dismiss();
                    	}
                    	JSONObject jsonObject=new JSONObject(jsonStr);
                    if(Boolean.parseBoolean(jsonObject.get("success").toString())){
                    	
                    	// The password comes from the Bundle written by the worker thread, not
                    	// from the text fields, so it is the value that was sent even if the
                    	// fields were edited meanwhile.
                    	myApp.putPrePoint("passWord" , b.getString("pwd"));
                    	myApp.showLongToast("密码重置成功");
                    	ManageActivity.pop(ChangePWDActivity.this.getClass());
                    	
                    }else{
                        // On failure the screen stays open for another try; a reply with no "msg"
                        // key throws and goes to the catch, which closes the screen.
                        myApp.showLongToast(jsonObject.get("msg").toString());
                    }
                    
                    }catch(Exception e){
                    	myApp.showLongToast(getResources().getString(R.string.error_msg));
                        ManageActivity.pop(ChangePWDActivity.this.getClass());
                    }
                    break;
	            }
			}
		};
		
	}
	
	/**
	 * 初始化控件及事件
	 */
	private void init() {
		back = (ImageView)findViewById(R.id.back);
		reset = (Button)findViewById(R.id.reset);
		oldpwd = (EditText)findViewById(R.id.oldpwd);
		pwd1 = (EditText)findViewById(R.id.pwd1);
		pwd2 = (EditText)findViewById(R.id.pwd2);
		back.setOnClickListener(this);
		reset.setOnClickListener(this);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			ManageActivity.pop(this.getClass());
			break;
		case R.id.reset:
			String old = oldpwd.getText().toString();
			String newpwd1 = pwd1.getText().toString();
			String newpwd2 = pwd2.getText().toString();
			// All three fields must be non-empty and the two new entries equal before any request
			// is made; for example old "a" with new "b" and "c" gives the mismatch toast and sends
			// nothing.
			if(!"".equals(old) && !"".equals(newpwd1) && !"".equals(newpwd2)){
				if(newpwd1.equals(newpwd2)){
					reset(userID,old,newpwd1);
				}else{
					myApp.showShortToast("两次新密码不一致");
				}
			}else{
				myApp.showShortToast("信息未完善，请认真填写");
			}
			break;
		}
	}
	
	
	/**
	 * 提交修改信息
	 * @param userID
	 * @param oldpwd
	 * @param newpwd
	 */
	private void reset(String userID, String oldpwd, final String newpwd){
		dialog = new SysMessage(this).showLoading("正在提交,请稍后...");
		JSONObject json=new JSONObject();
		try{
			json.put("userID", userID);
			json.put("oldPassword", oldpwd);
			json.put("newPassword", newpwd);
		}catch(JSONException e){
			// A toast is shown but the request is still sent with whatever was put before the
			// failure.
			myApp.showLongToast("请求超时！");
		} 
		new Thread(){
			public void run(){
				String jsonStr=HttpUtil.httpUtilPost("http://203.0.113.10:17777/appWeb/changePassword.do", json);
				Bundle b=new Bundle();
		        b.putString("jsonMsg", jsonStr);
		        b.putString("pwd",newpwd);
		        final Message message=new Message();
		        message.setData(b);
				message.what=MsgWhat.CHANGEPWD;	
				hd.sendMessage(message);
			}
		}.start();
	}
	
	/**
	 * 返回按钮事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			ManageActivity.pop(this.getClass());
		}
		// Returns false for every key; for back, the pop is the only action taken here.
		return false;
	}

}
