/*
 * Lists the farmer's land bookings and rentals, and drives the actions on each one. getView fills
 * name, period, price, location and icon from the map at that position, then chooses pay/cancel or
 * buy controls from isPay, buySeed, buyFertilizer and the nested rentOrder JSON. Tapping the row
 * opens MyTenancyDetailActivity with the row's fields. Buy opens TenancyActivity for seeds or
 * fertilizer, and pay opens FarmPayActivity and finishes the host activity. Cancel asks for
 * confirmation, then sends the request on a background thread and posts the raw reply to the
 * constructor's Handler.
 */
package com.zalvonix.chunan.farmer.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.downloadutil.DownLoadImage;
import com.zalvonix.chunan.farmer.activity.FarmPayActivity;
import com.zalvonix.chunan.farmer.activity.MyTenancyDetailActivity;
import com.zalvonix.chunan.farmer.activity.TenancyActivity;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的预约
 * 
 */
public class MyTenancyAdapter extends BaseAdapter {

	private Activity context;
	private List<HashMap<String, Object>> itemList;
	/**
	 * Receives the cancel request's reply; it must be non-null before any cancel is confirmed.
	 */
	Handler hd;

	public MyTenancyAdapter(Activity context,
			List<HashMap<String, Object>> itemList, Handler hd) {
		this.context = context;
		this.itemList = itemList;
		this.hd = hd;

	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Final because the cancel dialog's callback updates these same row views after the user
		// confirms.
		final Datalist data = new Datalist();

		View view = LayoutInflater.from(context).inflate(
				R.layout.my_tenancy_list_item, null);

		data.adapter_order_list_content = (LinearLayout) view
				.findViewById(R.id.order_list_content);

		data.txt_orderList_adapter_orderTime = (TextView) view
				.findViewById(R.id.txt_orderList_adapter_orderTime);
		data.txt_orderList_adapter_status = (TextView) view
				.findViewById(R.id.txt_orderList_adapter_status);
		data.txt_orderList_adapter_poiName = (TextView) view
				.findViewById(R.id.txt_orderList_adapter_poiName);
		data.txt_orderList_adapter_price = (TextView) view
				.findViewById(R.id.txt_orderList_adapter_price);
		data.txt_delivery_tip = (TextView) view
				.findViewById(R.id.txt_delivery_tip);
		data.layout_order_status = (LinearLayout) view
				.findViewById(R.id.layout_order_status);
		data.btn_buy = (TextView) view.findViewById(R.id.btn_buy);
		data.btn_pay = (TextView) view.findViewById(R.id.btn_pay);
		data.img_poi = (ImageView) view.findViewById(R.id.img_poi);
		data.img_bubble = (ImageView) view.findViewById(R.id.img_bubble);
		data.btn_cancle = (TextView) view.findViewById(R.id.btn_cancle);

		final HashMap<String, Object> ob = (HashMap<String, Object>) getItem(position);

		// This is null only when the list holds a null element; in that case the row is returned
		// empty and has no listeners.
		if (ob != null) {

			data.txt_orderList_adapter_poiName.setText(ob.get("landName")
					.toString());
			data.txt_orderList_adapter_orderTime.setText(ob.get("beginTime")
					.toString() + "/" + ob.get("endTime").toString());
			data.txt_orderList_adapter_price.setText("￥"
					+ ob.get("price").toString());
			// landLocation is joined with plain string concatenation, so a missing value prints as
			// "null" instead of throwing as the other fields would.
			data.txt_delivery_tip.setText("土地的位置："
					+ ob.get("landLocation"));

			// Empty or "null" icon text shows the land placeholder; otherwise the path is appended
			// to the server base, and the bitmap from getBitmap is used at once or the loader is
			// executed.
			if ("".equals(ob.get("icon").toString())
					|| ob.get("icon").toString() == null
					|| "null".equalsIgnoreCase(ob.get("icon").toString())) {
				data.img_poi.setImageResource(R.drawable.land);// 设置默认图片
			} else {
				DownLoadImage dlImgae = new DownLoadImage(context,
						data.img_poi, 2, 0);
				Bitmap bitmap = dlImgae.getBitmap("http://203.0.113.10:17777/appWeb/"
						+ ob.get("icon").toString());
				if (bitmap == null) {
					dlImgae.execute("http://203.0.113.10:17777/appWeb/"
							+ ob.get("icon").toString());
				} else {
					data.img_poi.setImageBitmap(bitmap);
				}

			}
			// 1 预约 0 租地
			if (ob.get("rentState").toString().equals("1")) {
				data.txt_orderList_adapter_status.setText("预约");
			} else if (ob.get("rentState").toString().equals("0")) {
				data.txt_orderList_adapter_status.setText("租地");
			} else {
				data.txt_orderList_adapter_status.setText("无状态");
			}

			// 预约的订单支付状态
			// true 是已经支付完成
			// false 是因为未支付完成
			// 当是true时：判断是否有种子和化肥
			// 当是false时：判断是否有未支付的租地订单
			data.layout_order_status.setVisibility(View.GONE);
			data.img_bubble.setVisibility(View.GONE);
			data.btn_buy.setVisibility(View.GONE);
			data.btn_pay.setVisibility(View.GONE);
			data.btn_cancle.setVisibility(View.GONE);

			// isPay is compared as text, so any value other than "false" goes to the buy branch.
			if (ob.get("isPay").toString().equals("false")) {
				try {
					// rentOrder must hold JSON object text; if parsing fails the exception is
					// swallowed and all controls stay hidden.
					JSONObject json = new JSONObject(ob.get("rentOrder")
							.toString());
					if (json != null) {

						// Any orderState except "3" shows pay, cancel and the bubble; "3" keeps
						// them hidden and replaces the status label.
						if (!json.get("orderState").toString().equals("3")) {
							data.layout_order_status.setVisibility(View.VISIBLE);

							data.btn_pay.setVisibility(View.VISIBLE);
							data.btn_cancle.setVisibility(View.VISIBLE);
							data.img_bubble.setVisibility(View.VISIBLE);
						} else {
							data.layout_order_status.setVisibility(View.GONE);
							data.txt_orderList_adapter_status.setText("失效");
						}

					}

				} catch (JSONException e) {

				}

			} else { // 可能都有购买，或者有。或者都没有

				// Buy shows when either flag is "0"; for example, buySeed "1" with buyFertilizer
				// "0" shows it, and the click then opens fertilizer purchase.
				if (ob.get("buySeed").toString().equals("0")
						|| ob.get("buyFertilizer").toString().equals("0")) {
					// 显示购买标志
					data.layout_order_status.setVisibility(View.VISIBLE);
					data.btn_buy.setVisibility(View.VISIBLE);
					data.img_bubble.setVisibility(View.VISIBLE);

				}

			}

			data.adapter_order_list_content
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							Intent intent = new Intent(context,
									MyTenancyDetailActivity.class);
							intent.putExtra("landName", ob.get("landName")
									.toString());
							intent.putExtra("landId", ob.get("landId")
									.toString());
							intent.putExtra("id", ob.get("id").toString());
							intent.putExtra("num", ob.get("num").toString());
							intent.putExtra("yearNum", ob.get("yearNum")
									.toString());
							intent.putExtra("price", ob.get("price").toString());
							intent.putExtra("landPrice", ob.get("landPrice")
									.toString());
							intent.putExtra("landLocation",
									ob.get("landLocation").toString());
							intent.putExtra("advice", ob.get("advice")
									.toString());
							intent.putExtra("isPay", ob.get("isPay").toString());
							intent.putExtra("seedIds", ob.get("seedIds")
									.toString());
							intent.putExtra("fertIds", ob.get("fertIds")
									.toString());
							context.startActivity(intent);

						}
					});

			data.btn_buy.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Seed purchase (type 3) wins whenever buySeed is "0"; fertilizer (type 4)
					// opens only when buySeed is "1" and buyFertilizer is "0", and any other pair
					// makes the click do nothing.
					if (ob.get("buySeed").toString().equals("0")) { // 购买种子
						Intent intent = new Intent(context,
								TenancyActivity.class);
						intent.putExtra("type", 3);
						intent.putExtra("advice", ob.get("advice").toString());
						intent.putExtra("seedIds", ob.get("seedIds").toString());
						intent.putExtra("fertIds", ob.get("fertIds")
								.toString());
						intent.putExtra("rentId", ob.get("id").toString());
						context.startActivity(intent);

					} else if (ob.get("buySeed").toString().equals("1")
							&& ob.get("buyFertilizer").toString().equals("0")) {
						// 购买化肥
						Intent intent = new Intent(context,
								TenancyActivity.class);
						intent.putExtra("type", 4);
						intent.putExtra("advice", ob.get("advice").toString());
						intent.putExtra("seedIds", ob.get("seedIds").toString());
						intent.putExtra("fertIds", ob.get("fertIds")
								.toString());
						intent.putExtra("rentId", ob.get("id").toString());
						context.startActivity(intent);

					}
				}
			});

			// 取消订单
			data.btn_cancle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// On confirm, rentOrder is parsed again to get orderId, the cancel is sent
					// with the row's landId, and the controls are hidden and the row relabelled
					// without waiting for the reply; the map itself is not changed here.
					new AlertDialog.Builder(context).setMessage("是否确认取消订单?")
							.setPositiveButton("是", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										JSONObject json = new JSONObject(ob.get(
												"rentOrder").toString());
										cancleOrder(
												json.get("orderId").toString(),
												ob.get("landId").toString());
										data.layout_order_status
												.setVisibility(View.GONE);
										data.txt_orderList_adapter_status
												.setText("失效");
										data.img_bubble
												.setVisibility(View.GONE);

									} catch (JSONException e) {

									}

								}
							}).setNegativeButton("否", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();

				}
			});

			// 支付订单
			data.btn_pay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Sends the rentOrder JSON text, a fixed subject and body, type 1 and payType
					// 2; finish then closes the host activity right after the payment screen is
					// started.
					Intent intent = new Intent(context, FarmPayActivity.class);
					intent.putExtra("rentOrder", ob.get("rentOrder")
							.toString());
					intent.putExtra("subject", "厨男农场订单");
					intent.putExtra("body", "厨男农场订单");
					intent.putExtra("type", 1);
					intent.putExtra("payType", 2);
					context.startActivity(intent);
					context.finish();

				}
			});

		}

		return view;
	}

	/**
	 * Runs the GET on a new thread to keep network work off the UI thread; whatever string
	 * HttpUtil returns is put under jsonMsg and sent with what set to FARMERCANCLEORDER.
	 */
	private void cancleOrder(final String orderId, final String landId) {

		new Thread() {
			@Override
			public void run() {

				// Both ids are concatenated into the query string exactly as given.
				String mRrl = "http://203.0.113.10:17777/appWeb/cancelOrder.do?orderId="
						+ orderId + "&landId=" + landId;
				String jsonStr = HttpUtil.httpUtilGet(mRrl);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.FARMERCANCLEORDER;
				hd.sendMessage(message);
			};
		}.start();

	}

	/**
	 * Row view references, made new on each getView call; the listeners capture this instance to
	 * reach the same views later.
	 */
	private class Datalist {

		public TextView txt_orderList_adapter_poiName;
		public TextView txt_orderList_adapter_price;
		public TextView txt_orderList_adapter_orderTime;
		public TextView txt_orderList_adapter_status;
		public TextView txt_delivery_tip;
		public LinearLayout layout_order_status;
		public TextView btn_buy;
		public TextView btn_pay;
		public ImageView img_poi;
		public ImageView img_bubble;
		public TextView btn_cancle;
		public LinearLayout adapter_order_list_content;

	}

}
