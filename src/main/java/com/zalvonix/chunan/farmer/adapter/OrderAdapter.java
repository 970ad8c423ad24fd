/*
 * Binds order records (string-keyed maps) to list rows showing the order id, time, price, a type
 * label and a seed/fertilizer summary. Pay and cancel controls appear only for orders that are
 * both unpaid and pending. Tapping a row opens OrderDetailActivity with the order's fields plus
 * the adapter's landId as extras. The pay button opens FarmPayActivity and finishes the hosting
 * activity. Cancelling asks for confirmation, then sends the request on a background thread whose
 * reply reaches the supplied Handler as MsgWhat.FARMERCANCLEORDER; the row and its map are updated
 * at once without waiting for that reply.
 */
package com.zalvonix.chunan.farmer.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.zalvonix.chunan.farmer.activity.FarmPayActivity;
import com.zalvonix.chunan.farmer.activity.OrderDetailActivity;
import com.zalvonix.chunan.util.ToolsUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("ShowToast")
public class OrderAdapter extends BaseAdapter {

	/**
	 * Each map must hold orderId, orderTime, orderPrice, orderType, payState, orderState, seed,
	 * fertilizer, land, landName, farmerPrice, farmerNum and quarter. A missing key makes toString
	 * throw, either while binding or when the row is clicked.
	 */
	private List<HashMap<String, Object>> itemList;
	private Activity context;
	/**
	 * One land id is shared by every row. It is sent with each cancel request and passed to the
	 * detail screen whichever order was tapped.
	 */
	private String landId;
	/**
	 * Receives one message for each cancelOrder call.
	 */
	private Handler hd;
	
