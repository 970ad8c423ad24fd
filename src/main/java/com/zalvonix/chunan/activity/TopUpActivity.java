/*
 * Lets the user top up a balance. Tapping the top-up button sends the user id and the typed amount
 * to the server on a background thread. The reply comes back through the handler hd on the main
 * thread. If the reply reports success, the handler opens FarmPayActivity with the returned order
 * id and the typed amount. In every case the handler then closes this screen.
 */
package com.zalvonix.chunan.activity;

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

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.ManageActivity;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.farmer.activity.FarmPayActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class TopUpActivity extends Activity implements View.OnClickListener{
	
	private ImageView back;
	private Button topup;
	private EditText topup_money;
	
	/**
	 * Read from MyApplication's stored value "userID" after init, because init assigns myApp.
	 */
	private String userID="";
	
	private MyApplication myApp;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ManageActivity.push(this);
		setContentView(R.layout.topup_layout);
		// init must run before the next line, since myApp is null until init assigns it.
		init();
		
		userID=myApp.getPrePoint("userID");
		
	}
	
	private void init(){
		myApp=MyApplication.getInstance();
		back=(ImageView) findViewById(R.id.back);
		topup=(Button) findViewById(R.id.topup);
		topup_money=(EditText) findViewById(R.id.topup_money);
		back.setOnClickListener(this);
		topup.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			ManageActivity.pop(getClass());
			break;
		case R.id.topup://充值
			// The amount goes to the server exactly as typed, with no check in this class.
			submitOrder(userID, topup_money.getText().toString());
			break;
		default:
			break;
		}
	}
	
	/**
	 * The server receives the text amount under "money" and the id under "userId".
	 */
	private void submitOrder(String userID,String price){
        //组装订单信息参数
        JSONObject json = new JSONObject();
        try {
        	json.put("userId",userID);
        	json.put("money",price);
        } catch (JSONException e) {//JSON异常
            myApp.showLongToast("请求超时！");
        }
        new Thread(){
        	@Override
            public void run(){
        		String jsonStr = HttpUtil.httpUtilPost("http://203.0.113.1:17777/sioChuNanWeb/TopUp.do", json);
                Bundle b = new Bundle();
                b.putString("jsonMsg", jsonStr);
                Message message =new Message();
                message.setData(b);
                message.what = MsgWhat.TOPUP; 
                // The reply reaches the main thread through hd with MsgWhat.TOPUP, which is the
                // only case that hd handles.
                hd.sendMessage(message);
            }

        }.start();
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
        // Returning false leaves the key event unconsumed; the pop is the only back handling done
        // here.
        return false;
    }

	private Handler hd = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //得到后台返回数据，并解析放入到页面元素
            String jsonStr = msg.getData().getString("jsonMsg");
            JSONObject jsonObject;
            //消息处理
            switch (msg.what) {
				case MsgWhat.TOPUP:
					try {
						jsonObject = new JSONObject(jsonStr);
						// Success is decided by the text of "success", so both true and "true"
						// pass.
						if(Boolean.parseBoolean(jsonObject.get("success").toString())){
		            		Intent intent=new Intent(TopUpActivity.this,FarmPayActivity.class);
		            		intent.putExtra("orderId", jsonObject.get("orderId").toString());
		        			// The price is read again from the edit text when the reply arrives,
		        			// not taken from the server reply.
		        			intent.putExtra("orderPrice", topup_money.getText().toString());
		        			intent.putExtra("subject", "厨男充值订单");
		        			intent.putExtra("body", "厨男充值--￥"+topup_money.getText().toString());
		        			intent.putExtra("type", 2);
		        			// type, payType and searchType are fixed values passed through to
		        			// FarmPayActivity.
		        			intent.putExtra("payType",4);
		        			intent.putExtra("searchType", 1);
		        			startActivity(intent);
		            	}else{
		            		myApp.showShortToast("错误");
		            	}
					} catch (Exception e) {
						myApp.showLongToast(getResources().getString(R.string.error_msg));
					}
                	// Closes this screen after every reply, including failures.
                	ManageActivity.pop(TopUpActivity.this.getClass());
                	break;
			}
        }
    };
	

}
