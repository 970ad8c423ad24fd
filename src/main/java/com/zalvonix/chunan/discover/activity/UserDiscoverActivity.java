/*
 * Shows a paged list of one user's topics fetched from a server, with pull-down to reload from
 * page one and pull-up to load the next page. checkTopic sends a JSON request on a background
 * thread and passes the raw reply to the Handler hd. hd runs on the main thread, fills
 * discoverItemList, and switches between the list, the empty view and the failure view. pageCount
 * is shared state: 1 means start over, it grows by one for each non-empty page, and 0 marks that
 * no further pages exist. The loading dialog from the latest checkTopic call also serves as an
 * in-flight flag, which the refresh and reload paths check before they request again.
 */
package com.zalvonix.chunan.discover.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.common.StringToolkit;
import com.zalvonix.chunan.common.SysMessage;
import com.zalvonix.chunan.discover.adapter.UserDiscoverAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDiscoverActivity extends Activity implements OnClickListener {

	private LinearLayout refresh_empty_discoverList, refresh_failed_discoverList;
	private TextView title, userAccount, nickName, txt_refresh_failed_discoverList_reload;
	private ImageView back;
	private PullToRefreshListView discoverList;

	/**
	 * Backing rows for itemAdapter, one map per topic. The adapter holds this same list, so every
	 * change needs notifyDataSetChanged to show.
	 */
	private ArrayList<HashMap<String, Object>> discoverItemList;
	private UserDiscoverAdapter itemAdapter;
	private MyApplication myApp;
	private Intent intent;
	/**
	 * tuserId is the user whose topics are listed and comes from the intent extra. userId is the
	 * viewer and is read from the stored "userID" value.
	 */
	private String tuserId, userId;
	/**
	 * Next page number to request. 0 means the last request for a later page came back empty.
	 */
	private int pageCount = 1;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		myApp = MyApplication.getInstance();
		setContentView(R.layout.my_discover_layout);
		intent = getIntent();
		userId = myApp.getPrePoint("userID");
		tuserId = intent.getStringExtra("userId");
		// init compares userId with tuserId to pick the title, so both must be read before it
		// runs.
		init();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs every time the activity becomes visible again, for example after returning from
		// DiscoverDetailActivity, so the list is always rebuilt from page one.
		discoverItemList.clear();
		itemAdapter.notifyDataSetChanged();
		pageCount = 1;
		checkTopic(tuserId, pageCount, userId);
	}

	private void init() {
		discoverItemList = new ArrayList<HashMap<String, Object>>();
		// The adapter gets hd, so row actions can deliver their results through the same handler.
		itemAdapter = new UserDiscoverAdapter(UserDiscoverActivity.this, discoverItemList, hd, myApp);
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		userAccount = (TextView) findViewById(R.id.userAccount);
		nickName = (TextView) findViewById(R.id.nickName);
		refresh_empty_discoverList = (LinearLayout) findViewById(R.id.refresh_empty_discoverList);
		refresh_failed_discoverList = (LinearLayout) findViewById(R.id.refresh_failed_discoverList);
		txt_refresh_failed_discoverList_reload = (TextView) findViewById(R.id.txt_refresh_failed_discoverList_reload);

		discoverList = (PullToRefreshListView) findViewById(R.id.discoverList);
		// BOTH enables the pull-down and pull-up gestures that drive the two callbacks below.
		discoverList.setMode(Mode.BOTH);
		discoverList.setAdapter(itemAdapter);
		if (userId.equals(tuserId)) {
			title.setText("我的发现");
		} else {
			title.setText("TA的发现");
		}
		discoverList.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageCount = 1;
				discoverItemList.clear();
				itemAdapter.notifyDataSetChanged();
				discoverList.requestLayout();
				// Skips the request while a previous one is still showing its loading dialog. This
				// avoids appending two copies of the same page.
				if (!dialog.isShowing()) {
					checkTopic(tuserId, pageCount, userId);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Before any page has been loaded, pageCount is still 1 after a reset, so a
				// pull-up requests page 1 again.
				if (pageCount != 0) {
					if (!dialog.isShowing()) {
						checkTopic(tuserId, pageCount, userId);
					}
				} else {
					Toast.makeText(UserDiscoverActivity.this, "已经是最后一页了~", Toast.LENGTH_SHORT).show();
					// Posted so the refresh indicator is stopped after this callback returns
					// rather than while it is still running.
					discoverList.post(new Runnable() {
						@Override
						public void run() {
							discoverList.onRefreshComplete();
						}
					});
				}
			}
		});
		discoverList.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The topic id is read from the tId text view inside the tapped row, not from
				// discoverItemList by position.
				TextView tId = (TextView) view.findViewById(R.id.tId);
				Intent intent = new Intent(UserDiscoverActivity.this, DiscoverDetailActivity.class);
				intent.putExtra("tId", tId.getText().toString());
				startActivity(intent);
			}
		});
		txt_refresh_failed_discoverList_reload.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	private void checkTopic(final String tuserId, final int pageNo, final String userId) {
		SysMessage mess = new SysMessage(this);
		// Each call replaces dialog, so later isShowing checks always refer to the most recent
		// request.
		dialog = mess.showLoading("正在查询,请稍后...");
		final JSONObject json = new JSONObject();
		try {
			json.put("pageNo", pageNo);
			json.put("tuserId", tuserId);
			json.put("userId", userId);
		} catch (JSONException e1) {
			// A failed put only shows a toast. The thread below still sends whatever the object
			// holds.
			myApp.showLongToast("请求超时！");
		}
		// Android does not allow network calls on the main thread, so the POST runs here and only
		// the reply string is handed back.
		Thread t = new Thread() {
			@Override
			public void run() {
				String urlStr = "http://203.0.113.10:17777/sioChuNanWeb/checkUserAllTopic.do";
				String jsonStr = HttpUtil.httpUtilPost(urlStr, json);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message msg = new Message();
				msg.setData(b);
				msg.what = MsgWhat.CHECKUSERALLTOPIC;
				// Only checkTopic in this class sends CHECKUSERALLTOPIC. The other message codes
				// handled by hd are never sent from this class.
				hd.sendMessage(msg);
			}
		};
		t.start();
	}

	private Handler hd = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			String jsonStr = b.getString("jsonMsg");
			boolean success = false;
			switch (msg.what) {
			case MsgWhat.CHECKUSERALLTOPIC:
				try {
					if (dialog.isShowing())
						dialog.dismiss();
					JSONObject jsonObject = new JSONObject(jsonStr);
					// Parsing the toString result means both a JSON boolean true and the string
					// "true" count as success.
					success = Boolean.parseBoolean(jsonObject.get("success").toString());
					if (success) {
						
						// The full account is shown only when the reply's userId matches the
						// stored viewer id. Otherwise the account text goes through
						// StringToolkit.replaceStr first.
						if (myApp.getPrePoint("userID").equals(jsonObject.get("userId").toString())) {
							userAccount.setText("账号：" + jsonObject.get("userAccount").toString());
						}else{
							userAccount.setText("账号：" + StringToolkit.replaceStr(jsonObject.get("userAccount").toString()));
						}
						// An empty string or the literal text "null" in any letter case clears the
						// nickname label.
						if (jsonObject.get("nickName") == null || "".equals(jsonObject.get("nickName"))
								|| String.valueOf("null").equalsIgnoreCase(jsonObject.get("nickName").toString())) {
							nickName.setText("");
						} else {
							nickName.setText("昵称：" + jsonObject.get("nickName").toString());
						}
						JSONArray topics = jsonObject.getJSONArray("topics");
						if (topics != null && topics.length() > 0) {
							for (int i = 0; i < topics.length(); i++) {
								HashMap<String, Object> topicItem = new HashMap<String, Object>();
								JSONObject topic = topics.getJSONObject(i);
								topicItem.put("zanFlag", topic.get("zanFlag").toString());
								topicItem.put("userId", topic.get("userId").toString());
								topicItem.put("tId", topic.get("tId").toString());
								topicItem.put("userName", topic.get("userName").toString());
								topicItem.put("userAccount", topic.get("userAccount").toString());
								topicItem.put("userImage", topic.get("userImage").toString());
								topicItem.put("tTime", topic.get("tTime").toString());
								topicItem.put("tContent", topic.get("tContent").toString());
								topicItem.put("zanCount", topic.get("zanCount").toString());
								topicItem.put("commentCount", topic.get("commentCount").toString());
								topicItem.put("images", topic.get("tImage").toString());
								discoverItemList.add(topicItem);
							}
						}
						// Worked example: page 1 returns 10 topics, so pageCount becomes 2. Page 2
						// returns 0 topics while the list still holds 10, so pageCount becomes 0
						// and pull-up only shows the last-page toast.
						if (discoverItemList.size() > 0) {
							if (topics.length() > 0) {
								discoverList.setVisibility(View.VISIBLE);
								refresh_empty_discoverList.setVisibility(View.GONE);
								refresh_failed_discoverList.setVisibility(View.GONE);
								pageCount++;
								itemAdapter.notifyDataSetChanged();
							} else {
								pageCount = 0;
								Toast.makeText(UserDiscoverActivity.this, "已经是最后一页了~", Toast.LENGTH_SHORT).show();
							}
						} else {
							// The empty view appears only when nothing has been loaded at all,
							// such as when page 1 returns no topics.
							discoverList.setVisibility(View.GONE);
							refresh_empty_discoverList.setVisibility(View.VISIBLE);
							refresh_failed_discoverList.setVisibility(View.GONE);
						}
					} else {
						discoverList.setVisibility(View.GONE);
						refresh_empty_discoverList.setVisibility(View.GONE);
						refresh_failed_discoverList.setVisibility(View.VISIBLE);
					}
					// Runs on both the success and failure paths so the pull indicator never stays
					// spinning.
					discoverList.post(new Runnable() {
						@Override
						public void run() {
							discoverList.onRefreshComplete();
						}
					});
				} catch (Exception e) {
					// Any exception, including unparsable JSON or a missing key, shows the failure
					// view, from which the reload link starts over.
					discoverList.setVisibility(View.GONE);
					refresh_empty_discoverList.setVisibility(View.GONE);
					refresh_failed_discoverList.setVisibility(View.VISIBLE);
					discoverList.onRefreshComplete();
				}
				break;
			case MsgWhat.SAVEZAN:
				try {
					// This branch does not dismiss the loading dialog and does not change the
					// list. It only reports the outcome.
					JSONObject jsonObject = new JSONObject(jsonStr);
					success = Boolean.parseBoolean(jsonObject.get("success").toString());
					if (success) {
						Toast.makeText(UserDiscoverActivity.this, "成功~", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(UserDiscoverActivity.this, "错误~", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(UserDiscoverActivity.this, getResources().getString(R.string.error_msg), Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case MsgWhat.DELETETOPIC:
				if (dialog.isShowing())
					dialog.dismiss();
				try {
					// The sender supplies the row index in the bundle, and the matching map is
					// removed by that index on success.
					int position = b.getInt("position");
					JSONObject jsonObject = new JSONObject(jsonStr);
					success = Boolean.parseBoolean(jsonObject.get("success").toString());
					if (success) {
						discoverItemList.remove(position);
						itemAdapter.notifyDataSetChanged();
						Toast.makeText(UserDiscoverActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(UserDiscoverActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.txt_refresh_failed_discoverList_reload:
			// Resets to page 1 and shows the list view again before re-requesting. It is guarded
			// by the same in-flight dialog check as pull-down.
			pageCount = 1;
			discoverItemList.clear();
			discoverList.requestLayout();
			discoverList.setVisibility(View.VISIBLE);
			refresh_empty_discoverList.setVisibility(View.GONE);
			refresh_failed_discoverList.setVisibility(View.GONE);
			if (!dialog.isShowing()) {
				checkTopic(tuserId, pageCount, userId);
			}
			break;
		default:
			break;
		}
	}

}
