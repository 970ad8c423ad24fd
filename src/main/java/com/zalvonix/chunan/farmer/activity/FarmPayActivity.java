/*
 * Shows an order's number and price, loads the user's payment methods and balance from the server,
 * lets the user pick one method and submits the payment. onCreate reads the order from the Intent
 * and starts selectPaymentList on a background thread. Its reply reaches the handler hd, which
 * builds itemList, preselects a method, wires the adapter and checkbox, and only then attaches the
 * confirm button's listener. onClick finds the selected entry and calls payOrder. That reply
 * returns through hd, which either finishes a balance payment or hands the chosen entry's keys to
 * AlipayPay or WeixinPay. itemList and listId are shared across all these steps.
 */
package com.zalvonix.chunan.farmer.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.farmer.adapter.PaymentItemAdapter;
import com.zalvonix.chunan.pay.AlipayPay;
import com.zalvonix.chunan.pay.WeixinPay;
import com.zalvonix.chunan.util.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "ShowToast" })
public class FarmPayActivity extends Activity implements View.OnClickListener {
	// onCreate sets this to the running instance, so other code can reach it statically; it keeps
	// pointing at the most recently created instance.
	public static FarmPayActivity farmerActivity;
	private MyApplication myApp;
	private Intent intent;
	//基础布局控件
	private ImageView back;//返回
	private Button btn_pay_confirm;//确认支付
	private TextView txt_poi_name;//订单单号
	private TextView txt_total_price;//订单价格
	private TextView txt_credit;//用户积分
	private CheckBox ckb_use_credit;//是否使用积分支付
	// Each map holds id, name, payName, payAccount, payPartner, rsaPublic, privateKey, notifyUrl
	// and states. Selection is tested by comparing states with the string "true".
	private ArrayList<HashMap<String, Object>> itemList;//支付方式
	private NoScrollListView list_pay_type;//支付方式显示
	private PaymentItemAdapter adapter;//支付方式适配器
	//其他参数
	private Double orderPrice = 0.0;
	private Double userMoney  = 0.0;
	private String orderId = "";
	private String paymentTypeId = "";
	private String paymentType = "";
	// Index of the entry onClick picked, so the payOrder reply can read that entry's keys and
	// notify URL.
	int listId = 0;
	// Sent as the order type and used to pick notify URLs: 4 adds userId to the Alipay URL, and
	// values 1 to 4 choose the WeChat notify page.
	private int payType = 0;
	// Sent as the type query parameter when listing methods. 0 turns on the balance checkbox
	// logic; any other value locks the checkbox off and preselects the first method.
	private int searchType = 0;
	private String subject;
	private String body;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		farmerActivity = this;
		setContentView(R.layout.activity_farm_pay);
		
		intent = getIntent();
		myApp = MyApplication.getInstance();
		payType = intent.getIntExtra("payType", 0);//订单类型
		searchType = intent.getIntExtra("searchType", 0);//查询支付方式的类型，默认0
		
		// A missing or empty extra falls back to the default text; subject and body are passed
		// only to AlipayPay.
		if(intent.getStringExtra("subject")!= null&&!"".equals(intent.getStringExtra("subject"))){
			subject = intent.getStringExtra("subject");
		}else{
			subject = "厨男订单";
		}
		if(intent.getStringExtra("body")!= null&&!"".equals(intent.getStringExtra("body"))){
			body = intent.getStringExtra("body");
		}else{
			body = "厨男订单";
		}
		//基础布局控件对象
		back = (ImageView) findViewById(R.id.back);
		btn_pay_confirm = (Button) findViewById(R.id.btn_pay_confirm);
		txt_poi_name = (TextView) findViewById(R.id.txt_poi_name);
		txt_total_price = (TextView) findViewById(R.id.txt_total_price);
		txt_credit = (TextView) findViewById(R.id.txt_credit);
		ckb_use_credit = (CheckBox) findViewById(R.id.ckb_use_credit);
		list_pay_type = (NoScrollListView) findViewById(R.id.list_pay_type);
		
