/*
 * Loads pages of order entries (product name, id, price, image) into a pull-to-refresh list, each
 * entry starting unselected. Every request goes through viewOrders, which shows a loading dialog,
 * posts userID and pageNO from a worker thread and hands the reply to hd. The handler appends rows
 * and advances pageCount, or sets it to 0 when a page comes back empty, which then blocks pull-up
 * loads. onStart, pull-down and the reload link all restart from page 1, and the handler picks
 * which of the list, empty and failed views is visible.
 */
package com.zalvonix.chunan.discover.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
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
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.common.SysMessage;
import com.zalvonix.chunan.discover.adapter.OrderTagListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostOrderTagActivity extends Activity implements View.OnClickListener{
	private PullToRefreshListView orderList;
	private MyApplication myApp;
	private ArrayList<HashMap<String, Object>> itemList;
	private OrderTagListAdapter orderTagAdapter;
	private String userId;
	private ImageView back;
	/**
	 * Next page to request, starting at 1. The value 0 means the last page has been reached.
	 */
	private int pageCount = 1;
	private LinearLayout refresh_empty_orderList,refresh_failed_orderList;
	private TextView txt_refresh_failed_orderList_reload,title;
	/**
	 * Replaced on every viewOrders call. onStart sets it before any pull, and isShowing is used to
	 * skip overlapping requests.
	 */
	private Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		myApp = MyApplication.getInstance();
		userId = myApp.getPrePoint("userID");
		setContentView(R.layout.activity_ordertag_layout);
		init();
	}
	@Override
	protected void onStart() {
		super.onStart();
		itemList.clear();
		orderTagAdapter.notifyDataSetChanged();
		pageCount = 1;
		viewOrders(userId, pageCount);
	}
	private void init(){
		itemList = new ArrayList<HashMap<String, Object>>();
		orderTagAdapter = new OrderTagListAdapter(this, itemList);
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		title.setText("选择标签");
		orderList = (PullToRefreshListView) findViewById(R.id.orderList);
		// BOTH enables pull-down refresh and pull-up paging.
		orderList.setMode(Mode.BOTH);
		orderList.setAdapter(orderTagAdapter);
		refresh_empty_orderList = (LinearLayout) findViewById(R.id.refresh_empty_orderList);
		refresh_failed_orderList = (LinearLayout) findViewById(R.id.refresh_failed_orderList);
		txt_refresh_failed_orderList_reload = (TextView) findViewById(R.id.txt_refresh_failed_orderList_reload);
		orderList.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新监听
				pageCount = 1;
				itemList.clear();
				orderTagAdapter.notifyDataSetChanged();
				orderList.requestLayout();
				if(!dialog.isShowing()){
					viewOrders(userId, pageCount);
				}
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上拉加载下一页监听
				if(pageCount!=0){
					if(!dialog.isShowing()){
						viewOrders(userId, pageCount);
					}
				}else{
					myApp.showShortToast("已经是最后一页了~");
					// Posted so completion runs after the current refresh callback returns.
					orderList.post(new Runnable() {
		                @Override
		                public void run() {
		                	orderList.onRefreshComplete();
		                }
		            });
				}
			}
		});
		txt_refresh_failed_orderList_reload.setOnClickListener(this);
		back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.txt_refresh_failed_orderList_reload:
			itemList.clear();
			pageCount = 1;
			viewOrders(userId, pageCount);
			break;
		default:
			break;
		}
	}
	/**
	 * The dialog is shown on the UI thread before the worker thread starts. The reply returns as
	 * CHECKALLORDERTAG under "jsonMsg".
	 */
	private void  viewOrders(final String userID,final int pageNO){
		dialog = new SysMessage(PostOrderTagActivity.this).showLoading("正在查询,请稍后...");
		JSONObject json = new JSONObject();
		try {
			json.put("userID", userID);
			json.put("pageNO",pageNO);
		} catch (JSONException e) {
			myApp.showLongToast("请求超时！");
		}
		new Thread() {
			@Override
			public void run() {
				String jsonStr = HttpUtil.httpUtilPost("http://203.0.113.10:17777/sioChuNanWeb/viewAllOrderTag.do", json);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.CHECKALLORDERTAG;
				hd.sendMessage(message);
			}
		}.start();
	}
	/**
	 * 主线程(UI线程)
	 * 对于显示控件的界面更新只是由UI线程负责，如果是在非UI线程更新控件的属性值，更新后的显示界面不会反映到屏幕上
	 */
	private Handler hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			String jsonStr = b.getString("jsonMsg");
			switch (msg.what) {
			case MsgWhat.CHECKALLORDERTAG:
				try {
					if(dialog.isShowing()){
						dialog.dismiss();
					}
					JSONObject jsonObject = new JSONObject(jsonStr);
					if (Boolean.parseBoolean(jsonObject.get("success").toString())) {
						JSONArray orders= jsonObject.getJSONArray("order");
						for (int i = 0; i < orders.length(); i++) {
							JSONObject order = orders.getJSONObject(i);
							HashMap<String, Object> items = new HashMap<String, Object>();
							items.put("orderName",order.get("proName").toString());
							items.put("proID",order.get("proID").toString());
							items.put("proPrice",order.get("price").toString());
							items.put("proImage",order.get("proImage").toString());
							// Selection state starts false for every new row.
							items.put("isSelect",false);
							itemList.add(items);
						}
						// Example: page 1 returns 10 rows, giving 10 items and pageCount 2. Page 2
						// then returns 0, so pageCount becomes 0 and the last-page toast shows. If
						// page 1 itself returns nothing, the empty view shows instead.
						if(itemList.size() > 0){
							if(orders.length() > 0){
								orderList.setVisibility(View.VISIBLE);
								refresh_empty_orderList.setVisibility(View.GONE);
								refresh_failed_orderList.setVisibility(View.GONE);
								pageCount++;
								orderTagAdapter.notifyDataSetChanged();
							}else{
								pageCount = 0;
								myApp.showShortToast("已经是最后一页了~");
							}
						}else{
							orderList.setVisibility(View.GONE);
							refresh_empty_orderList.setVisibility(View.VISIBLE);
							refresh_failed_orderList.setVisibility(View.GONE);
						}
					} else {
						// A false success shows the failed view, whose reload link restarts at
						// page 1.
						refresh_empty_orderList.setVisibility(View.GONE);
						orderList.setVisibility(View.GONE);
						refresh_failed_orderList.setVisibility(View.VISIBLE);
					}
					// Refresh completion is posted after both success and failure replies, so the
					// pull indicator always resets.
					orderList.post(new Runnable() {
						@Override
						public void run() {
							orderList.onRefreshComplete();
						}
					});
				} catch (Exception e) {
					refresh_empty_orderList.setVisibility(View.GONE);
						orderList.setVisibility(View.GONE);
						refresh_failed_orderList.setVisibility(View.VISIBLE);
						// On a parse error, the failed view is shown and the refresh is completed
						// directly.
						orderList.onRefreshComplete();
				}
				break;
			}
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity. Every key returns false, marking it as not consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
}
