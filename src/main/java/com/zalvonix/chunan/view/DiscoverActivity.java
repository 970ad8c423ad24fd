/*
 * Shows a paged, pull-to-refresh list of topics fetched from a server, with separate views for an
 * empty result and a failed load. checkTopic opens a loading dialog and runs the HTTP GET on a new
 * thread, which posts the raw JSON to hd. hd runs on the main thread: it dismisses the dialog,
 * appends the parsed topics to discoverItemList and chooses which of the three views is visible.
 * discoverItemList is the same list the adapter holds, so it is cleared and appended to in place
 * rather than replaced. pageCount carries paging state between loads: onStart, pull-down and the
 * reload button reset it to 1, and each non-empty page advances it. An empty page after earlier
 * ones sets it to 0, which stops pull-up loading.
 */
package com.zalvonix.chunan.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.common.SysMessage;
import com.zalvonix.chunan.discover.activity.CommentActivity;
import com.zalvonix.chunan.discover.activity.DiscoverDetailActivity;
import com.zalvonix.chunan.discover.activity.PubPostActivity;
import com.zalvonix.chunan.discover.adapter.DiscoverAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：主界面Discover页
 *
 */
@SuppressLint("HandlerLeak")
public class DiscoverActivity extends Activity implements View.OnClickListener {
	private PullToRefreshListView discoverList;// 话题列表
	private DiscoverAdapter itemAdapter;// 话题列表适配器
	private ArrayList<HashMap<String, Object>> discoverItemList;// 话题列表数据结构
	private ImageView photoCamera;// 发布话题按钮
	private LinearLayout ll_notice;// 提醒位置
	private ImageView iv_notice_icon;// 提醒Icon

	// 动画
	AnimationDrawable noticeAnimation;

	private String userId;// 登录用户号
	private MyApplication myApp;

