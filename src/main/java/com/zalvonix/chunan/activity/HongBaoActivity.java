/*
 * Shows the signed-in user's red-envelope records in a pull-to-refresh list, loaded one page at a
 * time. viewHongBao shows a loading dialog and runs the GET request on a background thread, which
 * passes the raw JSON to the Handler hd under CHECKHONGBAOBYUSER. hd appends the rows to itemList,
 * which the adapter displays, and switches between the list, empty and failure layouts. pageCount
 * is shared state: onStart, pull-down, reload and a successful claim reset it to 1, each non-empty
 * page advances it, and 0 marks the end. The adapter also holds hd, and a RECEIVEHONGBAO success
 * reloads the list from page 1.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvonix.chunan.R;
import com.zalvonix.chunan.adapter.HongBaoListAdapter;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.ManageActivity;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.common.SysMessage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

// 我的红包
public class HongBaoActivity extends Activity implements OnClickListener {
	/**
	 * Loading dialog from the latest viewHongBao call. onStart assigns it before any refresh
	 * listener can fire, and the listeners check isShowing so they never start a second query
	 * while one is still loading.
	 */
	private Dialog dialog;

	private PullToRefreshListView hongbaoList;
	private LinearLayout refresh_empty_hongbaoList;
	private LinearLayout refresh_failed_hongbaoList;
	private TextView txt_refresh_failed_orderList_reload;
	/**
	 * Backing list shared with hongbaoAdapter. It is only cleared and appended in place, so the
	 * adapter must be notified after each change.
	 */
	private ArrayList<HashMap<String, Object>> itemList; 
	private MyApplication myApp;
	private HongBaoListAdapter hongbaoAdapter;
	private TextView title;
	private ImageView back;

	private String userAccount = "";
	/**
	 * Next page to request, starting at 1. A value of 0 means the last page was reached, and
	 * pull-up then stops querying.
	 */
	private int pageCount = 1;// 页码

	private Handler hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			String jsonStr = b.getString("jsonMsg");
			switch (msg.what) {
			case MsgWhat.CHECKHONGBAOBYUSER:
				try {
					// 隐藏进度条
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					JSONObject jsonObject = new JSONObject(jsonStr);
					if (Boolean.parseBoolean(jsonObject.get("success")
							.toString())) {
						JSONArray jsonArray = jsonObject.getJSONArray("records");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							HashMap<String, Object> item = new HashMap<String, Object>();
							item.put("rId", obj.get("rId").toString());
							item.put("type", obj.get("type").toString());
							item.put("state", obj.get("state").toString());
							item.put("shakeCount", obj.get("shakeCount").toString());
							item.put("sendUserId", obj.get("sendUserId").toString());
							item.put("receiveUserId", obj.get("receiveUserId").toString());
							itemList.add(item);

						}
						// itemList already holds earlier pages, so an empty later page keeps the
						// list visible. For example, page 1 returns 10 rows and page 2 returns 0:
						// itemList.size() is 10 but jsonArray.length() is 0, so paging stops. The
						// empty layout appears only when nothing has loaded at all.
						if (itemList.size() > 0) {
							if (jsonArray.length() > 0) {
								hongbaoList.setVisibility(View.VISIBLE);
								refresh_empty_hongbaoList.setVisibility(View.GONE);
								refresh_failed_hongbaoList
										.setVisibility(View.GONE);
								// Advances only after a non-empty page, so an empty or failed page
								// is requested again under the same number.
								pageCount = pageCount + 1;
								hongbaoAdapter.notifyDataSetChanged();
							} else {
								// Tells onPullUpToRefresh to show the toast instead of sending
								// another request.
								pageCount = 0;
								myApp.showShortToast("已经是最后一页了~");
							}
						} else {
							hongbaoList.setVisibility(View.GONE);
							refresh_empty_hongbaoList
									.setVisibility(View.VISIBLE);
							refresh_failed_hongbaoList.setVisibility(View.GONE);
						}
					} else {
						// A reply with success false is shown like a failed load; the reload text
						// in this layout restarts from page 1.
						refresh_empty_hongbaoList.setVisibility(View.GONE);
						hongbaoList.setVisibility(View.GONE);
						refresh_failed_hongbaoList.setVisibility(View.VISIBLE);
					}
					// 停止刷新
					hongbaoList.post(new Runnable() {

						// Posting lets the pull indicator finish after this handler returns. The
						// same post follows both the success and the failure paths.
						@Override
						public void run() {
							// 停止刷新
							hongbaoList.onRefreshComplete();
						}
					});
				} catch (Exception e) {
					// 显示加载失败的布局
					refresh_empty_hongbaoList.setVisibility(View.GONE);
					// Any exception while reading the reply lands here. The list is hidden, but
					// itemList keeps the rows it already had.
					hongbaoList.setVisibility(View.GONE);
					refresh_failed_hongbaoList.setVisibility(View.VISIBLE);
					// 停止刷新
					hongbaoList.post(new Runnable() {

						@Override
						public void run() {
							// 停止刷新
							hongbaoList.onRefreshComplete();
						}
					});
				}
				break;
			// This class never sends this message itself; hd is handed to the adapter in init. A
			// successful claim rebuilds the list from page 1 so the claimed record shows its new
			// state.
			case MsgWhat.RECEIVEHONGBAO:
				//隐藏进度条
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					if (Boolean.parseBoolean(jsonObject.get("success")
							.toString())) {
						itemList.clear();
						pageCount = 1; 
						viewHongBao(userAccount, pageCount);
						myApp.showShortToast("红包领取成功~");
						
					} else {
						// Only resultCodes 4001, 4002 and 4003 produce a toast; other codes show
						// nothing. A missing or non-numeric code ends up in the catch.
						int errorCode = Integer.parseInt(jsonObject.get("resultCode").toString());
						if (errorCode == 4001) {
							myApp.showShortToast("没有查到相关的红包信息");
						} else if (errorCode == 4002) {
							myApp.showShortToast("领取失败");
						} else if (errorCode == 4003) {
							myApp.showShortToast("该红包已领取~");
						}
					}
				} catch (Exception e) {
					myApp.showShortToast("错误");
				}
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 不显示标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Registered here so the back button and back key can close the screen with
		// ManageActivity.pop(getClass()).
		ManageActivity.push(this);
		myApp = MyApplication.getInstance();
		// Account name used as the query key for every page request.
		userAccount = myApp.getPrePoint("userName");
		setContentView(R.layout.activity_hongbao_list_layout);
		init();
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the screen becomes visible, so the list is always rebuilt from page 1.
		// This first query also assigns dialog before any listener reads it.
		itemList.clear();
		hongbaoAdapter.notifyDataSetChanged();
		pageCount = 1;
		viewHongBao(userAccount, pageCount);
	}
	// 初始化方法
	private void init() {
		title = (TextView) findViewById(R.id.title);
		title.setText("我的红包");
		hongbaoList = (PullToRefreshListView)findViewById(R.id.hongbaoList);
		// Mode.BOTH enables pull-down, which reloads from page 1, and pull-up, which loads the
		// next page.
		hongbaoList.setMode(Mode.BOTH);
		back = (ImageView)findViewById(R.id.back);
		refresh_empty_hongbaoList = (LinearLayout) findViewById(R.id.refresh_empty_hongbaoList);
		refresh_failed_hongbaoList = (LinearLayout) findViewById(R.id.refresh_failed_hongbaoList);
		txt_refresh_failed_orderList_reload = (TextView) findViewById(R.id.txt_refresh_failed_orderList_reload);
		itemList = new ArrayList<HashMap<String,Object>>();
		// hd is passed to the adapter, which gives it a way to post results back to this handler.
		hongbaoAdapter = new HongBaoListAdapter(this, itemList, hd);
		hongbaoList.setAdapter(hongbaoAdapter);

		// 给控件加上监听器
		back.setOnClickListener(this);
		txt_refresh_failed_orderList_reload.setOnClickListener(this);

		hongbaoList
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					// 下拉刷新
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						
						// Reset before clearing so the next reply is handled as page 1.
						pageCount = 1;
						itemList.clear();
						hongbaoAdapter.notifyDataSetChanged();
						hongbaoList.requestLayout();
						if (!dialog.isShowing()) {
							viewHongBao(userAccount, pageCount);
						}

					}

					// 上拉加载更多
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// 判断页码，页面为零说明数据全部加载完成
						if (pageCount != 0) {
							if (!dialog.isShowing()) {
								viewHongBao(userAccount, pageCount);
							}
						} else {
							// 提示用户
							myApp.showShortToast("已经是最后一页了~");
							// 停止刷新
							hongbaoList.post(new Runnable() {
								@Override
								public void run() {
									hongbaoList.onRefreshComplete();
								}
							});
						}
					}
				});
	}
	
	

	/* 监听器 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// 销毁当前class类
			ManageActivity.pop(getClass());
			break;
		// 重新获取红包列表
		case R.id.txt_refresh_failed_orderList_reload:
			// Same reset as pull-down, but it also shows the list and hides both status layouts
			// before querying again.
			pageCount = 1;
			itemList.clear();
			hongbaoAdapter.notifyDataSetChanged();
			hongbaoList.requestLayout();
			hongbaoList.setVisibility(View.VISIBLE);
			refresh_empty_hongbaoList.setVisibility(View.GONE);
			refresh_failed_hongbaoList.setVisibility(View.GONE);
			if (!dialog.isShowing()) {
				viewHongBao(userAccount, pageCount);
			}
			break;

		default:
			break;
		}
	}
	
	// 查询红包记录
	private void viewHongBao(final String userAccount, final int pageNO) {
		// 提示用户处理信息
		dialog = new SysMessage(this).showLoading("正在查询,请稍后...");
		// The request runs off the UI thread. Its result touches views only inside hd, which was
		// created on the main thread and so handles messages there.
		new Thread() {
			@Override
			public void run() {
				String jsonStr = HttpUtil
						.httpUtilGet("http://203.0.113.10:17777/sioChuNanWeb/"
								+ "checkAllRecordByUser.do?userAccount="
								+ userAccount
								+ "&pageNo=" + pageNO);
				// The reply is forwarded unparsed under the key jsonMsg; hd does all parsing and
				// view updates.
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.CHECKHONGBAOBYUSER;
				hd.sendMessage(message);
			}
		}.start();

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 销毁当前class类
			ManageActivity.pop(getClass());
		}

		// Returning false leaves the key to default handling after the pop.
		return false;
	}

}
