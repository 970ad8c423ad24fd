/*
 * Shows the signed-in user's shop summary and acts as a hub to the shop's other screens, including
 * a pickup dialog that confirms a customer's order. Each network call runs on a new background
 * thread and returns the raw response to the handler hd, which parses it on the UI thread; the
 * message's what value picks the parser. Shop info is fetched in onStart, and shopID is filled in
 * from that response and then passed to every sub-screen. The pickup flow opens a dialog, may
 * launch the scanner to fill in the order id, and then posts the order id and shopID through
 * commitOrder.
 */
package com.zalvonix.chunan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.ManageActivity;
import com.zalvonix.chunan.common.MipcaActivityCapture;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.common.SysMessage;
import com.zalvonix.chunan.tixian.MyWalletActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopCenterActivity extends Activity implements View.OnClickListener{
	
	private ImageView back;
	private TextView shopName;
	private TextView createTime;
	private TextView proCount;
	private TextView totalSaleMoney;
	private LinearLayout ll_mine_order;
	private LinearLayout ll_mine_refund_order;
	private LinearLayout ll_upload_pro;
	private LinearLayout ll_checkUpload_Pro;
	private LinearLayout ll_commit_order;
	private LinearLayout ll_draw_order;
	
	private MyApplication myApp;
	/**
	 * userID is read from preferences in onCreate; shopID stays empty until the first successful
	 * shop-info response, so a sub-screen opened before that receives an empty shopID.
	 */
	private String userID = "";
	private String shopID = "";
	/**
	 * The loading dialog from commitOrder, closed by the handler when the pickup response arrives.
	 */
	private Dialog dialog;
	/**
	 * The pickup dialog, kept in a field so the handler can close it once a pickup succeeds.
	 */
	private AlertDialog log;
	/**
	 * Points at the order-id field of the most recently opened pickup dialog; both the scan result
	 * and the submit button read or write it.
	 */
	private EditText orderId;
	private Intent intent;
	
	@SuppressLint("HandlerLeak")
	private Handler hd = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonStr = msg.getData().getString("jsonMsg");
			switch (msg.what) {
			case MsgWhat.CHECKSHOPINFO: 
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					// The flag is parsed from its string form, so any value other than "true"
					// (case ignored) counts as a failure.
					boolean boo = Boolean.parseBoolean(jsonObject.get("success").toString());
					if (boo) {
						JSONObject shop = jsonObject.getJSONObject("shop");
						shopID = shop.get("shopID").toString();
						shopName.setText(shop.get("shopName").toString());
						createTime.setText(shop.get("shopCreateDate").toString());
						proCount.setText(shop.get("proCount").toString());
						totalSaleMoney.setText(shop.get("totalPrice").toString() + "元");
					}else {
						myApp.showLongToast("错误");
					}
					
				} catch (Exception e) {
					// Any exception, such as a missing key or an unparseable body, ends here; the
					// shop fields keep their previous text.
					myApp.showLongToast(getResources().getString(R.string.error_msg));
				}
				break;
			case MsgWhat.COMMIT_ORDERTRADENO:
				try {
					// Runs before parsing so the loading dialog closes whatever the outcome.
					if (dialog != null) {
						dialog.dismiss();
					}
					JSONObject jsonObject = new JSONObject(jsonStr);
					// resultCode is parsed before success, so a missing or non-numeric code throws
					// and shows the generic error even when success is present.
					int resultcode = Integer.parseInt(jsonObject.get("resultCode").toString());
					boolean boo = Boolean.parseBoolean(jsonObject.get("success").toString());
					// Only success together with 1001 closes the pickup dialog; for example
					// success true with 1002 shows the already-picked-up message and leaves the
					// dialog open. Any unlisted code, and 1001 with success false, falls to the
					// last branch, whose message is the same as for 1005.
					if (boo && resultcode == 1001) {
						myApp.showShortToast("成功提货 完成交易！");
						log.dismiss();
					}else if (resultcode == 1002) {
						myApp.showShortToast("该订单已提货！");
					}else if (resultcode == 1003) {
						myApp.showShortToast("该订单尚未付款！");
					}else if (resultcode == 1004) {
						myApp.showShortToast("该订单已取消！");
					}else if (resultcode == 1005) {
						myApp.showShortToast("该订单不符合提货要求！");
					}else if (resultcode == 1006) {
						myApp.showShortToast("该订单非此商铺订单！");
					}else {
						myApp.showShortToast("该订单不符合提货要求！");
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ManageActivity.push(this);
		setContentView(R.layout.activity_shop_center_layout);
		myApp = MyApplication.getInstance();
		userID = myApp.getPrePoint("userID");
		init();
	}

	@Override
	protected void onStart() {
		// onStart runs each time the screen becomes visible, so the shop figures are fetched again
		// after a sub-screen closes.
		super.onStart();
		viewShopInfo(userID);
	}

	private void init() {
		back = (ImageView) findViewById(R.id.back);
		shopName = (TextView) findViewById(R.id.shopName);
		createTime = (TextView) findViewById(R.id.createTime);
		proCount = (TextView) findViewById(R.id.proCount);
		totalSaleMoney = (TextView) findViewById(R.id.totalSaleMoney);
		ll_mine_order = (LinearLayout) findViewById(R.id.ll_mine_order);
		ll_mine_refund_order = (LinearLayout) findViewById(R.id.ll_mine_refund_order);
		ll_upload_pro = (LinearLayout) findViewById(R.id.ll_upload_pro);
		ll_checkUpload_Pro = (LinearLayout) findViewById(R.id.ll_checkUpload_Pro);
		ll_commit_order = (LinearLayout) findViewById(R.id.ll_commit_order);
		ll_draw_order = (LinearLayout) findViewById(R.id.ll_draw_order);
		
		back.setOnClickListener(this);
		ll_mine_order.setOnClickListener(this);
		ll_mine_refund_order.setOnClickListener(this);
		ll_upload_pro.setOnClickListener(this);
		ll_checkUpload_Pro.setOnClickListener(this);
		ll_commit_order.setOnClickListener(this);
		ll_draw_order.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One listener serves both the screen's rows and the two buttons inside the pickup dialog,
		// which are registered when that dialog is built.
		switch (v.getId()) {
		case R.id.back:
			ManageActivity.pop(getClass());
			break;
		case R.id.ll_mine_order:
			//我的商铺订单  
			intent = new Intent(this, ShopOrderActivity.class);
			intent.putExtra("shopID", shopID);
			startActivity(intent);
			break;
		case R.id.ll_mine_refund_order:
			//退货订单
			intent = new Intent(this, RefundOrderActivity.class);
			intent.putExtra("shopID", shopID);
			startActivity(intent);
			break;
		case R.id.ll_upload_pro:
			// 上传新产品
			intent = new Intent(this, UploadProActivity.class);
			intent.putExtra("shopID", shopID);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.ll_checkUpload_Pro:
			// 查看已上传产品
			intent = new Intent(this, ShopProActivity.class);
			intent.putExtra("shopID", shopID);
			intent.putExtra("type", "2");
			startActivity(intent);
			break;
			//提货管理
			case R.id.ll_commit_order:
				// This builder's name hides the dialog field only inside this switch; commitOrder
				// still assigns the field.
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				
				log = dialog.create();
				LinearLayout view = 
						(LinearLayout) getLayoutInflater().inflate(R.layout.alter_dialog_order_commit, null);
				ImageView  close = (ImageView) view.findViewById(R.id.alter_colse);
						// Reassigned on every opening so that scanning and submitting act on the
						// current dialog's field.
						orderId = (EditText) view.findViewById(R.id.orderId);
				Button smOrderId = (Button) view.findViewById(R.id.smOrderId);
				Button submitCommit = (Button) view.findViewById(R.id.submitCommit);
				
				close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						log.dismiss();
					}
				});
				smOrderId.setOnClickListener(this);
				submitCommit.setOnClickListener(this);
				log.setView(view);
				log.show();
				
				break;
			case R.id.ll_draw_order:
				Intent intent = new Intent(this,MyWalletActivity.class);
				startActivity(intent);
			 break;
			// 扫描二维码
			case R.id.smOrderId:
				intent = new Intent();
				intent.setClass(this, MipcaActivityCapture.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Request code 1 is the one onActivityResult matches.
				startActivityForResult(intent, 1);
				break;
				
			case R.id.submitCommit:
				// The text is not trimmed, so an id made only of spaces is still submitted.
				if (orderId.getText().toString().equals("")) {
					myApp.showShortToast("请扫描提货二维码~");
				}else {
					commitOrder(orderId.getText().toString(), shopID);
				}
			break;
		default:
			break;
		}
	}

	
	
	/**
	 * Fetches shop info off the UI thread and hands the body to hd as CHECKSHOPINFO.
	 */
	private void viewShopInfo(final String userID){
		new Thread(){

			@Override
			public void run() {
				String jsonStr = HttpUtil.httpUtilGet("http://203.0.113.10:17777/sioChuNanWeb/BusinessViewInfo.do?userID=" + userID);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.CHECKSHOPINFO;
				hd.sendMessage(message);
			}
			
		}.start();
	}
	
	// 提货
	private void commitOrder(final String orderId, final String shopId) {
		// Shown before the worker starts; the COMMIT_ORDERTRADENO branch of hd dismisses it.
		dialog = new SysMessage(this).showLoading("正在提交,请稍后...");
		final JSONObject json = new JSONObject();
		try {
			json.put("orderId", orderId);
			json.put("shopId", shopId);
		} catch (JSONException e) {
			myApp.showLongToast("请求超时！");
		}
		
		new Thread(){

			@Override
			public void run() {
				String jsonStr = HttpUtil.httpUtilPost("http://203.0.113.10:17777/sioChuNanWeb/CommitOrder.do", json);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.COMMIT_ORDERTRADENO;
				hd.sendMessage(message);
			}
			
		}.start();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ManageActivity.pop(getClass());
		}
		// Returns false for every key, so no key event is marked as consumed here.
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// Only fills in the pickup dialog's field; the user still has to tap submit.
			if (resultCode == RESULT_OK) {
				String result = data.getExtras().getString("result");
				orderId.setText(result);
			}
			break;

		default:
			break;
		}
	}
	
}
