/*
 * Shows one farm order, built entirely from the string extras of the launching Intent. Header
 * fields come straight from the extras, and the order type label comes from the codes "1" to "5".
 * Item rows are collected into resultList from the land JSON object, the farmer-count extras, and
 * the seed and fertilizer JSON arrays. Each row is tagged with a resultType from 1 to 4 and then
 * inflated into ll_order_layout. Pay forwards the order to FarmPayActivity. Cancel asks for
 * confirmation and then runs a background GET whose JSON reply comes back through the handler hd
 * on the main thread, where the button bar is hidden on success.
 */
package com.zalvonix.chunan.farmer.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.util.ToolsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends Activity implements View.OnClickListener {

	ImageView tel,back;
	TextView tv_order_id,tv_order_type,tv_order_time;
	TextView land_name,btn_pay,btn_cancle;
	TextView title_land_name,tv_order_total_value;
    LinearLayout ll_bt,ll_order_layout; 
    
    /**
     * Rows in display order: land first, then the farmer row, then each seed and each fertilizer.
     * The "resultType" entry in each map picks which keys the row switch below reads.
     */
    private List<HashMap<String, Object>> resultList;
	
	private MyApplication myApp;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
         //去掉Activity上面的标题栏  
         requestWindowFeature(Window.FEATURE_NO_TITLE);  
     	this.setContentView(R.layout.activity_order_detail);
     	myApp=MyApplication.getInstance();
         back = (ImageView) findViewById(R.id.back);
         tel = (ImageView) findViewById(R.id.tel);
         tv_order_id = (TextView) findViewById(R.id.tv_order_id);
         tv_order_type = (TextView) findViewById(R.id.tv_order_type);
         tv_order_time = (TextView) findViewById(R.id.tv_order_time);
         title_land_name = (TextView) findViewById(R.id.title_land_name);
         ll_order_layout = (LinearLayout) findViewById(R.id.ll_order_layout);
         land_name = (TextView) findViewById(R.id.land_name);
         ll_bt = (LinearLayout) findViewById(R.id.ll_bt);
         btn_pay = (TextView) findViewById(R.id.btn_pay);
         btn_cancle = (TextView) findViewById(R.id.btn_cancle);
         tv_order_total_value = (TextView) findViewById(R.id.tv_order_total_value);
         resultList = new ArrayList<HashMap<String,Object>>();
         back.setOnClickListener(this);
         tel.setOnClickListener(this);
         btn_pay.setOnClickListener(this);
         btn_cancle.setOnClickListener(this);
         
         tv_order_id.setText(getIntent().getStringExtra("orderId"));
         // orderType must be present, or the toString call throws; a code outside "1" to "5"
         // leaves the label as the layout defines it.
         if(getIntent().getStringExtra("orderType").toString().equals("1")){
      	   tv_order_type.setText("土地订单");
         }else if(getIntent().getStringExtra("orderType").toString().equals("2")){
      	   tv_order_type.setText("种子订单");
         }else if(getIntent().getStringExtra("orderType").toString().equals("3")){
      	   tv_order_type.setText("肥料订单");
         }else if(getIntent().getStringExtra("orderType").toString().equals("4")){
      	   tv_order_type.setText("种子肥料订单");
         }else if(getIntent().getStringExtra("orderType").toString().equals("5")){
      	   tv_order_type.setText("新农人订单");
         }
         
         tv_order_time.setText(getIntent().getStringExtra("orderTime"));
         tv_order_total_value.setText("￥"+getIntent().getStringExtra("orderPrice"));
         title_land_name.setText(getIntent().getStringExtra("landName"));
         // The pay and cancel buttons appear only when payState and orderState are both "1";
         // otherwise ll_bt keeps the visibility set in the layout.
         if(getIntent().getStringExtra("payState").toString().equals("1")){
         	if(getIntent().getStringExtra("orderState").toString().equals("1")){
         		ll_bt.setVisibility(View.VISIBLE);
         		btn_pay.setVisibility(View.VISIBLE);
                btn_cancle.setVisibility(View.VISIBLE);
         	}
         }
         try {
			// An empty land extra skips the land row; otherwise the object must hold price, num,
			// unit and yearNum, which are copied as strings.
			if(getIntent().getStringExtra("land").toString() != null && !getIntent().getStringExtra("land").toString().equals(""))
			 {
				JSONObject jsonLand = new JSONObject(getIntent().getStringExtra("land").toString());
				HashMap<String, Object> landData = ToolsUtil.jsonToMap(jsonLand);
				
				HashMap<String, Object> land = new HashMap<String, Object>();
				land.put("resultType", 1);
				land.put("price", landData.get("price").toString());
				land.put("num", landData.get("num").toString());
				land.put("unit", landData.get("unit").toString());
				land.put("yearNum", landData.get("yearNum").toString());
				resultList.add(land);
			 }
		       // Both extras must parse as integers, and the row is added only when neither is
		       // zero; for example farmerNum "2" with quarter "0" adds no farmer row.
		       if(Integer.parseInt(getIntent().getStringExtra("farmerNum").toString()) != 0 &&
		    		   Integer.parseInt(getIntent().getStringExtra("quarter").toString()) != 0){
		    	   HashMap<String, Object> farmer = new HashMap<String, Object>();
		    		farmer.put("resultType", 2);
		    		farmer.put("farmerPrice", getIntent().getStringExtra("farmerPrice").toString());
		    		farmer.put("farmerNum", getIntent().getStringExtra("farmerNum").toString());
		    		farmer.put("quarter", getIntent().getStringExtra("quarter").toString());
		    		resultList.add(farmer);  
		       }
		       // Each array element becomes one row carrying all of its JSON fields; case 3 below
		       // needs seedName, price, count and unit among them.
		       if(getIntent().getStringExtra("seed").toString() != null && !getIntent().getStringExtra("seed").toString().equals("")){
		    	   JSONArray jsonSeed = new JSONArray(getIntent().getStringExtra("seed").toString());
		    	   for(int i = 0 ; i < jsonSeed.length() ; i++ ){
		    		   JSONObject buySeeds = jsonSeed.getJSONObject(i);
		    		   HashMap<String, Object> seedData = ToolsUtil.jsonToMap(buySeeds);
		    		   seedData.put("resultType", 3);
		    		   resultList.add(seedData);
		    	   }
		       }
		       // Same as seeds, except that case 4 reads fertName instead of seedName.
		       if(getIntent().getStringExtra("fertilizer").toString() != null && !getIntent().getStringExtra("fertilizer").toString().equals("")){
		    	   JSONArray jsonFertilizer = new JSONArray(getIntent().getStringExtra("fertilizer").toString());
		    	   for(int j = 0 ; j < jsonFertilizer.length() ; j++){
		    		   JSONObject buyFertilizers = jsonFertilizer.getJSONObject(j);
		    		   HashMap<String, Object> fertilizerData = ToolsUtil.jsonToMap(buyFertilizers);
		    		   fertilizerData.put("resultType", 4);
		    		   resultList.add(fertilizerData);
		    	   }
		       }
		      // Views are only created here, after all parsing has finished, so a JSON failure
		      // above leaves the item list empty rather than half filled.
		      for(int i = 0 ; i < resultList.size() ; i++){
		    	  View view = LayoutInflater.from(this).inflate(R.layout.rent_order_detail_item, null);
		    	  TextView name =(TextView)view.findViewById(R.id.name);
		    	  TextView price = (TextView)view.findViewById(R.id.price);
		    	  TextView num =(TextView)view.findViewById(R.id.num);
		    	  HashMap<String, Object> hm = resultList.get(i);
		    	// For example, a land map with price "300", num "2", unit "mu" and yearNum "1"
		    	// shows price "￥300" and quantity "2/mu   1/年".
		    	switch(Integer.parseInt(hm.get("resultType").toString()))
		    	  {
		    	  case 1:
		    		  name.setText("租地数量/年限");
		    	      price.setText("￥"+hm.get("price").toString());
		    	      num.setText(hm.get("num").toString()+"/"+hm.get("unit").toString()+"   "+hm.get("yearNum").toString()+"/年");
		    		  break;
		    	  case 2:
		    		  name.setText("新农人");
		    		  price.setText("￥"+hm.get("farmerPrice").toString());
		    		  num.setText(hm.get("farmerNum").toString()+"/人"+"   "+hm.get("quarter").toString()+"/季度");
		    		  break;
		    	  case 3:
		    		  name.setText(hm.get("seedName").toString());
		    		  price.setText("￥"+hm.get("price").toString()+"元");
		    		  num.setText(hm.get("count").toString()+"/"+hm.get("unit").toString());
		    		  break;
		    	  case 4:
		    		  name.setText(hm.get("fertName").toString());
		    		  price.setText("￥"+hm.get("price").toString()+"元");
		    		  num.setText(hm.get("count").toString()+"/"+hm.get("unit").toString());
		    		  break;
		    	  default: break;
		    	  }
		    	  ll_order_layout.addView(view);
		      }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.back:
			this.finish();
			break;
		case R.id.tel:
			// ACTION_DIAL only opens the dialer with the number filled in, so no call permission
			// is needed.
			Intent telIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ "01012345678"));  
            startActivity(telIntent);
			break;
	    case R.id.btn_cancle:
		  new AlertDialog.Builder(this).setMessage("是否确认取消订单?")
		  .setPositiveButton("是",new DialogInterface.OnClickListener()
		  {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both ids are read from the launching intent; landId is sent as is, even when the
				// order has no land.
				cancleOrder(getIntent().getStringExtra("orderId"),getIntent().getStringExtra("landId"));
			}
		    })
		  .setNegativeButton("否",new DialogInterface.OnClickListener()
		  {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		    }).create().show();
		  break;
	   case R.id.btn_pay:
		  // The payment screen gets the order id and price, fixed subject and body text, and type
		  // and payType 2. Finishing here removes this screen from the back stack.
		  Intent intent = new Intent(this, FarmPayActivity.class);
		  intent.putExtra("orderId", getIntent().getStringExtra("orderId"));
		  intent.putExtra("orderPrice", getIntent().getStringExtra("orderPrice"));
		  intent.putExtra("subject", "厨男农场订单");
		  intent.putExtra("body", "厨男农场订单");
		  intent.putExtra("type", 2);
		  intent.putExtra("payType", 2);
		  startActivity(intent);
		  this.finish();
		   break;
		}
	}
	
	/**
	 * The request runs on a new thread because Android forbids network calls on the main thread.
	 * The raw reply is passed to hd under the key "jsonMsg" with what set to FARMERCANCLEORDER.
	 */
	private void cancleOrder(final String orderId,final String landId) {
		new Thread() {
			public void run() {
				String jsonStr = HttpUtil
						.httpUtilGet("http://203.0.113.10:17777/sioChuNanWeb/cancelOrder.do?orderId="+orderId+"&landId="+landId);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);

				Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.FARMERCANCLEORDER;
				hd.sendMessage(message);
			}
		}.start();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler hd = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonStr = msg.getData().getString("jsonMsg");
			switch(msg.what){
			case MsgWhat.FARMERCANCLEORDER: // 取消订单结果
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					if(Boolean.parseBoolean(jsonObject.get("success")
							.toString())){
						myApp.showLongToast("取消成功");
						// Hiding the bar removes both pay and cancel for the canceled order.
						ll_bt.setVisibility(View.GONE);
					}else{
						myApp.showLongToast("取消失败");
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