	private LinearLayout refresh_empty_discoverList, refresh_failed_discoverList;// 刷新失败，页面没有话题
	private TextView txt_refresh_failed_discoverList_reload;
	/**
	 * Next page number to request; 0 marks that an empty page came back after earlier topics and
	 * pull-up should load no more.
	 */
	private int pageCount = 1;
	// 消息处理程序
	@SuppressLint("HandlerLeak")
	private Handler hd = new Handler() {

		// hd runs on the main thread because it is created along with the activity on that thread.
		// Within this class only checkTopic sends to hd, always with CHECKALLTOPIC, and hd is also
		// passed to DiscoverAdapter.
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			JSONObject jos;
			Bundle b = msg.getData();

			String jsonStr = b.getString("jsonMsg");

			switch (msg.what) {
			case MsgWhat.CHECKALLTOPIC:
				try {
					//关闭加载框
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					// 加载后台返回值
					jos = new JSONObject(jsonStr);

					// Boolean.parseBoolean is true only for the text "true" in any case, so a
					// value such as "1" counts as failure, and a missing success key throws into
					// the catch block.
					if (Boolean.parseBoolean(jos.get("success").toString())) {
						JSONArray josArray = jos.getJSONArray("topics");
						
						if (josArray != null && josArray.length() > 0) {
							for (int i = 0; i < josArray.length(); i++) {
								// Each topic is copied into a map of strings, with tImage stored
								// under the key images. A missing field makes get throw, which
								// drops into the catch block and shows the failed view even if
								// earlier topics were already added.
								HashMap<String, Object> discoverItem = new HashMap<String, Object>();
								JSONObject itemObj = josArray.getJSONObject(i);
								discoverItem.put("zanFlag", itemObj.get("zanFlag").toString());
								discoverItem.put("userId", itemObj.get("userId").toString());
								discoverItem.put("tId", itemObj.get("tId").toString());
								discoverItem.put("userName", itemObj.get("userName").toString());
								discoverItem.put("userAccount", itemObj.get("userAccount").toString());
								discoverItem.put("userImage", itemObj.get("userImage").toString());
								discoverItem.put("tTime", itemObj.get("tTime").toString());
								discoverItem.put("tContent", itemObj.get("tContent").toString());
								discoverItem.put("zanCount", itemObj.get("zanCount").toString());
								discoverItem.put("commentCount", itemObj.get("commentCount").toString());
								discoverItem.put("images", itemObj.get("tImage").toString());
								discoverItemList.add(discoverItem);
							}
						}
						// There are three outcomes. New topics show the list and advance the page.
						// No new topics after earlier pages means end of data and sets pageCount
						// to 0. No topics at all shows the empty view. E.g. page 3 returning []
						// after 20 loaded topics sets pageCount to 0.
						if (discoverItemList.size() > 0) {
							if (josArray.length() > 0) {
								discoverList.setVisibility(View.VISIBLE);
								refresh_empty_discoverList
										.setVisibility(View.GONE);
								refresh_failed_discoverList
										.setVisibility(View.GONE);
								// After page 1 loads with topics, pageCount becomes 2, so the next
								// pull-up asks for page 2.
								pageCount += 1;
								itemAdapter.notifyDataSetChanged();
							} else {
								pageCount = 0;
								Toast.makeText(DiscoverActivity.this, "已经是最后一页了~", Toast.LENGTH_SHORT).show();
							}

						} else {
							discoverList.setVisibility(View.GONE);
							refresh_empty_discoverList
									.setVisibility(View.VISIBLE);
							refresh_failed_discoverList
									.setVisibility(View.GONE);
						}
					} else {
						// The server answered but success was not true, so the failed view with
						// its reload link is shown.
						discoverList.setVisibility(View.GONE);
						refresh_empty_discoverList.setVisibility(View.GONE);
						refresh_failed_discoverList.setVisibility(View.VISIBLE);
					}

					// 结束刷新
					discoverList.post(new Runnable() {
						@Override
						public void run() {
							// Called through post, so it runs as a later main-thread task after
							// the visibility and adapter changes above.
							discoverList.onRefreshComplete();
						}
					});
				} catch (Exception e) {
					// Any exception while parsing, such as malformed JSON or a missing field,
					// hides the list and shows the failed view; the refresh indicator is completed
					// directly here.
					discoverList.setVisibility(View.GONE);
					refresh_empty_discoverList.setVisibility(View.GONE);
					refresh_failed_discoverList.setVisibility(View.VISIBLE);
					discoverList.onRefreshComplete();
				}
				break;
			case MsgWhat.SAVEZAN:
				try {
					// SAVEZAN only shows a toast with the outcome; the list data is not changed
					// here.
					jos = new JSONObject(jsonStr);

					if (Boolean.parseBoolean(jos.get("success").toString())) {
						Toast.makeText(DiscoverActivity.this, "成功~", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(DiscoverActivity.this, "错误~", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(DiscoverActivity.this, getResources().getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
				}
			default:
				break;
			}
		}

	};

	// 加载窗口
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws an
		// AndroidRuntimeException.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 给userId赋值
		myApp = MyApplication.getInstance();
		// userId is read once from MyApplication under the key userID and sent with every topic
		// query.
		userId = myApp.getPrePoint("userID");


		setContentView(R.layout.activity_discover_layout);

		// init needs the content view to find its views, and it creates the list and adapter that
		// onStart uses.
		init();
	}

	@Override
	protected void onStart() {
		// Each time the activity becomes visible again, for example on return from another
		// activity, the list is emptied and page 1 is fetched again.
		super.onStart();

		// 查询所有话题
		discoverItemList.clear();
		itemAdapter.notifyDataSetChanged();
		pageCount = 1;
		checkTopic(userId, pageCount);
	}

	// 让动画开始运行
	@SuppressLint("ResourceType")
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		// Restarts the looping notice animation on every focus change, gained or lost, after the
		// window exists.
		start(noticeAnimation, false);
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Stopping first makes the animation replay from its first frame, since start does nothing on
	 * an animation that is already running; a null drawable is ignored.
	 */
	private void start(AnimationDrawable animationDrawable, boolean isOneShot) {
		if (animationDrawable != null) {
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
			}
			animationDrawable.setOneShot(isOneShot);
			animationDrawable.start();
		}
	}

	/**
	 * Must run after setContentView. The adapter receives discoverItemList, hd and myApp, so later
	 * changes to discoverItemList appear after notifyDataSetChanged.
	 */
	private void init() {

		discoverItemList = new ArrayList<HashMap<String, Object>>();
		itemAdapter = new DiscoverAdapter(DiscoverActivity.this, discoverItemList, hd, myApp);

		photoCamera = (ImageView) findViewById(R.id.photoCamera);
		iv_notice_icon = (ImageView) findViewById(R.id.iv_notice_icon);

		refresh_empty_discoverList = (LinearLayout) findViewById(R.id.refresh_empty_discoverList);
		refresh_failed_discoverList = (LinearLayout) findViewById(R.id.refresh_failed_discoverList);
		ll_notice = (LinearLayout) findViewById(R.id.ll_notice);
		txt_refresh_failed_discoverList_reload = (TextView) findViewById(R.id.txt_refresh_failed_discoverList_reload);
		discoverList = (PullToRefreshListView) findViewById(R.id.discoverList);
		// BOTH enables pull-down to reload from page 1 and pull-up to fetch the next page.
		discoverList.setMode(PullToRefreshBase.Mode.BOTH);
		discoverList.setAdapter(itemAdapter);

		iv_notice_icon.setImageResource(R.drawable.notice_icon);
		// The cast requires notice_icon to be an animation drawable; any other drawable throws
		// ClassCastException here.
		noticeAnimation = (AnimationDrawable) iv_notice_icon.getDrawable();

		discoverList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						 pageCount = 1;
						 discoverItemList.clear();
						 itemAdapter.notifyDataSetChanged();
						 discoverList.requestLayout();
						 // A dialog that is still showing means a query is in progress, so no
						 // second request starts. dialog is already set by the checkTopic call in
						 // onStart, which runs before any pull can happen.
						 if (!dialog.isShowing()) {
						 checkTopic(userId,pageCount);
						 }
						
						
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// pageCount of 0 means the last load returned no new topics, so pull-up
						// only shows a toast and ends the refresh animation.
						if (pageCount != 0) {

							if (!dialog.isShowing()) {
								checkTopic(userId, pageCount);
							}
						} else {
							Toast.makeText(DiscoverActivity.this, "已经是最后一页了~",
									Toast.LENGTH_SHORT).show();
							discoverList.post(new Runnable() {
								@Override
								public void run() {
									discoverList.onRefreshComplete();
								}
							});
						}

					}
				});
		discoverList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The topic id is read from the row's tId text view rather than from
				// discoverItemList, so each row layout must contain R.id.tId.
				TextView tId = (TextView)view.findViewById(R.id.tId);
				Intent intent = new Intent(DiscoverActivity.this, DiscoverDetailActivity.class);
				intent.putExtra("tId", tId.getText().toString());
				startActivity(intent);
			}
		});
		photoCamera.setOnClickListener(this);
		ll_notice.setOnClickListener(this);
		txt_refresh_failed_discoverList_reload.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.photoCamera:
			// 发表新话题
			intent = new Intent(DiscoverActivity.this, PubPostActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_notice:
			intent = new Intent(DiscoverActivity.this,CommentActivity.class);
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		case R.id.txt_refresh_failed_discoverList_reload:
			// Reload resets paging like pull-down. It also shows the list view at once, so the
			// failed view disappears while the new request runs.
			pageCount = 1;
			discoverItemList.clear();
			discoverList.requestLayout();
			discoverList.setVisibility(View.VISIBLE);
			refresh_empty_discoverList.setVisibility(View.GONE);
			refresh_failed_discoverList.setVisibility(View.GONE);
			if (!dialog.isShowing()) {
				checkTopic(userId, pageCount);
			}
			break;
		default:
			break;
		}

	}
	@SuppressLint("HandlerLeak")
	private void checkTopic(final String userId, final int pageNo) {
		// Each call replaces the field with a new dialog, and handleMessage dismisses whichever
		// dialog is current.
		dialog = new SysMessage(DiscoverActivity.this).showLoading("正在查询,请稍后...");
		// The GET runs on a plain thread because Android does not allow network calls on the main
		// thread; the result comes back through hd.
		new Thread() {
			@Override
			public void run() {
				String jsonStr = HttpUtil.httpUtilGet("http://203.0.113.10:17777/sioChuNanWeb/"
						+ "checkAllTopic.do?pageNo=" + pageNo + "&userId="
						+ userId);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);

				Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.CHECKALLTOPIC;
				// Sending to hd hands the result to the main thread, where views can be changed.
				hd.sendMessage(message);
			}
		}.start();
	}
}