	/**
	 * 构造方法
	 */
	public OrderAdapter(Activity context, List<HashMap<String, Object>> itemList, Handler hd, String landId) {
		this.context = context;
		this.itemList = itemList;
		this.hd = hd;
		this.landId = landId;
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
		
		// A new row is inflated on every call and convertView is ignored, so each row's visibility
		// is set from its map alone.
		final Datalist data = new Datalist();
		View view = LayoutInflater.from(context).inflate( R.layout.my_tenancy_list_item, null);
		// 订单列表主标签控件
		data.adapter_order_list_content = (LinearLayout) view.findViewById(R.id.order_list_content);
		// 订单下单时间控件
		data.txt_orderList_adapter_orderTime = (TextView) view.findViewById(R.id.txt_orderList_adapter_orderTime);
		// 订单状态控件
		data.txt_orderList_adapter_status = (TextView) view.findViewById(R.id.txt_orderList_adapter_status);
		// 商家名称控件
		data.txt_orderList_adapter_poiName = (TextView) view.findViewById(R.id.txt_orderList_adapter_poiName);
		// 订单总价控件
		data.txt_orderList_adapter_price = (TextView) view.findViewById(R.id.txt_orderList_adapter_price);
		// 配送提示信息标签控件
		data.txt_delivery_tip = (TextView) view.findViewById(R.id.txt_delivery_tip);
		// 订单状控件
		data.layout_order_status = (LinearLayout) view.findViewById(R.id.layout_order_status);
		// 再来一单控件
		data.btn_buy = (TextView) view.findViewById(R.id.btn_buy);
		// 订单付款控件
		data.btn_pay = (TextView) view.findViewById(R.id.btn_pay);
		// 商家图片控件
		data.img_poi = (ImageView) view.findViewById(R.id.img_poi);
		// 订单状态图片控件
		data.img_bubble = (ImageView) view.findViewById(R.id.img_bubble);
		// 订单取消控件
		data.btn_cancle = (TextView) view.findViewById(R.id.btn_cancle);
		// 隐藏商家图片
		data.img_poi.setVisibility(8);
		// 动态加载订单信息内容
		final HashMap<String, Object> ob = (HashMap<String, Object>) getItem(position);
		// 订单ID
		data.txt_orderList_adapter_poiName.setText(ob.get("orderId").toString());
		// 下单时间
		data.txt_orderList_adapter_orderTime.setText("下单时间:" + ob.get("orderTime").toString());
		// 订单金额
		data.txt_orderList_adapter_price.setText("￥" + ob.get("orderPrice").toString());
		// 订单类型
		if(ob.get("orderType").toString().equals("1")){
			// Codes "1" to "5" each map to a label. Any other orderType leaves the status text at
			// its layout default.
			data.txt_orderList_adapter_status.setText("土地订单");
		}else if(ob.get("orderType").toString().equals("2")){
			data.txt_orderList_adapter_status.setText("种子订单");
		}else if(ob.get("orderType").toString().equals("3")){
			data.txt_orderList_adapter_status.setText("肥料订单 ");
		}else if(ob.get("orderType").toString().equals("4")){
			data.txt_orderList_adapter_status.setText("种子肥料订单");
		}else if(ob.get("orderType").toString().equals("5")){
			data.txt_orderList_adapter_status.setText("新农人订单");
		}
		
		//订单取消,订单支付按钮
		data.layout_order_status.setVisibility(View.GONE);
		// All action controls start hidden so that only the branch below can reveal them; nothing
		// in this adapter ever shows the reorder button.
		data.img_bubble.setVisibility(View.GONE);
		data.btn_buy.setVisibility(View.GONE);
		data.btn_pay.setVisibility(View.GONE);
		data.btn_cancle.setVisibility(View.GONE);
		// 待支付的订单可取消,可支付
		if(ob.get("payState").toString().equals("1") && ob.get("orderState").toString().equals("1") ){
			// Both values must be "1". For example, payState "2" with orderState "1" keeps pay and
			// cancel hidden.
			data.layout_order_status.setVisibility(View.VISIBLE);
			data.btn_pay.setVisibility(View.VISIBLE);
			data.btn_cancle.setVisibility(View.VISIBLE);
			data.img_bubble.setVisibility(View.VISIBLE);
		}
		// 订单为失效状态
		if(ob.get("orderState").toString().equals("3")){
			// Checked after the type label, so an orderState of "3" replaces the label whatever
			// orderType is.
			data.txt_orderList_adapter_status.setText("失效订单");
		}

		// 点击商品列表选项,进入当前订单商品详情
		data.adapter_order_list_content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Each extra is read from the map at click time. Later changes to the map,
					// such as orderState "3" after a cancel, therefore reach the detail screen.
					Intent intent = new Intent(context,  OrderDetailActivity.class);
					//传种子参数
					intent.putExtra("seed", ob.get("seed").toString());
					//传肥料参数
					intent.putExtra("fertilizer", ob.get("fertilizer").toString());
					//传地参数
					intent.putExtra("land", ob.get("land").toString());
					//传订单类型参数
					intent.putExtra("orderType", ob.get("orderType").toString());
					//传订单支付状态参数
					intent.putExtra("payState", ob.get("payState").toString());
					//传订单ID参数
					intent.putExtra("orderId", ob.get("orderId").toString());
					//传下单时间参数
					intent.putExtra("orderTime", ob.get("orderTime").toString());
					//传订单总价参数
					intent.putExtra("orderPrice", ob.get("orderPrice").toString());
					//传名称参数
					intent.putExtra("landName", ob.get("landName").toString());
					
					intent.putExtra("orderState", ob.get("orderState").toString());
					//传地单价参数
					intent.putExtra("farmerPrice", ob.get("farmerPrice").toString());
					//传新农人人数参数
					intent.putExtra("farmerNum", ob.get("farmerNum").toString());
					//传新农人季度参数
					intent.putExtra("quarter", ob.get("quarter").toString());
					//传地ID参数
					intent.putExtra("landId", landId);
					context.startActivity(intent);
				}
			
		});

		// 取消订单
		data.btn_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(context)
				.setMessage("是否确认取消订单?")
				.setPositiveButton("是",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							
							    // The request runs in the background while the row and map change
							    // immediately. Because orderState becomes "3", any later redraw
							    // binds this row as expired, with pay and cancel hidden.
							    cancleOrder(ob.get("orderId").toString(), landId);
								
								data.layout_order_status.setVisibility(View.GONE);
								ob.put("orderState", "3");
								data.txt_orderList_adapter_status.setText("失效");
								data.img_bubble.setVisibility(View.GONE);
	
						}
				})
				.setNegativeButton("否",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int which) {
								dialog.dismiss();
							}
				}).create().show();
				
			}
		});

		// 订单付款
		data.btn_pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// payType and type are put as int extras, unlike the string extras elsewhere, so
				// the receiver must read them as ints.
				Intent intent = new Intent(context,  FarmPayActivity.class);
				//传订单号
				intent.putExtra("orderId", ob.get("orderId").toString());
				//传订单价格
				intent.putExtra("orderPrice", ob.get("orderPrice").toString());
				//产品名称
				intent.putExtra("subject", "厨男农场订单");
				//产品描述
				intent.putExtra("body", "厨男农场订单");
				//在线支付类型
				intent.putExtra("payType", 2);
				//订单类型
				intent.putExtra("type", 2);
				context.startActivity(intent);
				// Finishing here removes this list from the back stack, so leaving the pay screen
				// does not return to it.
				context.finish();
			}
		});
		
		// 订单详情列表内容
		try {
			// Each stays null when its field is the empty string, and that choice picks the
			// summary branch below.
			HashMap<String, Object> seed = null;
			HashMap<String, Object> fertilizer = null;
			//JSONArray => HashMap<String, Object>
			if(ob.get("seed").toString()!= null && !ob.get("seed").toString().equals("")){
				// The field holds JSON array text, and only its first element is summarised. For
				// example, [{"seedName":"A","count":"2","unit":"kg"}] gives "A/2kg 等". An empty
				// array "[]" makes getJSONObject(0) throw JSONException.
				JSONArray seed1 = new JSONArray(ob.get("seed").toString());
				seed=  ToolsUtil.jsonToMap(seed1.getJSONObject(0));
			}
			if(ob.get("fertilizer").toString()!= null && !ob.get("fertilizer").toString().equals("")){
				JSONArray fertilizer1 = new JSONArray(ob.get("fertilizer").toString());
				fertilizer = ToolsUtil.jsonToMap(fertilizer1.getJSONObject(0));
			}
			
			
			//种子,肥料都有
			if(seed != null && fertilizer != null){
				//订单提示信息
				data.txt_delivery_tip.setText(seed.get("seedName").toString() + "/" + seed.get("count").toString() 
						+ seed.get("unit").toString() + " 等     " + 
						fertilizer.get("fertName").toString() + "/" + fertilizer.get("count").toString() 
						+ fertilizer.get("unit").toString() + " 等");
			}else{
				//仅仅种子有
				if(seed != null && fertilizer == null){
					data.txt_delivery_tip.setText(seed.get("seedName").toString() + "/" + seed.get("count").toString() 
							+ seed.get("unit").toString() + " 等");
				//仅仅肥料有
				}else if(seed == null && fertilizer != null){
					data.txt_delivery_tip.setText(fertilizer.get("fertName").toString() + "/" + fertilizer.get("count").toString() 
							+ fertilizer.get("unit").toString() + " 等");
				}else{
					//种子,肥料都没有
					if(ob.get("orderType").toString().equals("5")){  //新农人订单
						// For example, farmerNum 3 and quarter 2 give "新农人/3/人2个季度"; other
						// orderType values show the land-order label.
						data.txt_delivery_tip.setText("新农人/" + ob.get("farmerNum").toString()
								+ "/人" + ob.get("quarter").toString()+"个季度");
					}else{
						data.txt_delivery_tip.setText("土地订单");
					}
				}
			}
		} catch (JSONException e) {
			// A parse failure is only logged. The row is still returned, with the tip text at
			// whatever it held before the exception.
			e.printStackTrace();
		}

		return view;
	}
	
	/**取消订单
	 */ 
	private void cancleOrder(final String orderId , final String landId){
	   //通知服务器取消订单
	   Thread t = new Thread(){
		@Override
		public void run() {
			String jsonStr = "";
			//URL路径
		    String urlPath ="http://203.0.113.10:17777/sioChuNanWeb/cancelOrder.do?orderId="+orderId+"&landId="+landId;
			// Blocks the worker thread for the GET, then forwards the response text under jsonMsg
			// for the handler to parse.
			jsonStr = HttpUtil.httpUtilGet(urlPath);
			Bundle b = new Bundle();
			//传递数据:
			b.putString("jsonMsg", jsonStr);
			Message message = new Message();
			message.setData(b);
			message.what = MsgWhat.FARMERCANCLEORDER;
			// The reply is handled on the Handler's thread; the row has already been updated
			// whatever the reply says.
			hd.sendMessage(message);
		}
		 
	   };
	   // The thread is not tracked, so confirming twice starts two separate cancel requests.
	   t.start();
	}

	//动态数据
	private class Datalist {
		// 获取订单下单时间
		public TextView txt_orderList_adapter_orderTime;
		// 获取商家名称
		public TextView txt_orderList_adapter_poiName;
		// 订单状态
		public TextView txt_orderList_adapter_status;
		// 再来一单
		public TextView btn_buy;
		// 商家图片
		public ImageView img_poi;
		// 订单总价
		public TextView txt_orderList_adapter_price;
		// 订单状态标签控件
		public LinearLayout layout_order_status;
		// 支付
		public TextView btn_pay;
		// 配送提示信息
		public TextView txt_delivery_tip;
		// 订单主标签控件
		public LinearLayout adapter_order_list_content;
		// 支付状态
		public ImageView img_bubble;
		// 订单取消
		public TextView btn_cancle;
	}


}
