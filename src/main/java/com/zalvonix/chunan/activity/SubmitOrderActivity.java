/*
 * Shows the order confirmation screen for one product and posts the order to the server. onCreate
 * reads the product and fee extras from the launching intent. initComponent shows a self-pickup
 * total by default. The buyer can switch delivery mode, pick a delivery time, and pick an address
 * through DeliveryMenuAddressActivity. Pressing pay runs submitOrderInfo, which posts the order on
 * a background thread. The thread hands the reply to the handler hd on the main thread; on success
 * the handler opens FarmPayActivity with the order data, and in every case it then closes this
 * screen.
 */
package com.zalvonix.chunan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.ManageActivity;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.common.StringToTime;
import com.zalvonix.chunan.farmer.activity.FarmPayActivity;
import com.zalvonix.chunan.util.DateTimePickDialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 提交订单页面
 */
@SuppressLint({ "ShowToast", "ResourceAsColor" })
public class SubmitOrderActivity extends Activity implements View.OnClickListener {
	private ImageView back;
	private TextView title;
	private EditText et_name, et_phone, et_address;
	private RelativeLayout shopDelivery, bySelf, deliverTime,ll_delivery;
	private ImageView shopDelivery_img, bySelf_img;
	private TextView totalMoney;
	private TextView deliverTimeText,tv_name,tv_price,tv_num,fee_tv;
	private Button btn_pay;
	private Intent intent;
	private MyApplication myApp;
	
	// Delivery fee parsed from the "fee" extra; it is added to the total only while home delivery
	// is selected.
	private double showFee = 0;
	private String userId,proId,shopId,proName,price;
	private int deliverymethod=1;//配送方式，1-自取，2-送货
	// Amount shown and submitted as the order total; it is recomputed from price each time the
	// delivery mode changes.
	private double total_money=0;

