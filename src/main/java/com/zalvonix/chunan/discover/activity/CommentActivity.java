/*
 * Runs one screen in two modes, chosen by the "tId" extra. With a tId, only the input bar is
 * shown, and the stored user posts a comment on that topic. Without a tId, the input bar is hidden
 * and the comments made on the current user are loaded into the list. Requests run on plain
 * threads and hand the raw response to hd with code 3004 or 3005, and the JSON is parsed there on
 * the main thread. The user id comes from the "userID" preference, where "" means not logged in.
 */
package com.zalvonix.chunan.discover.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.discover.adapter.CommentAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论：带 tId 时对该话题发表评论（带 rUserId 时为回复该用户）；不带 tId（type 2，发现页的消息）时列出评论我的
 */
public class CommentActivity extends Activity implements View.OnClickListener {
	private MyApplication myApp;
	/**
	 * tId and rUserId come from the launching intent and are null when not supplied.
	 */
	private String userId, tId, rUserId;
	private TextView title, emp_comment;
	private ListView commentList;
	private EditText et_sendmessage;
	private CommentAdapter commentAdapter;
	/**
	 * Created only in list mode; in post mode it stays null, and only list mode issues the 3005
	 * request that fills it.
	 */
	private ArrayList<HashMap<String, Object>> commentItemList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fx_comment_layout);
		myApp = MyApplication.getInstance();
		// This is "" when no one has logged in.
		userId = myApp.getPrePoint("userID");
		tId = getIntent().getStringExtra("tId");
		rUserId = getIntent().getStringExtra("rUserId");
		title = (TextView) findViewById(R.id.title);
		emp_comment = (TextView) findViewById(R.id.emp_comment);
		commentList = (ListView) findViewById(R.id.commentList);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
		// A missing tId selects list mode.
		if (tId == null) {
			// 评论我的
			title.setText("评论我的");
			findViewById(R.id.bar_bottom).setVisibility(View.GONE);
			commentItemList = new ArrayList<HashMap<String, Object>>();
			commentAdapter = new CommentAdapter(this, commentItemList);
			commentList.setAdapter(commentAdapter);
			// When no user is logged in, the empty-state view appears and no request is made.
			if ("".equals(userId)) {
				myApp.showShortToast("您尚未登录，请先登录~");
				emp_comment.setVisibility(View.VISIBLE);
			} else {
				viewMyComments(userId);
			}
		} else {
			title.setText("发表评论");
			commentList.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_send:
			// Trimmed, so input of only spaces counts as empty.
			String content = et_sendmessage.getText().toString().trim();
			// The login check comes before the content check, so a user who is not logged in sees
			// only the login prompt.
			if ("".equals(userId)) {
				myApp.showShortToast("您尚未登录，请先登录~");
			} else if ("".equals(content)) {
				myApp.showShortToast("请输入评论内容");
			} else {
				addComment(tId, userId, content);
			}
			break;
		}
	}

	private void addComment(String tId, String userId, String content) {
		// final so the worker thread below can read it.
		final JSONObject json = new JSONObject();
		try {
			json.put("tId", tId);
			json.put("userID", userId);
			json.put("content", content);
			json.put("rUserId", rUserId);// 回复的评论者，没有时不发送
		} catch (JSONException e) {
			myApp.showLongToast("请求超时！");
		}
		// The request runs off the main thread; its result comes back through hd.
		new Thread() {
			@Override
			public void run() {
				// The response text is forwarded unparsed; all parsing happens in hd.
				String jsonStr = HttpUtil.httpUtilPost("http://203.0.113.10:17777/sioChuNanWeb/addComment.do", json);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(b);
				// 3004 routes the result to the post branch of handleMessage.
				message.what = 3004;
				hd.sendMessage(message);
			}
		}.start();
	}

	private void viewMyComments(final String userId) {
		new Thread() {
			@Override
			public void run() {
				String jsonStr = HttpUtil.httpUtilGet("http://203.0.113.10:17777/sioChuNanWeb/viewMyComments.do?userID=" + userId);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(b);
				message.what = 3005;
				hd.sendMessage(message);
			}
		}.start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs where
	 * views and toasts can be touched.
	 */
	private Handler hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A null or non-JSON body makes the JSONObject constructor throw, which lands in the
			// catch and shows error_msg.
			String jsonStr = msg.getData().getString("jsonMsg");
			switch (msg.what) {
			case 3004:// 发表评论
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					// "success" may be a boolean or a string; toString plus parseBoolean accepts
					// either true or "true", and anything else counts as failure.
					if (Boolean.parseBoolean(jsonObject.get("success").toString())) {
						myApp.showShortToast("评论成功~");
						// The screen closes only on success, so after a failure the typed text
						// stays for another try.
						finish();
					} else {
						myApp.showShortToast("评论失败~");
					}
				} catch (Exception e) {
					myApp.showShortToast(getResources().getString(R.string.error_msg));
				}
				break;
			case 3005:// 评论我的
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					if (Boolean.parseBoolean(jsonObject.get("success").toString())) {
						JSONArray comments = jsonObject.getJSONArray("comments");
						for (int j = 0; j < comments.length(); j++) {
							HashMap<String, Object> item = new HashMap<String, Object>();
							JSONObject comment = comments.getJSONObject(j);
							// get throws on a missing key, which stops the loop; items added
							// before that stay in the list.
							item.put("tId", comment.get("tId").toString());
							item.put("userImage", comment.get("userImage").toString());
							item.put("cUserId", comment.get("cUserId").toString());
							item.put("cUserName", comment.get("cUserName").toString());
							item.put("rUserId", comment.get("rUserId").toString());
							item.put("rUserName", comment.get("rUserName").toString());
							item.put("cTime", comment.get("cTime").toString());
							item.put("cContent", comment.get("cContent").toString());
							commentItemList.add(item);
						}
						// The adapter holds commentItemList itself, so notifying after the appends
						// is enough to refresh.
						commentAdapter.notifyDataSetChanged();
					} else {
						myApp.showShortToast("错误~");
					}
				} catch (Exception e) {
					myApp.showShortToast(getResources().getString(R.string.error_msg));
				}
				// Runs after success and failure alike, so the empty view shows whenever no
				// comments were added.
				emp_comment.setVisibility(commentItemList.isEmpty() ? View.VISIBLE : View.GONE);
				break;
			}
		}
	};
}
