/*
 * Collects a feedback title and body, and posts them with the user ID as JSON from a background
 * thread while a loading dialog is shown. The response comes back through the handler hd on the
 * main thread. That handler closes the dialog and, on success, pops this activity and thanks the
 * user.
 */
package com.zalvonix.chunan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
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

public class FeedBackActivity extends Activity implements View.OnClickListener {

	private EditText title, content;
	private ImageView back, ok;

	private MyApplication myApp;

	private String userID;
	
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ManageActivity.push(FeedBackActivity.this);
		myApp = MyApplication.getInstance();
		// Read once here; the ID is sent with every feedback submitted from this screen.
		this.userID = myApp.getPrePoint("userID");
		setContentView(R.layout.activity_feedback_layout);
		init();
	}

	private void init() {

		title = (EditText) findViewById(R.id.title);
		content = (EditText) findViewById(R.id.content);
		back = (ImageView) findViewById(R.id.back);
		ok = (ImageView) findViewById(R.id.ok);
		back.setOnClickListener(this);
		ok.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			ManageActivity.pop(this.getClass());
			break;
		case R.id.ok:
			// Only fully empty fields are rejected; text made of spaces passes and is sent.
			if ("".equals(title.getText().toString())
					|| "".equals(content.getText().toString())) {
				myApp.showLongToast("请完善反馈信息！");
			} else {
				userFeedBack(userID, title.getText().toString(), content.getText()
						.toString());
			}
			break;

		default:
			break;
		}
	}

	private void userFeedBack(String userID, String title,
			String content) {
		// The dialog is kept in a field so the handler can dismiss it when the response arrives.
		dialog = new SysMessage(FeedBackActivity.this).showLoading("正在提交,请稍后...");
		// The JSON body is built on the calling thread and read by the worker thread only after it
		// has been fully filled.
		final JSONObject json = new JSONObject();
		try {
			//添加参数
			json.put("userID", userID);
			json.put("title", title);
			json.put("content", content);	
		} catch (JSONException e) {
			myApp.showLongToast("请求超时！");
		}
		// The post runs on a worker thread, and the result goes through hd so the dialog and
		// toasts are handled on the main thread.
		new Thread() {
			@Override
			public void run() {
				String jsonStr = HttpUtil
						.httpUtilPost("http://203.0.113.10:17777/sioChuNanWeb/submitFeedBack.do",json);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.FEED_BACK;
				hd.sendMessage(message);
			}
		}.start();
	}

	private Handler hd = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			String jsonStr = b.getString("jsonMsg");
			JSONObject jsonObject;
			switch (msg.what) {
			case MsgWhat.FEED_BACK:
				// The dialog is dismissed before parsing, so it closes even when the response is
				// missing or invalid.
				if (dialog != null) {
					dialog.dismiss();
				}
				try {
					jsonObject = new JSONObject(jsonStr);
					if (Boolean.parseBoolean(jsonObject.get("success")
							.toString())) {
						// The activity is popped only when the server reports success; otherwise
						// the entered text stays on screen.
						ManageActivity.pop(FeedBackActivity.this.getClass());
						myApp.showLongToast("反馈信息已提交，感谢您的配合！");
					} else {
						myApp.showLongToast("错误");
					}

				} catch (Exception e) {
					myApp.showLongToast(getResources().getString(
							R.string.error_msg));
				}
			}

		}
	};
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ManageActivity.pop(this.getClass());
		}
		// Returning false leaves the back key unconsumed, so the system also handles it after the
		// pop.
		return false;
	}
}
