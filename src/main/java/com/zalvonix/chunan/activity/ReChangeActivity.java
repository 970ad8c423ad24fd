/*
 * Converts the user's points into coins in two server calls. A rechange click parses the typed
 * count, accepts only positive multiples of 5, works out the coin amount with MsgWhat.EXCHANGERATE
 * and shows ExchangedbPopUpWindow. The confirm click (btn_bind) sends the three-argument
 * exchangeDuiBi on a worker thread. If its reply in the handler reports success, the two-argument
 * exchangeDuiBi credits the coins to duiduiID. A successful second reply closes the screen through
 * ManageActivity.pop. The fields shakeCount and duibiCount carry the amounts from the click,
 * through the popup and into both requests.
 */
package com.zalvonix.chunan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.ManageActivity;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.popupwindow.ExchangedbPopUpWindow;

import org.json.JSONException;
import org.json.JSONObject;

public class ReChangeActivity extends Activity implements OnClickListener{
	
	private EditText shake_num;
	
	private TextView totalShakeCount;
	
	private Button rechange;
	
	private Intent intent;
	
	private ImageView back;
	
	private ExchangedbPopUpWindow popupWindow;
	
	private MyApplication myApp;
	
	private String userID;
	
	/**
	 * Both counts stay 0 until a valid rechange click, and btn_bind sends whatever that click last
	 * stored.
	 */
	private int shakeCount=0;//兑换耗费的积分数量
	
	private int duibiCount=0;//需要兑换的对币数量
	
	/**
	 * Read from stored preferences in onCreate; it is only used as the account credited by the
	 * second request.
	 */
	private String duiduiID;//堆堆账号ID
	
	private String totalShake;
	
	/**
	 * Built on the main thread, so replies posted by the worker threads are handled here, where
	 * toasts and popping the activity are allowed.
	 */
	private Handler hd=new Handler (){
		 @Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonStr=msg.getData().getString("jsonMsg");
			switch (msg.what) {
			case MsgWhat.EXCHANGEDUIBI:
				try {
					JSONObject jsonObject=new JSONObject(jsonStr);
					// Going through toString and parseBoolean accepts either a JSON true or the
					// string "true"; any other value counts as failure. A missing key or an
					// unparsable or null reply throws and lands in the catch.
					boolean json=Boolean.parseBoolean(jsonObject.get("success").toString());
					if(json){
						// The credit step runs only after the exchange step succeeds, so a failed
						// exchange never credits coins.
						exchangeDuiBi(duiduiID, duibiCount);
					}else{
						myApp.showLongToast("错误");
					}
				} catch (Exception e) {
					myApp.showLongToast(getResources().getString(R.string.error_msg));
				}
				break;
			case MsgWhat.SAVEDBBYID:
				try {
					JSONObject jsonObject=new JSONObject(jsonStr);
					boolean json=Boolean.parseBoolean(jsonObject.get("success").toString());
					if(json){
						myApp.showLongToast("兑换成功");
						ManageActivity.pop(ReChangeActivity.this.getClass());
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
		myApp=MyApplication.getInstance();
		userID=myApp.getPrePoint("userID");
		duiduiID=myApp.getPrePoint("duiduiAccountID");
		setContentView(R.layout.rechange_layout);
		intent=this.getIntent();
		totalShake=intent.getStringExtra("totalShake");
		init();
	}
	 
	 private void init(){
		back=(ImageView) this.findViewById(R.id.back);
		rechange=(Button) this.findViewById(R.id.rechange);
		shake_num=(EditText) this.findViewById(R.id.shake_num);
		totalShakeCount = (TextView) this.findViewById(R.id.totalShakeCount);
		totalShakeCount.setText("您当前现有爽点："+totalShake);
		back.setOnClickListener(this);
		rechange.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			ManageActivity.pop(getClass());
			break;
		case R.id.rechange:
			int count;
			try {
				count=Integer.parseInt(shake_num.getText().toString());
			} catch (NumberFormatException e) {
				// Empty or non-numeric input becomes 0, which the check below rejects.
				count=0;
			}
			// For example, 15 passes and 12 or 0 fail. For 15, duibiCount is 15 times the rate,
			// with the int cast dropping any fraction.
			if(count>=5&&count%5==0){
				shakeCount=count;
				duibiCount=(int) (shakeCount*MsgWhat.EXCHANGERATE);
				popupWindow=new ExchangedbPopUpWindow(this,this,shakeCount,duibiCount);
				popupWindow.showAtLocation((View) this.findViewById(R.id.main), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
			}else{
				myApp.showShortToast("兑换数量不能5个，并且必须是5的倍数！");
			}
			break;
		case R.id.btn_bind://兑换对币
			// popupWindow exists only after a valid rechange click has built it.
			popupWindow.dismiss();
			exchangeDuiBi(userID, shakeCount,duibiCount);
			break;
		default:
			break;
		}
	}
	
	 private void exchangeDuiBi(final String userID,final int shakeCount,final int duibiCount){
		 new Thread(){
			 public void run() {
				 String jsonStr=HttpUtil.httpUtilGet("http://203.0.113.10:17777/sioChuNanWeb/exchangeDuiBi.do"+"?userId="+userID+"&shakeCount="+shakeCount+"&duibiCount="+duibiCount);
				 Bundle b = new Bundle();  
				 b.putString("jsonMsg", jsonStr);
				 Message message = new Message();  
				 message.setData(b);  
				 message.what = MsgWhat.EXCHANGEDUIBI;  
				 hd.sendMessage(message); 
			}
		 }.start();
	 }
	 
	 /**
	  * The account ID is sent under the key "userID". If it is null, JSONObject.put removes the
	  * key instead of storing null.
	  */
	 private void exchangeDuiBi(final String userID, final int duibiCount){
		 final JSONObject json = new JSONObject();
		 try {
			json.put("userID", userID);
			json.put("duibiCount", duibiCount);
		} catch (JSONException e) {}
		 new Thread(){
			 public void run() {
				 String jsonStr=HttpUtil.httpUtilPost("http://203.0.113.10:16666/ddhuan/saveDuiBiByUserID.do", json);
				 Bundle b = new Bundle();  
				 b.putString("jsonMsg", jsonStr);
				 Message message = new Message();  
				 message.setData(b);  
				 message.what = MsgWhat.SAVEDBBYID;  
				 hd.sendMessage(message); 
			}
		 }.start();
	 }
	 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ManageActivity.pop(getClass());
		}
		// Returns false, so the key is reported as not consumed after the pop.
		return false;
	}
}