		// Type 1 carries the order as JSON under rentOrder, while type 2 carries orderId and
		// orderPrice as separate string extras.
		if (intent.getIntExtra("type",0)==1) {
			try {
				JSONObject json = new JSONObject(getIntent().getStringExtra("rentOrder"));
				orderPrice = json.getDouble("orderPrice");
				orderId = json.getString("orderId");
				txt_poi_name.setText(json.getString("orderId"));
				txt_total_price.setText("￥"+orderPrice);
			} catch (JSONException e) {
				txt_poi_name.setText("");
				txt_total_price.setText("");
			}
		}else if (intent.getIntExtra("type",0)==2) {
			txt_poi_name.setText(intent.getStringExtra("orderId"));
			txt_total_price.setText("￥"+intent.getStringExtra("orderPrice"));
			// The extra must be a numeric string, otherwise parseDouble throws. For example,
			// "12.5" shows ￥12.5 and sets orderPrice to 12.5.
			orderPrice = Double.parseDouble(intent.getStringExtra("orderPrice"));
			orderId = intent.getStringExtra("orderId");
		}

		// Only back gets its listener here; btn_pay_confirm is wired in hd after the list loads,
		// so onClick never sees a null itemList.
		selectPaymentList(myApp.getPrePoint("userID"));
		back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back://返回
			finish();
			break;
		case R.id.btn_pay_confirm://确认支付
			// Takes the first entry whose states is "true". If none is selected, paymentTypeId
			// keeps its previous value, which starts empty and then blocks the request.
			for(int i = 0;i <itemList.size();i++){
				if(itemList.get(i).get("states").toString().equals("true")){
					paymentTypeId = itemList.get(i).get("id").toString();
					paymentType = itemList.get(i).get("name").toString();
					listId = i;
					break;
				}
			}
			// All four values must be set and the price must be nonzero before payOrder is called.
			if (!orderId.equals("")&&!paymentTypeId.equals("")&&orderPrice != 0&&!paymentType.equals("")) {
				payOrder(Integer.parseInt(paymentTypeId), paymentType,
						myApp.getPrePoint("userID"), orderId, orderPrice, payType);
			}
			break;
		}
	}
	/*
	 * 确认支付
	 * @param paymentTypeId支付方式 ；paymentType请求参数；userId用户id；orderId订单单号；orderPrice订单总价；type订单类型
	 */
	private void payOrder(final int paymentTypeId, final String paymentType,
			String userId, String orderId, double orderPrice, int type) {
		// The reply is read for payName and success, and for resultCode when success is false.
		JSONObject json = new JSONObject();
		try {
			json.put("userId", userId);
			json.put("orderId", orderId);
			json.put("orderPrice", orderPrice);
			json.put("payTypeId", paymentTypeId);
			json.put("name", paymentType);
			json.put("type", type);//订单类型
		} catch (JSONException e) {
			myApp.showLongToast("请求超时！");
		}
		System.out.println("---------------------------------------json="+json);
		// The POST runs on a new thread, off the main thread. Its reply string is posted to hd
		// under FARMERPAYORDER so that views are updated on the UI thread.
		new Thread() {
			public void run() {
				String url = "http://203.0.113.10:17777"
						+ "/sioChuNanWeb/submitPay.do";
				String jsonStr = HttpUtil.httpUtilPost(url, json);
				
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message m = new Message();
				m.setData(b);
				m.what = MsgWhat.FARMERPAYORDER;
				hd.sendMessage(m);
			};
		}.start();
	}
	//按各子项高度之和设置ListView高度
	public void setListViewHeight(ListView listView) {
		// Does nothing when the list has no adapter.
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			int len = listAdapter.getCount();
			for (int i = 0; i < len; i++) {
				// Each row is inflated and measured with unspecified specs, measure(0, 0), so it
				// reports its natural height.
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Divider heights are added between rows only. For example, three 100px rows with 2px
			// dividers give 300 + 2 * 2 = 304.
			params.height = totalHeight
					+ listView.getDividerHeight() * (listAdapter.getCount() - 1);
			listView.setLayoutParams(params);
		}
	}
	/*
	 * 查询支付方式
	 */
	private void selectPaymentList(final String userId) {
		// Sends a GET with userId and searchType as query parameters; the reply reaches hd as
		// FARMERSELECTPAYMENT.
		new Thread() {public void run() {
				String url = "http://203.0.113.10:17777"
						+ "/sioChuNanWeb/checkPayType.do?userId=" + userId
						+ "&type="+searchType+"";
				String jsonStr = HttpUtil.httpUtilGet(url);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message m = new Message();
				m.setData(b);
				m.what = MsgWhat.FARMERSELECTPAYMENT;
				hd.sendMessage(m);
			};
		}.start();
	}
	
	// Runs on the main thread and dispatches by msg.what. Both branches read the raw reply from
	// jsonMsg, and any parse error or missing key lands in the catch, which shows error_msg.
	private Handler hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String jsonStr = null;
			super.handleMessage(msg);
			jsonStr = msg.getData().getString("jsonMsg");
			switch (msg.what) {
			case MsgWhat.FARMERSELECTPAYMENT://查询支付方式
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					itemList = new ArrayList<HashMap<String, Object>>();
					// The reply must contain banlance even before success is checked, otherwise
					// the catch runs.
					userMoney = jsonObject.getDouble("banlance");
					txt_credit.setText("￥"+userMoney.toString());
					if (Boolean.parseBoolean(jsonObject.get("success").toString())) {
						JSONArray list = jsonObject.getJSONArray("payType");//支付方式返回的jsonarray
						int i = 0;
						for(i = 0;i < list.length();i++){
							JSONObject jsonrent = list.getJSONObject(i);
							HashMap<String, Object> items = new HashMap<String, Object>();
							// Every key read here must exist in each payType entry, because get
							// throws on a missing key.
							items.put("id", jsonrent.get("payId").toString());
							items.put("name", jsonrent.get("name").toString());//支付方式名称
							items.put("payName", jsonrent.get("payName").toString());//显示的支付方式
							items.put("payAccount", jsonrent.get("payAccount").toString());//支付账号/微信appid
							items.put("payPartner", jsonrent.get("payPartner").toString());//商户账号/微信商户号
							items.put("rsaPublic", jsonrent.get("rsaPublic").toString());//公钥
							items.put("privateKey", jsonrent.get("privateKey").toString());//私钥/微信商户API
							items.put("notifyUrl", jsonrent.get("notifyUrl").toString());//回调地址
							// Every entry starts unselected, and the branches below choose the
							// default.
							items.put("states", "false");//默认不选中
							itemList.add(items);
						}
						if(searchType == 0){
							// 判断余额够不够
							if (userMoney>=orderPrice) {
								ckb_use_credit.setChecked(true);
							}else {
								ckb_use_credit.setChecked(false);
							}
							// 默认选中余额支付
							for(i = 0;i <itemList.size();i++){
								if(itemList.get(i).get("name").toString().equals("banlancePay")){
									if(ckb_use_credit.isChecked()){//使用余额支付
										itemList.get(i).put("states", "true");//默认选中状态
										break;
									}else{//没使用余额支付
										if(i == 0){
											itemList.get(i).put("states", "true");//默认选中状态
											break;
										}else{
											itemList.get(i).put("states", "true");//默认选中状态
											break;
										}
									}
								}
							}
						}else{
							// The checkbox is locked unchecked and the first method is
							// preselected; an empty payType array makes get(0) throw into the
							// catch.
							ckb_use_credit.setChecked(false);
							ckb_use_credit.setClickable(false);
							itemList.get(0).put("states", "true");//默认选中状态
						}

						// The adapter is built only after states are set, so the first draw shows
						// the default selection.
						adapter = new PaymentItemAdapter(FarmPayActivity.this, itemList,ckb_use_credit);
						list_pay_type.setAdapter(adapter);
						// Must follow setAdapter, since the height is measured through the
						// adapter's rows.
						setListViewHeight(list_pay_type);
						ckb_use_credit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								// Checking selects only banlancePay. Unchecking clears every entry
								// and selects the first one whose id is not "1".
								if (isChecked) {
									// 只选中余额支付
									for(int i = 0;i <itemList.size();i++){
										if(itemList.get(i).get("name").toString().equals("banlancePay")){
											itemList.get(i).put("states", "true");//默认选中状态
										}else{
											itemList.get(i).put("states", "false");//默认未选中状态
										}
									}
								}else {
									for(int i = 0;i <itemList.size();i++){
										itemList.get(i).put("states", "false");//默认未选中状态
									}
									// 选中第一个id不为1的支付方式
									for(int i = 0;i <itemList.size();i++){
										if(!itemList.get(i).get("id").toString().equals("1")){
											itemList.get(i).put("states", "true");//默认选中状态
											break;
										}
									}
								}
								// states is changed inside the shared maps, so the list redraws
								// only after this notification.
								adapter.notifyDataSetChanged();
							}
						});
						// Confirm becomes clickable only here, once itemList exists.
						btn_pay_confirm.setOnClickListener(FarmPayActivity.this);
					} else {
						myApp.showLongToast("错误");
					}

				} catch (Exception e) {
					myApp.showLongToast(getResources().getString(
							R.string.error_msg));
				}
				break;
			case MsgWhat.FARMERPAYORDER://提交支付
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					// The reply's payName decides the branch, not the local selection.
					String paymentType = jsonObject.get("payName").toString();
						if (Boolean.parseBoolean(jsonObject.get("success")
								.toString())) {
							if (paymentType.equalsIgnoreCase("banlancePay")) {
								//余额支付
								Toast.makeText(getApplicationContext(), "付款成功！",10).show();
								finish();
								break;
							}else if (paymentType.equalsIgnoreCase("aliPay")) {
								//alipay支付宝
								HashMap<String, Object> map = itemList.get(listId);
								// For example, a base notifyUrl with payType 4 and user u1 gives
								// base?type=4&userId=u1.
								String url = map.get("notifyUrl").toString()+"?type="+payType;
								if(payType == 4){//充值
									url += "&userId="+myApp.getPrePoint("userID");
								}
								new AlipayPay(FarmPayActivity.this,orderPrice,//总价
										map.get("privateKey").toString(),//私钥
										map.get("payAccount").toString(),//支付账号
										map.get("payPartner").toString(),//商户账号
										orderId, subject, body,url);
							}else if (paymentType.equalsIgnoreCase("wxPay")) {
								 //微信支付
								HashMap<String, Object> map = itemList.get(listId);
								// Saves the app id through putPrePoint under wxPayAppId.
								myApp.putPrePoint("wxPayAppId", map.get("payAccount").toString());
								//订单总价（分）
								int total_fee = (int) Math.round(orderPrice*100);
								String url = map.get("notifyUrl").toString();
								String pay_type = null;
								// body:商品描述,out_trade_no=orderId:商品订单号
								if(payType == 1){
									url += "proNotifyUrl.jsp";//回调地址
									pay_type = "ChuNan proOrder";
								}else if(payType == 2){
									url += "farmerNotifyUrl.jsp";//回调地址
									pay_type = "ChuNan farmerOrder";
								}else if(payType == 3){//摇一摇
									url += "shakeNotifyUrl.jsp";//回调地址
									pay_type = "ChuNan shakeOrder";
								}else if(payType == 4){//充值
									url += "topupNotifyUrl.jsp";//回调地址
									pay_type = "ChuNan topUpOrder";
								}
								new WeixinPay(FarmPayActivity.this,
										map.get("payAccount").toString(),//appid
										map.get("payPartner").toString(),//商户号
										map.get("privateKey").toString(),//API秘钥
										pay_type,orderId,total_fee+"",url);
							}
						}else{
							// resultCode must parse as an int; codes other than those compared
							// below show no toast.
							int errorCode = Integer.parseInt(jsonObject.get("resultCode").toString());
							if(errorCode == 1000){
								myApp.showLongToast("其他错误");
							}else if (errorCode == 1001) {
								myApp.showLongToast("余额不足");
							} else if (errorCode == 1002) {
								myApp.showLongToast("订单价格不符");
							}else if (errorCode == 1002) {
								myApp.showLongToast("订单已支付");
							}
						}
				} catch (Exception e) {
					myApp.showLongToast(getResources().getString(
							R.string.error_msg));
				}
				break;
			}
		}
	};
}
