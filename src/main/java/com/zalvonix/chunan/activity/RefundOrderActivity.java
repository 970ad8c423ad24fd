/*
 * Lists a shop's refund orders. onCreate takes shopID from the launching intent, builds the list
 * in init and asks for page 1 on a worker thread. The handler copies each entry of the "order"
 * array into a map in itemList, which OrderListAdapter shares, and then refreshes the list.
 * Tapping a row opens RefundOrderDetailActivity with that row's order ID and image. The title is
 * set to the refund label because the layout is shared with the general order list.
 */
package com.zalvonix.chunan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvonix.chunan.R;
import com.zalvonix.chunan.adapter.OrderListAdapter;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.ManageActivity;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefundOrderActivity extends Activity implements OnClickListener,OnItemClickListener{
	
	private ListView orderList;
	
	private OrderListAdapter orderAdapter;
	
	/**
	 * Filled only by the handler, and its indices line up with list rows shifted by one, as used
	 * in onItemClick.
	 */
	private ArrayList<HashMap<String, Object>> itemList;
	
	private ImageView back,select;
	
	private TextView title;
	
	private MyApplication myApp;
	
	private Intent intent;
	
	private String shopID="";
	
	private Handler hd=new Handler (){
		 @Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only REFUNDORDERLIST is handled; other what values are ignored.
			String jsonStr=msg.getData().getString("jsonMsg");
			switch (msg.what) {
			case MsgWhat.REFUNDORDERLIST:
				try {
					JSONObject jsonObject=new JSONObject(jsonStr);
					boolean json=Boolean.parseBoolean(jsonObject.get("success").toString());
					if(json){
						JSONArray orders=jsonObject.getJSONArray("order");
						for (int i = 0; i <orders.length(); i++) {
							JSONObject order=orders.getJSONObject(i);
							HashMap<String, Object> items = new HashMap<String, Object>();
							items.put("orderName", order.get("proName").toString());
							items.put("orderID",order.get("orderID").toString());
							items.put("orderTime", order.get("orderTime").toString());
							items.put("orderState", order.get("orderState").toString());
							items.put("proPrice", order.get("price").toString());
							items.put("proImage", order.get("proImage").toString());
							// Unlike the other fields, orderRefund is stored as the raw JSON value
							// rather than a string.
							items.put("orderRefund", order.get("orderRefund"));
							items.put("refundReason", order.get("refundReason").toString());
							items.put("refundDate", order.get("refundDate").toString());
							itemList.add(items);
						}
						orderAdapter.notifyDataSetChanged();
					}else{
						myApp.showLongToast("错误");
					}
				} catch (Exception e) {
					myApp.showLongToast(getResources().getString(R.string.error_msg));
				}
				break;
			}
		 }
	 };
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ManageActivity.push(this);
		intent=this.getIntent();
		// If the extra is absent, shopID is null and put drops the "shopID" key from the request
		// body.
		shopID=intent.getStringExtra("shopID");
		setContentView(R.layout.activity_orderlist_layout);
		init();
		viewOrders(shopID,1);
	}
	
	private void init(){
		myApp=MyApplication.getInstance();
		itemList=new ArrayList<HashMap<String,Object>>();
		title=(TextView) this.findViewById(R.id.title);
		title.setText("退款订单");
		orderList=((PullToRefreshListView) this.findViewById(R.id.orderList)).getRefreshableView();
		back=(ImageView) this.findViewById(R.id.back);
		select=(ImageView) this.findViewById(R.id.select);
		back.setOnClickListener(this);
		select.setOnClickListener(this);
		orderList.setOnItemClickListener(this);
		orderAdapter=new OrderListAdapter(this, itemList);
		orderList.setAdapter(orderAdapter);
	}
	
	private void viewOrders(String shopID,int pageNO){
		final JSONObject json = new JSONObject();
		try {
			json.put("shopID", shopID);
			// serviceID is always "1". The first request asks for page 1, while the exchange
			// record screen starts at page 0.
			json.put("serviceID", "1");
			json.put("pageNO", pageNO);
		} catch (JSONException e) {
			// A failure while building the body only shows this toast, and the request below still
			// goes out.
			myApp.showLongToast("请求超时！");
		}
		new Thread(){
			 public void run() {
				 String jsonStr=HttpUtil.httpUtilPost("http://203.0.113.10:17777/sioChuNanWeb/checkShopRefundOrder.do", json);
				 Bundle b = new Bundle();  
				 b.putString("jsonMsg", jsonStr);
				 Message message = new Message();  
				 message.setData(b);  
				 message.what = MsgWhat.REFUNDORDERLIST;  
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
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The order ID is taken from the tapped row's TextView, while the image comes from
		// itemList.
		TextView orderId = (TextView) view.findViewById(R.id.orderID);
		// List positions are one ahead of itemList indices, so tapping position 1 reads itemList
		// index 0.
		String pic=itemList.get(position - 1).get("proImage").toString();
		Intent intent=new Intent(this,RefundOrderDetailActivity.class);
		intent.putExtra("orderID", orderId.getText().toString());
		intent.putExtra("pic", pic);
		startActivity(intent);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ManageActivity.pop(getClass());
		}
		// Returns false, so the key is reported as not consumed after the pop.
		return false;
	}
}
