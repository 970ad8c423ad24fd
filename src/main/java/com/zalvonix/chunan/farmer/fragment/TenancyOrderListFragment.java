/*
 * Lists the orders of one rental. onCreateView binds the ListView, and selectRantInfoById then
 * fetches checkRentById.do on a background thread and posts the JSON to the handler hd. For
 * FARMERSELECTTRANTINFOBYID, the handler copies the plot fields from landInfo into the landData
 * map passed by the constructor, builds one map per order into itemList, and gives the list, hd
 * itself and the land id to an OrderAdapter. Because landData is changed in place, the caller's
 * map also receives the fetched plot fields. For FARMERCANCLEORDER, the handler checks the
 * response and shows a toast only on failure.
 */
package com.zalvonix.chunan.farmer.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.farmer.adapter.OrderAdapter;
import com.zalvonix.chunan.util.ToolsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class TenancyOrderListFragment extends Fragment {
	Activity activity;
	private MyApplication myApp;
	ListView order_list;
	String id = "";
	OrderAdapter adapter;
	/**
	 * Starts as an empty list and is replaced by a new list each time a rental response is parsed.
	 */
	private List<HashMap<String, Object>> itemList;// 所有数据的集合

	/**
	 * @param activity
	 *            上下文
	 * @param myApp
	 *            基础应用程序
	 * @param id
	 *            要查询的租地Id
	 * @param landData
	 *            租地信息的数据集
	 */
	public TenancyOrderListFragment(Activity activity,
			MyApplication myApp, String id,
			HashMap<String, Object> landData) {
		itemList = new ArrayList<HashMap<String, Object>>();
		this.activity = activity;
		this.myApp = myApp;
		this.id = id;
		// The map is kept by reference and must not be null, because the handler puts the parsed
		// plot fields into it.
		this.landData = landData;
	}

	/**
	 * Holds the plot fields parsed from landInfo; orders of type 1 embed it as a JSON string, and
	 * every order copies its landName.
	 */
	private HashMap<String, Object> landData;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_order_list,
				container, false);
		order_list = (ListView) rootView.findViewById(R.id.order_list);
		// Started only after order_list is bound, because the handler sets that list's adapter.
		selectRantInfoById(id);
		return rootView;
	}

	private void selectRantInfoById(final String rentId) {
		// The blocking HTTP call runs on a worker thread, and its result reaches the handler
		// through hd.
		new Thread() {
			public void run() {

				StringBuilder sb = new StringBuilder();
				sb.append("http://");
				sb.append("203.0.113.10:17777/sioChuNanWeb/");
				sb.append("checkRentById.do?rentId=");
				sb.append(rentId);
				String jsonStr = HttpUtil.httpUtilGet(sb.toString());

				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.FARMERSELECTTRANTINFOBYID;
				hd.sendMessage(message);
			}
		}.start();
	}

	/*
	 * 处理线程返回的数据
	 */
	@SuppressLint("HandlerLeak")
	private Handler hd = new Handler() {
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			// The message data is read before the switch, because both cases parse the same
			// jsonMsg string.
			String jsonStr = msg.getData().getString("jsonMsg");
			switch (msg.what) {
			case MsgWhat.FARMERSELECTTRANTINFOBYID:
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					itemList = new ArrayList<HashMap<String, Object>>();
					boolean b = Boolean.parseBoolean(jsonObject.get("success")
							.toString());
					if (b) {
						// landInfo must be an object that holds every key read below; a missing
						// key throws JSONException, which the catch reports as a generic error.
						JSONObject landInfo = jsonObject
								.getJSONObject("landInfo");// 获取租地信息
						landData.put("landName", landInfo.get("landName")
								.toString());//租地名称
						landData.put("landId",
								landInfo.get("landId").toString());//租地Id
						landData.put("price", landInfo.get("price").toString());//租地价格
						landData.put("unit", landInfo.get("unit").toString());//租地的计量单位
						landData.put("count", landInfo.get("count").toString());//租地数量
						landData.put("alreadyRent", landInfo.get("alreadyRent")
								.toString());//是否已被租用
						landData.put("landLocation", landInfo.get("landLocation")
								.toString());//租地地址
						landData.put("state",
								landInfo.get("state").toString());
						landData.put("county", landInfo.get("county").toString());
						landData.put("city", landInfo.get("city").toString());
						landData.put("landLatitude", landInfo.get("landLatitude")
								.toString());//租地的纬度
						landData.put("landLongitude",
								landInfo.get("landLongitude").toString());//租地的经度
						landData.put("description",
								landInfo.get("description").toString());//租地的描述
						landData.put("advice", landInfo.get("advice").toString());//租地的种植建议
						JSONArray orderlist = jsonObject
								.getJSONArray("order");
						for (int i = 0; i < orderlist.length(); i++) {
							JSONObject info = orderlist.getJSONObject(i);
							HashMap<String, Object> orderInfo = new HashMap<String, Object>();
							orderInfo.put("orderTradeNo",
									info.get("orderTradeNo").toString());// 订单交易号
							orderInfo.put("orderTime", info.get("orderTime")
									.toString());//订单创建时间
							orderInfo.put("orderPrice", info.get("orderPrice")
									.toString());//订单价格
							orderInfo.put("orderState", info.get("orderState")
									.toString());//订单状态
							orderInfo.put("payState", info.get("payState")
									.toString());//支付状态
							orderInfo.put("orderId", info.get("orderId")
									.toString());//订单Id
							orderInfo.put("fkUserId", info.get("fkUserId")
									.toString());//用户Id
							orderInfo.put("orderType",
									info.get("orderType").toString());//订单类型
							orderInfo.put("payTime", info.get("payTime")
									.toString());//支付时间
							orderInfo.put("payType", info.get("payType")
									.toString());//支付方式
							orderInfo.put("rentPrice", info.get("rentPrice")
									.toString());//当前租地的租地价格
							orderInfo.put("farmerNum", info.get("farmerNum")
									.toString());//订单包含的农人数量
							orderInfo.put("farmerPrice",
									info.get("farmerPrice").toString());//订单包含的农人费用
							orderInfo.put("quarter", info.get("quarter")
									.toString());//季度
							// A JSON null prints as "null". A null seed and an empty array both
							// store "", and a non-empty array stores its JSON text, for example
							// [{"id":1}].
							if (!info.get("seed").toString().equals("null")) {
								JSONArray seedList = info.getJSONArray("seed");
								if (seedList.length() > 0) {
									orderInfo.put("seed", seedList.toString());//包含的种子
								} else {
									orderInfo.put("seed", "");
								}
							} else {
								orderInfo.put("seed", "");
							}
							// Same rule as seed: a null or empty fertilizer list becomes "", and
							// anything else keeps its JSON array text.
							if (!info.get("fertilizer").toString()
									.equals("null")) {
								JSONArray fertilizerList = info
										.getJSONArray("fertilizer");
								if (fertilizerList.length() > 0) {
									orderInfo.put("fertilizer",
											fertilizerList.toString());//包含的化肥
								} else {
									orderInfo.put("fertilizer", "");
								}
							} else {
								orderInfo.put("fertilizer", "");
							}
							// orderType is compared as the string "1", so only those orders carry
							// the plot snapshot that ToolsUtil.MapTojson produces; all other
							// orders get "".
							if(orderInfo.get("orderType").toString().equals("1")){
								orderInfo.put("land",	ToolsUtil.MapTojson(landData));//订单类型为1时将租地信息保存为Json字符串
							}else{
								orderInfo.put("land","");
							}
							// This reads the landName that was put into landData above, so every
							// order row can show the plot name.
							orderInfo.put("landName",landData.get("landName").toString());
							itemList.add(orderInfo);
						}
						if (itemList.size() != 0) {
							// The adapter receives hd, so it can post messages to this handler,
							// together with the plot's landId.
							adapter = new OrderAdapter(activity, itemList, hd,landData.get("landId").toString());
							order_list.setAdapter(adapter);

						} else {
							// With no orders, only a toast is shown, and the ListView keeps
							// whatever adapter it had before.
							myApp.showLongToast("暂无数据");

						}

					} else {
						myApp.showLongToast("错误");
					}
				} catch (Exception e) {
					myApp.showLongToast(getResources().getString(
							R.string.error_msg));
				}
				break;
			// A successful cancel causes no change in this handler; only failure or a parse error
			// shows a toast.
			case MsgWhat.FARMERCANCLEORDER:
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					boolean b = Boolean.parseBoolean(jsonObject.get("success")
							.toString());
					if (b) {

					} else {
						myApp.showLongToast("取消失败");
					}
				} catch (Exception e) {
					// Any failure to parse the cancel response shows the shared error string.
					myApp.showLongToast(getResources().getString(
							R.string.error_msg));
				}
				break;
			}
		}
	};
}
