/*
 * Lists a shop's orders page by page in a pull-to-refresh list and opens an order's detail screen
 * on tap. viewOrders posts the shop id and page number on a background thread, and the handler
 * appends the returned orders to itemList, which backs the adapter. pageCount holds the next page
 * to request, with 0 meaning the last page was reached. Pull-down and the reload link reset the
 * list to page 1, and pull-up asks for the next page. The loading dialog also serves as the
 * in-flight guard: no new request starts while it is showing.
 */
package com.zalvonix.chunan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvonix.chunan.R;
import com.zalvonix.chunan.adapter.OrderListAdapter;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.ManageActivity;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.common.SysMessage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopOrderActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	private ImageView back;
	private TextView title;
	private LinearLayout refresh_empty_orderList;
	private LinearLayout refresh_failed_orderList;
	private PullToRefreshListView orderList;
	private TextView txt_refresh_failed_orderList_reload;
	private Intent intent;
	private MyApplication myApp;
	
	private Dialog dialog;
	
	/**
	 * Shared by the handler, which appends to it, and the adapter, which displays it; it is
	 * cleared only on a reset to page 1.
	 */
	private ArrayList<HashMap<String, Object>> itemList;
	private OrderListAdapter orderAdapter;
	private ImageView select;
	
	private String shopID = "";
	/**
	 * The next page to request: 1 at start, +1 after each non-empty page, and 0 once an empty page
	 * arrives while items exist. For example, page 1 with 10 orders makes it 2, and an empty page
	 * 2 sets it to 0, after which pull-up requests nothing.
	 */
	private int pageCount = 1;
	
	@SuppressLint("HandlerLeak")
	private Handler hd = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonStr = msg.getData().getString("jsonMsg");
			switch (msg.what) {
			case MsgWhat.VIEW_SHOPORDERS:
				try {
					// Dismissing this dialog is what lets the next pull or reload send a request.
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					JSONObject jsonObject = new JSONObject(jsonStr);
					boolean boo = Boolean.parseBoolean(jsonObject.get("success").toString());
					if (boo) {
						JSONArray orders = jsonObject.getJSONArray("order");
					
						for (int i = 0; i < orders.length(); i++) {
							JSONObject order = orders.getJSONObject(i);
							// Renames proName to orderName and price to proPrice, which are the
							// keys the adapter and onItemClick read.
							HashMap<String, Object> items = new HashMap<String, Object>();
							items.put("orderName", order.get("proName").toString());
							items.put("orderID", order.get("orderID").toString());
							items.put("orderTime", order.get("orderTime").toString());
							items.put("orderState", order.get("orderState").toString());
							items.put("proPrice", order.get("price").toString());
							items.put("proImage", order.get("proImage").toString());
							itemList.add(items);
						}
						
						// If the very first page is empty, itemList is still empty, so the empty
						// view shows and pageCount stays 1.
						if (itemList.size() > 0) {
							if (orders.length() > 0) {
								orderList.setVisibility(View.VISIBLE);
								refresh_empty_orderList.setVisibility(View.GONE);
								refresh_failed_orderList.setVisibility(View.GONE);
								pageCount += 1;
								orderAdapter.notifyDataSetChanged();
								
							} else {
								pageCount = 0;
								myApp.showShortToast("已经是最后一页了~");
								
							}
						}else {
							orderList.setVisibility(View.GONE);
							refresh_empty_orderList.setVisibility(View.VISIBLE);
							refresh_failed_orderList.setVisibility(View.GONE);
							//提示该栏目数据为空
						}
					}else {
						refresh_empty_orderList.setVisibility(View.GONE);
						orderList.setVisibility(View.GONE);
						refresh_failed_orderList.setVisibility(View.VISIBLE);
					}
					// Posted in every branch so the pull indicator always settles, whether a page
					// loaded, came back empty or failed.
					orderList.post(new Runnable() {
							@Override
							public void run() {
								orderList.onRefreshComplete();
							}
						});
					
				} catch (Exception e) {
					// Any parse error or missing key shows the failure view, whose reload link
					// starts again from page 1.
					refresh_empty_orderList.setVisibility(View.GONE);
					orderList.setVisibility(View.GONE);
					refresh_failed_orderList.setVisibility(View.VISIBLE);
					orderList.post(new Runnable() {
							@Override
							public void run() {
								orderList.onRefreshComplete();
							}
						});
				}
				break;
				
			
			default:
				break;
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		myApp = MyApplication.getInstance();
		ManageActivity.push(this);
		intent = getIntent();
		shopID = intent.getStringExtra("shopID");
		setContentView(R.layout.activity_orderlist_layout);
		init();
		
		// The first load runs in onCreate, which also creates dialog before any refresh callback
		// can read it.
		viewOrders(shopID, pageCount, "0");
	}

	@SuppressLint("ResourceAsColor")
	private void init() {
		itemList = new ArrayList<HashMap<String,Object>>();
		title = (TextView) findViewById(R.id.title);
		title.setText("商铺订单");
		orderList = (PullToRefreshListView) findViewById(R.id.orderList);
		// BOTH enables pull-down, which resets to page 1, and pull-up, which loads the next page.
		orderList.setMode(PullToRefreshBase.Mode.BOTH);
		back = (ImageView) findViewById(R.id.back);
		select = (ImageView) findViewById(R.id.select);
		refresh_empty_orderList = (LinearLayout) findViewById(R.id.refresh_empty_orderList);
		refresh_failed_orderList = (LinearLayout) findViewById(R.id.refresh_failed_orderList);
		txt_refresh_failed_orderList_reload = (TextView) findViewById(R.id.txt_refresh_failed_orderList_reload);
		
		back.setOnClickListener(this);
		select.setOnClickListener(this);
		txt_refresh_failed_orderList_reload.setOnClickListener(this);
		orderList.setOnItemClickListener(this);
		
		orderAdapter = new OrderListAdapter(this, itemList);
		orderList.setAdapter(orderAdapter);
		
		orderList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pageCount = 1;
				itemList.clear();
				orderAdapter.notifyDataSetChanged();
				orderList.requestLayout();
				// Skipped while a request is in flight; the list has already been cleared by then.
				if (!dialog.isShowing()) {
					viewOrders(shopID, pageCount, "0");
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A pageCount of 0 means the last page was reached, so no request is sent.
				if (pageCount != 0) {
					if (!dialog.isShowing()) {
						viewOrders(shopID, pageCount, "0");
					}
				} else {
					myApp.showShortToast("已经是最后一页了~");
					// No request means no handler call, so the refresh is completed here instead.
					orderList.post(new Runnable() {

						@Override
						public void run() {
							orderList.onRefreshComplete();
						}
					});
				}
				
			}
		});
	}

	private void viewOrders(final String shopID, final int pageNO,final String orderState){
		// Assigned before the worker starts, so the isShowing guards see this request at once.
		dialog = new SysMessage(this).showLoading("正在查询,请稍后...");
		final JSONObject json = new JSONObject();
		try {
			json.put("shopID", shopID);
			json.put("serviceID", 1);
			json.put("pageNO", pageNO);
			json.put("orderState", orderState);
		} catch (JSONException e) {
			myApp.showLongToast("请求超时！");
		}
		
		new Thread(){

			@Override
			public void run() {
				String jsonStr = HttpUtil.httpUtilPost("http://203.0.113.10:17777/sioChuNanWeb/viewShopAllOrder.do", json);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.VIEW_SHOPORDERS;
				hd.sendMessage(message);
			}
			
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			ManageActivity.pop(getClass());
			break;
		case R.id.txt_refresh_failed_orderList_reload:
			// Repeats the pull-down reset and also brings the list back from the failure view.
			pageCount = 1;
			itemList.clear();
			orderAdapter.notifyDataSetChanged();
			orderList.requestLayout();
			orderList.setVisibility(View.VISIBLE);
			refresh_empty_orderList.setVisibility(View.GONE);
			refresh_failed_orderList.setVisibility(View.GONE);
			if (!dialog.isShowing()) {
				viewOrders(shopID, pageCount, "0");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TextView orderId = (TextView) view.findViewById(R.id.orderID);
		 
		// position counts the pull-to-refresh header row, so position-1 indexes itemList.
		String pic = itemList.get(position-1).get("proImage").toString();
		Intent intent = new Intent(this,OrderDetailActivity.class);
		// The order id is read from the row's view text, while the image comes from itemList.
		intent.putExtra("orderID", orderId.getText().toString());
		intent.putExtra("pic", pic);
		intent.putExtra("type", 0);
		startActivity(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ManageActivity.pop(getClass());
		}
		return false;
	}
}
