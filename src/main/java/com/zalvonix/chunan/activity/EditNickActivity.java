/*
 * Changes the signed-in user's nickname. A click on the submit button shows a loading dialog, and
 * a background thread posts the user ID and new nickname as JSON. The raw reply comes back through
 * a Handler built in onCreate, which closes the dialog, shows a success or failure toast and then
 * leaves the screen. The same exit runs whatever the outcome.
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
 * 修改昵称
 */
public class EditNickActivity extends Activity implements OnClickListener {
	
	private ImageView back;
	
	private Dialog dialog;
	
	private Button editNick;
	
	private EditText userNick;
	
	/**
	 * Read once in onCreate from the app's stored values and sent unchanged with every request.
	 */
	private String userID = "";
	
	private Handler hd;
	
	private MyApplication myApp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ManageActivity.push(this);
		myApp = MyApplication.getInstance();
		userID = myApp.getPrePoint("userID");
		setContentView(R.layout.editnick_layout);
		init();
		// Built with the no-argument constructor on the main thread, so handleMessage runs there
		// and may touch the dialog even though the reply is sent from a worker thread.
		hd = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String jsonStr = msg.getData().getString("jsonMsg");
				switch (msg.what) {
				case MsgWhat.EDITNICK:
					try {
						if (null != dialog) {
							dialog.dismiss();
						}
						JSONObject jsonObject = new JSONObject(jsonStr);
						// Boolean.parseBoolean is true only for the text true in any letter case,
						// so a success value of 1 counts as failure; a missing success key throws
						// and lands in the catch below.
						if (Boolean.parseBoolean(jsonObject.get("success").toString())) {
							myApp.showLongToast("昵称设置成功~");
						} else {
							myApp.showLongToast("昵称设置失败~");
						}
					} catch (Exception e) {
						myApp.showLongToast(getResources().getString(R.string.error_msg));
					} finally {
						// In finally, so the screen is popped after the success, failure or error
						// toast alike.
						ManageActivity.pop(EditNickActivity.this.getClass());
					}
					break;
				default:
					break;
				}
			}
		};
	}
	
	private void init() {
		back = (ImageView) findViewById(R.id.back);
		back = (ImageView) findViewById(R.id.back);
		editNick = (Button) findViewById(R.id.editNick);
		userNick = (EditText) findViewById(R.id.userNick);
		back.setOnClickListener(this);
		editNick.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			ManageActivity.pop(EditNickActivity.this.getClass());
			break;
		case R.id.editNick:
			String nick = userNick.getText().toString();
			// Only an exactly empty field is refused; a nickname made of spaces passes and is sent
			// as typed.
			if ("".equals(nick)) {
				myApp.showShortToast("请输入昵称");
			} else {
				edit(userID, nick);
			}
			break;
		default:
			break;
		}
	}
	
	private void edit(final String userID, final String nick) {
		// Stored in the field so the Handler can dismiss it when the reply arrives.
		dialog = new SysMessage(EditNickActivity.this).showLoading("正在提交,请稍后...");
		final JSONObject json = new JSONObject();
		try {
			json.put("userID", userID);
			json.put("nickName", nick);
		} catch (JSONException e) {
			myApp.showLongToast("请求超时！");
		}
		new Thread() {
			
			@Override
			public void run() {
				// Blocking network call, hence the worker thread; the reply string is forwarded
				// without any check.
				String jsonStr = HttpUtil.httpUtilPost("http://203.0.113.10:17777/sioChuNanWeb/editNickName.do", json);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.EDITNICK;
				hd.sendMessage(message);
			}
		}.start();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false, so the key is reported as not consumed after the pop.
		if (keyCode == event.KEYCODE_BACK) {
			ManageActivity.pop(this.getClass());
		}
		return false;
	}
}
