/*
 * Shows the refund details of one order and lets the shop act on the refund request. viewOrder and
 * updateOrderRefundState each make an HTTP call on a new thread and pass the raw JSON reply to the
 * hd handler. The handler parses the reply on the main thread, fills the views and shows one of
 * three button rows according to the order's orderRefund value. Each button sends the displayed
 * order ID with a refund code, and a successful update closes the screen through ManageActivity.
 */
package com.zalvonix.chunan.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.ManageActivity;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.common.StringToTime;
import com.zalvonix.chunan.downloadutil.DownLoadImage;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundOrderDetailActivity extends Activity implements View.OnClickListener{
	private MyApplication myApp;
	private Intent intent;
	/**
	 * oID and pic come from the launching intent; when pic is empty, the handler shows the
	 * built-in placeholder image and downloads nothing.
	 */
	private String oID = "", pic = "";
	private ImageView back, proImage;
	private TextView orderName, orderID, orderTime, proPrice, order_trade_No, order_pay_Time, order_type, address, phone_name, order_state;
	private Button cancel_refund, tongyi_refund, tongyi_refund_pay;
	/**
	 * The three button rows are shown one at a time: orderRefund 1 shows the shop row, 2 shows
	 * refund_layout and 3 shows refundPay.
	 */
	private LinearLayout shang_refund_btn_layout, refund_layout, refundPay;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ManageActivity.push(this);
		myApp 			= MyApplication.getInstance();
		intent 			= getIntent();
		oID 			= intent.getStringExtra("orderID");
		pic				= intent.getStringExtra("pic");
		setContentView(R.layout.refund_order_detail_layout);
		init();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The order is fetched in onStart rather than onCreate, so the details are reloaded every
		// time the screen becomes visible again.
		viewOrder(oID);
	}
	
	private void init() {
		back 			= (ImageView) findViewById(R.id.back);
		proImage 		= (ImageView) findViewById(R.id.proImage);
		orderName 		= (TextView) findViewById(R.id.orderName);
		orderID 		= (TextView) findViewById(R.id.orderID);
		orderTime 		= (TextView) findViewById(R.id.orderTime);
		proPrice 		= (TextView) findViewById(R.id.proPrice);
		order_trade_No 	= (TextView) findViewById(R.id.order_trade_No);
		order_pay_Time 	= (TextView) findViewById(R.id.order_pay_Time);
		order_type 		= (TextView) findViewById(R.id.order_type);
		address 		= (TextView) findViewById(R.id.address);
		phone_name 		= (TextView) findViewById(R.id.phone_name);
		order_state 	= (TextView) findViewById(R.id.order_state);
		cancel_refund 	= (Button) findViewById(R.id.cancel_refund);
		tongyi_refund 	= (Button) findViewById(R.id.tongyi_refund);
		tongyi_refund_pay = (Button) findViewById(R.id.tongyi_refund_pay);
		
		shang_refund_btn_layout = (LinearLayout) findViewById(R.id.shang_refund_btn_layout);
		refund_layout 	= (LinearLayout) findViewById(R.id.refund_layout);
		refundPay 		= (LinearLayout) findViewById(R.id.refundPay);
		
		tongyi_refund.setOnClickListener(this);
		cancel_refund.setOnClickListener(this);
		tongyi_refund_pay.setOnClickListener(this);
		back.setOnClickListener(this);
	}
	
	/**
	 * Both kinds of message carry the reply under "jsonMsg". Update replies also carry the refund
	 * code under "type", so the handler can tell which action the reply belongs to.
	 */
	private Handler hd = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			String jsonStr = b.getString("jsonMsg"); 
			switch (msg.what) {
			case MsgWhat.VIEW_ORDER:
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					// The value is turned into a string before parsing, so both the boolean true
					// and the string "true" count as success; any other value counts as failure.
					boolean success = Boolean.parseBoolean(jsonObject.get(
							"success").toString()); 
					
					if (success) {
						JSONObject order = jsonObject.getJSONObject("order");
						
						if ("".equals(pic)) {
							proImage.setImageResource(R.drawable.pro_loader);
						} else {
							
							// A bitmap that getBitmap can return is shown at once; if it returns
							// null, execute starts a download into proImage.
							DownLoadImage dlImgae = new DownLoadImage(RefundOrderDetailActivity.this, proImage, 2, 0);
							Bitmap bitmap = dlImgae.getBitmap("http://203.0.113.10:17777/sioChuNanWeb/pictureUpload/"+pic);
							if(bitmap == null) {
								dlImgae.execute("http://203.0.113.10:17777/sioChuNanWeb/pictureUpload/"+pic);
							} else {
								proImage.setImageBitmap(bitmap);
							}
						}
						
						orderName.setText(order.get("orderName").toString());
						orderID.setText(order.get("orderID").toString());
						// The trade number row is always hidden on this screen.
						order_trade_No.setVisibility(View.GONE);
						orderTime.setText(order.get("orderTime").toString());
						proPrice.setText("￥"+order.get("orderTotalPrice").toString());
						
						// Only a delivery type of "1" shows the pickup label; every other value
						// shows the delivery label.
						if("1".equals(order.get("orderDeliverType").toString())) {
							order_type.setText("自提");
						} else {
							order_type.setText("配送");
						}
						
						order_pay_Time.setText(StringToTime.getDateTime(order.get("payTime").toString()));
						
						// The address view is reused for fixed no-delivery text, and phone_name is
						// reused to show the refund reason.
						address.setText("无配送信息");
						phone_name.setText("退货原因："+order.get("refundReason").toString());
						
						String state = order.get("orderState").toString();
						// Only states "2" and "4" change the text and whether cancel_refund can be
						// clicked. Any other state leaves both as they were.
						if ("2".equals(state)) {
							order_state.setText("已付款，未提货");
							cancel_refund.setClickable(false);
						} else if ("4".equals(state)) {
							order_state.setText("已提货");
							cancel_refund.setClickable(true);
						}
						
						// The cast needs the JSON value to be an Integer. Any other type throws,
						// and the catch below shows the generic error toast.
						int orderRefund = (Integer) order.get("orderRefund");
						
						// A value outside 1 to 3 leaves the visibility of all three rows
						// unchanged.
						if (orderRefund == 1) {
							shang_refund_btn_layout.setVisibility(LinearLayout.VISIBLE);
							refund_layout.setVisibility(LinearLayout.GONE);
							refundPay.setVisibility(LinearLayout.GONE);
						} else if (orderRefund == 2){
							shang_refund_btn_layout.setVisibility(LinearLayout.GONE);
							refund_layout.setVisibility(LinearLayout.VISIBLE);
							refundPay.setVisibility(LinearLayout.GONE);
						} else if (orderRefund == 3){
							shang_refund_btn_layout.setVisibility(LinearLayout.GONE);
							refund_layout.setVisibility(LinearLayout.GONE);
							refundPay.setVisibility(LinearLayout.VISIBLE);
						}
						
						
					} else {
						myApp.showLongToast("错误");
					}
				} catch (Exception e) {
					myApp.showLongToast(getResources().getString(R.string.error_msg));
				}
				
				break;
			case MsgWhat.UPDATEORDERREFUNDSTATE:
				try {
					// type is the refund code that was sent. Codes 2 and 3 show a toast before the
					// screen closes; -2 closes the screen silently. An unsuccessful reply does
					// nothing.
					int type = b.getInt("type");
					JSONObject jsonObject = new JSONObject(jsonStr);
					boolean success = Boolean.parseBoolean(jsonObject.get(
							"success").toString()); 
					
					if (success) {
						if (type == 2) {
							myApp.showLongToast("已同意该订单的退货申请！");
						} else if (type == 3) {
							myApp.showLongToast("已确认并申请平台退款！");
						}
						
						ManageActivity.pop(RefundOrderDetailActivity.this.getClass());
					}
				} catch (Exception e) {
					myApp.showLongToast(getResources().getString(R.string.error_msg));
				}
				break;
			default:
				break;
			}
		}
	};
	
	private void viewOrder(final String orderID) {
		new Thread() {
			public void run() {
				// The order ID is added to the query string as is, with no encoding.
				String jsonStr = HttpUtil.httpUtilGet("http://203.0.113.10:17777/sioChuNanWeb/ViewOrder.do?orderId="+orderID);
				
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				
				Message message = new Message();
				message.setData(b);
				
				message.what = MsgWhat.VIEW_ORDER;
				hd.sendMessage(message);
			};
		}.start();
	}
	
	/**
	 * The JSON body is built on the calling thread, and the worker thread then posts it.
	 */
	private void updateOrderRefundState(String orderID, final int orderRefund) {
		JSONObject json = new JSONObject();
		try {
			json.put("orderID", orderID);
			json.put("orderRefund", orderRefund);
		} catch (JSONException e) {
			myApp.showLongToast("请求超时！");
		}
		
		new Thread() {
			public void run() {
				String jsonStr = HttpUtil.httpUtilPost("http://203.0.113.10:17777/sioChuNanWeb/updateOrderRefund.do", json);
				
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				// The refund code is sent back with the reply so the handler can choose the right
				// message.
				b.putInt("type", orderRefund);
				
				Message message = new Message();
				message.setData(b);
				
				message.what = MsgWhat.UPDATEORDERREFUNDSTATE;
				hd.sendMessage(message);
			};
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			ManageActivity.pop(getClass());
			break;
		case R.id.cancel_refund:
			// Each action sends the order ID shown in the orderID view, which the handler fills
			// from the server reply. Cancel sends -2, agree sends 2 and agree-and-pay sends 3.
			updateOrderRefundState(orderID.getText().toString(), -2);
			break;
		case R.id.tongyi_refund:
			updateOrderRefundState(orderID.getText().toString(), 2);
			break;
		case R.id.tongyi_refund_pay:
			updateOrderRefundState(orderID.getText().toString(), 3);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key removes this screen through ManageActivity, and the method always returns
		// false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ManageActivity.pop(getClass());
		}
		return false;
	}
}