	// Stays empty until the address picker returns a result; the delivery branch of the pay
	// handler refuses to submit while it is empty.
	private String addrId="";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.submit_order);
		myApp = MyApplication.getInstance();
		ManageActivity.push(this);
		intent = getIntent();
		// Both "fee" and "price" must be numeric strings, because Double.parseDouble throws on
		// null or non-numeric text and onCreate would fail.
		showFee=Double.parseDouble(intent.getStringExtra("fee"));
		userId=intent.getStringExtra("userId");
		proId=intent.getStringExtra("proId");
		shopId=intent.getStringExtra("shopId");
		proName=intent.getStringExtra("proName");
		price=intent.getStringExtra("price");
		total_money=Double.parseDouble(price);
		// Runs after the extras are read because it writes proName and price into the views.
		initComponent();
		
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			ManageActivity.pop(getClass());
			break;
		case R.id.btn_pay://确认支付
			// Self-pickup needs only a time; it always submits a zero fee and empty address
			// fields, even if an address was picked earlier.
			if(deliverymethod==1){
				if(deliverTimeText.getText().toString().equals("")){
					myApp.showLongToast("请选择配送或自提时间");
				}else{
					submitOrderInfo(userId, proId , shopId, proName,price ,String.valueOf(total_money), 0, deliverymethod, "", "", "", deliverTimeText.getText().toString());
				}
			}else{
				// Home delivery needs both a picked address and a time, and the address is checked
				// first.
				if(addrId.equals("")){
					myApp.showLongToast("请选择配送地址");
				}else{
					if(deliverTimeText.getText().toString().equals("")){
						myApp.showLongToast("请选择配送或自提时间");
					}else{
						submitOrderInfo(userId, proId , shopId, proName,price ,String.valueOf(total_money), showFee, deliverymethod, et_address.getText().toString(), et_name.getText().toString(), et_phone.getText().toString(), deliverTimeText.getText().toString());
					}
				}
			}
			break;
		case R.id.ll_delivery://地址选择
		case R.id.et_name:
		case R.id.et_phone:
		case R.id.et_address:
			Intent localIntent=new Intent();
            localIntent.setClass(this, DeliveryMenuAddressActivity.class);
            // Request code 1 opens the picker; onActivityResult copies the chosen address into the
            // three fields.
            startActivityForResult(localIntent,1);
			break;
			
		case R.id.bySelf://自取
			deliverymethod=1;
			// Clearing the time makes the buyer pick again, because the picker dialog receives the
			// current delivery mode.
			deliverTimeText.setText("");
			bySelf_img.setImageResource(R.drawable.mpay__ic_circle_check_on);
			shopDelivery_img.setImageResource(R.drawable.mpay__ic_circle_check_off);				
			total_money=Double.parseDouble(price);
			fee_tv.setText("￥0");
			totalMoney.setText("￥" + price);				
			break;
		case R.id.shopDelivery://配送上门
			deliverymethod=2;
			deliverTimeText.setText("");
			bySelf_img.setImageResource(R.drawable.mpay__ic_circle_check_off);
			shopDelivery_img.setImageResource(R.drawable.mpay__ic_circle_check_on);
			// Example: price "20" and fee 5.0 give 25.0, shown as "￥25.0" because a double is
			// concatenated, whereas pickup shows the raw price string.
			total_money=Double.parseDouble(price) + showFee;
			fee_tv.setText("￥" + showFee);
			totalMoney.setText("￥" + total_money);
			break;
		case R.id.deliverTime:// 选择送货时间
			// The picker starts from the current minute; the same text is parsed back to get the
			// matching timestamp.
			String time = StringToTime.getNowDate("yyyy年MM月dd日 HH:mm");
			long timeStamp = StringToTime.parseStrToStamp(time,"yyyy年MM月dd日 HH:mm");
			DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(this, time, timeStamp);
			dateTimePicKDialog.dateTimePicKDialog(deliverTimeText,deliverymethod);
		// There is no break here, so control falls into default, which only breaks.
		default:
			break;
		}
	}

	private void initComponent() {
		et_name=(EditText) findViewById(R.id.et_name);
		et_phone=(EditText) findViewById(R.id.et_phone);
		et_address=(EditText) findViewById(R.id.et_address);
		// These fields cannot take focus, so a tap opens the address picker through onClick
		// instead of the keyboard.
		et_name.setFocusable(false);
		et_phone.setFocusable(false);
		et_address.setFocusable(false);
		et_name.setOnClickListener(this);
		et_phone.setOnClickListener(this);
		et_address.setOnClickListener(this);
		
		totalMoney = (TextView) findViewById(R.id.totalMoney);
		bySelf_img = (ImageView) findViewById(R.id.bySelf_img);
		shopDelivery_img = (ImageView) findViewById(R.id.shopDelivery_img);

		shopDelivery = (RelativeLayout) findViewById(R.id.shopDelivery);
		shopDelivery.setOnClickListener(this);
		bySelf = (RelativeLayout) findViewById(R.id.bySelf);
		bySelf.setOnClickListener(this);				
		deliverTime=(RelativeLayout) findViewById(R.id.deliverTime);
		deliverTimeText=(TextView) findViewById(R.id.deliverTimeText);
		deliverTime.setOnClickListener(this);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_num = (TextView) findViewById(R.id.num);
		tv_price= (TextView) findViewById(R.id.tv_price);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		title.setText("确认订单");
		ll_delivery=(RelativeLayout) findViewById(R.id.ll_delivery);
		ll_delivery.setOnClickListener(this);
		btn_pay=(Button)findViewById(R.id.btn_pay);
		btn_pay.setOnClickListener(this);
		fee_tv=(TextView) findViewById(R.id.fee_tv);
		
		tv_name.setText(proName);
		tv_price.setText("￥" + price);
		fee_tv.setText("￥0");
		// Matches the default deliverymethod of 1, so the UI and the state agree before the first
		// tap.
		bySelf_img.setImageResource(R.drawable.mpay__ic_circle_check_on);
		shopDelivery_img.setImageResource(R.drawable.mpay__ic_circle_check_off);				
		totalMoney.setText("￥" + price);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 with non-null data changes anything; a cancelled picker leaves the
        // earlier address and addrId unchanged.
        if (resultCode == 1) {
            if(data!=null){
            	et_address.setText(data.getStringExtra("address"));
            	et_name.setText(data.getStringExtra("name"));
            	et_phone.setText(data.getStringExtra("tel"));
            	// Storing the id is what lets the delivery branch in onClick pass its address
            	// check.
            	addrId=data.getStringExtra("id");
            }
        }
        return;
    }

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	ManageActivity.pop(getClass());
            break;
        default:
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

	private void submitOrderInfo(String userID, String proID ,String shopID, String orderName,String proPrice,String totalPrice,double deliverPrice,int deliverMethod,String address,String addrName,String addrPhone,String deliverTime){
        // The shown code never re-enables the button; this screen is popped once the reply has
        // been handled.
        btn_pay.setEnabled(false);//提交中不可再点，防止重复下单
        //组装订单信息参数
        JSONObject json = new JSONObject();
        try {
        	json.put("userID", userID);
        	// serviceID and orderState are sent as the fixed string "1".
        	json.put("serviceID", "1");
            json.put("proID", proID);
            json.put("shopID", shopID);
            json.put("orderName", orderName);
            json.put("proPrice", proPrice);
            json.put("orderTotalPrice", totalPrice);
            json.put("orderState", "1");
            json.put("orderDeliverType", String.valueOf(deliverMethod));//1-到店自取；2-送货上门
            json.put("address",address);
            json.put("addrName", addrName);
            json.put("addrPhone", addrPhone);
            // Put as a number, while the prices and totals are put as strings.
            json.put("deliverPrice",deliverPrice);
            json.put("deliverTime",deliverTime);
        } catch (JSONException e) {//JSON异常
            myApp.showLongToast("请求超时！");
        }
        // The network call runs off the main thread, and the reply goes back through hd so the
        // views are only touched on the main thread.
        new Thread(){
        	@Override
            public void run(){
        		String jsonStr = HttpUtil.httpUtilPost("http://203.0.113.1:17777/sioChuNanWeb/AddOrder.do", json);
                Bundle b = new Bundle();
                b.putString("jsonMsg", jsonStr);
                Message message =new Message();
                message.setData(b);
                message.what = MsgWhat.ADDORDER; 
                // The raw reply string, which may be null, travels in the message bundle under
                // "jsonMsg".
                hd.sendMessage(message);
            }

        }.start();
    }
	
	//接收系统回发消息，更新UI
    private Handler hd = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //得到后台返回数据，并解析放入到页面元素
            String jsonStr = msg.getData().getString("jsonMsg");
            JSONObject jsonObject;
            //消息处理
            switch (msg.what) {
				case MsgWhat.ADDORDER:
					try {
						jsonObject = new JSONObject(jsonStr);
						// The "success" value is read as text and parsed, so a boolean true and
						// the string "true" both count as success.
						if(Boolean.parseBoolean(jsonObject.get("success").toString())){
		            		myApp.showShortToast("订单提交成功");	
		            		Intent intent=new Intent(SubmitOrderActivity.this,FarmPayActivity.class);
		            		// orderId, orderPrice and orderName all come from the server reply,
		            		// not from local fields.
		            		intent.putExtra("orderId", jsonObject.get("orderId").toString());
		        			intent.putExtra("orderPrice", jsonObject.get("orderPrice").toString());
		        			intent.putExtra("subject", "厨男订单");
		        			intent.putExtra("body", "厨男--" + jsonObject.get("orderName").toString());
		        			intent.putExtra("type", 2);
		        			intent.putExtra("payType",1);
		        			startActivity(intent);
		            	}else{
		            		myApp.showShortToast("错误");
		            	}
					} catch (Exception e) {
						// Any parse failure, a missing key, or a null reply ends up here.
						myApp.showLongToast(getResources().getString(R.string.error_msg));
					}
                	// Runs on success, failure and exception alike, so this screen always closes
                	// after one reply.
                	ManageActivity.pop(SubmitOrderActivity.this.getClass());
                	break;
			}
        }
    };

}
