/*
 * Shows the farm screen, whose layout depends on the stored FarmerState value: states 1, 2 and 4
 * show the apply-to-be-a-farmer panel with a status message, and state 3 shows the farm content
 * with its action buttons. onCreate binds views in init, wires listeners in register, then picks
 * the panel and takes the frame animations, which onWindowFocusChanged starts once the window has
 * focus. Tapping the farmer icon runs a background GET in selectISFarmer, whose JSON reply is
 * posted to the handler hd; on success hd switches the panel to a pending-review message.
 */
package com.zalvonix.chunan.farmer.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;

import org.json.JSONObject;

/**
 * One listener serves every clickable view, and onClick dispatches on the view id.
 */
public class FramActivity extends Activity implements View.OnClickListener{
	ImageView back;
	Button my_tenancy,go_tenancy,to_sell,to_send_friend;
	LinearLayout ll_notice,bg_farm;
	//未成为农场主
	RelativeLayout to_be_farmer,content;
	//未成为农场主的网络请求提示
	TextView to_be_farmer_notice;
	RelativeLayout ll_title;
	//成为农场主的图标
	ImageView to_be_farmer_icon;
	//成为农场主的提示图标
	ImageView onclick_ic;
	//noticeIcon
	ImageView iv_notice_icon;
	/**
	 * These stay null until the state branch in onCreate assigns them; start skips nulls, so a
	 * FarmerState outside 1 to 4 leaves all four unset and no animation plays.
	 */
	AnimationDrawable toBeFarmAnimation,noticeAnimation,bgFarmAnimation,onclickFarmAnimation;
	private MyApplication myApp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fram);
		init();
		register();
		
	    //判断是不是成为了农场主，，，状态1：未申请，状态2：申请中，状态3：已成为农场主，状态4：申请失败
	    if(myApp.getPrePoint("FarmerState").equals("1")){//未申请
	    	to_be_farmer.setVisibility(View.VISIBLE);
	    	content.setVisibility(View.GONE);
	    	
	    	toBeFarmAnimation=(AnimationDrawable) to_be_farmer_icon.getDrawable();
	    	
	    	to_be_farmer_notice.setText("申请成为农场主，即可享受种地的乐趣~");	    	
	    	to_be_farmer_icon.setOnClickListener(this);
	    	
	    	onclick_ic.setVisibility(View.VISIBLE);
	    	onclickFarmAnimation=(AnimationDrawable)onclick_ic.getDrawable();
	    }else if(myApp.getPrePoint("FarmerState").equals("2")){//申请中	    
	    	to_be_farmer.setVisibility(View.VISIBLE);
	    	content.setVisibility(View.GONE);
	    	
	    	toBeFarmAnimation=(AnimationDrawable) to_be_farmer_icon.getDrawable();
	    	
	    	to_be_farmer_notice.setText("拓荒者您好,土地正在开垦中,请耐心等待~");	    	
	    	// Removing the listener while the application is pending stops repeat requests;
	    	// onclick_ic is hidden, but its drawable is still read so it is not null later.
	    	to_be_farmer_icon.setOnClickListener(null);
	    	
	    	onclick_ic.setVisibility(View.GONE);
	    	onclickFarmAnimation=(AnimationDrawable)onclick_ic.getDrawable();
	    }else if(myApp.getPrePoint("FarmerState").equals("3")){//已成为农场主	    
	    	to_be_farmer.setVisibility(View.GONE);
	    	content.setVisibility(View.VISIBLE);
	    
	    	iv_notice_icon.setImageResource(R.drawable.notice_icon);
	    	noticeAnimation=(AnimationDrawable) iv_notice_icon.getDrawable();
	    	
	    	// Setting the background first makes getBackground return the drawable that the next
	    	// line casts.
	    	bg_farm.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_farm));
	    	bgFarmAnimation=(AnimationDrawable) bg_farm.getBackground();

	    }else if(myApp.getPrePoint("FarmerState").equals("4")){//申请失败	    
	    	to_be_farmer.setVisibility(View.VISIBLE);
	    	content.setVisibility(View.GONE);
	    	
	    	toBeFarmAnimation=(AnimationDrawable) to_be_farmer_icon.getDrawable();
	    	
	    	to_be_farmer_notice.setText("申请失败，请重新申请~");	    	
	    	// A failed application keeps the icon clickable, as in state 1, so the user can apply
	    	// again.
	    	to_be_farmer_icon.setOnClickListener(this);
	    	
	    	onclick_ic.setVisibility(View.VISIBLE);
	    	onclickFarmAnimation=(AnimationDrawable)onclick_ic.getDrawable();
	    }
	}
	
	/**
	 * Must run before register and the state branch, since both use the views and myApp it
	 * assigns.
	 */
	private void init() {
		myApp = MyApplication.getInstance();
		back=(ImageView) findViewById(R.id.back);
		
		to_be_farmer=(RelativeLayout) findViewById(R.id.to_be_farmer);
		to_be_farmer_icon=(ImageView) findViewById(R.id.to_be_farmer_icon);
		iv_notice_icon=(ImageView) findViewById(R.id.iv_notice_icon);
		
		my_tenancy=(Button) findViewById(R.id.my_tenancy);
		go_tenancy=(Button) findViewById(R.id.go_tenancy);
		to_sell=(Button) findViewById(R.id.to_sell);
		to_send_friend=(Button) findViewById(R.id.to_send_friend);
		content=(RelativeLayout) findViewById(R.id.content);
		ll_notice=(LinearLayout) findViewById(R.id.ll_notice);
		bg_farm=(LinearLayout) findViewById(R.id.bg_farm);
		ll_title=(RelativeLayout) findViewById(R.id.ll_title);
		
		// Setting these images in code gives onCreate animation drawables to cast, whatever the
		// layout declares.
		to_be_farmer_icon.setImageResource(R.drawable.to_be_farmer_icon);
		to_be_farmer_notice=(TextView) findViewById(R.id.to_be_farmer_notice);
		onclick_ic = (ImageView) findViewById(R.id.onclick_ic);
		onclick_ic.setImageResource(R.drawable.bg_onclick);
	}

	private void register() {
		back.setOnClickListener(this);
		my_tenancy.setOnClickListener(this);
		go_tenancy.setOnClickListener(this);
		to_sell.setOnClickListener(this);
		to_send_friend.setOnClickListener(this);
		ll_notice.setOnClickListener(this);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler hd = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonStr = msg.getData().getString("jsonMsg");
			switch(msg.what){
			// Only a false success flag is reported; a reply that is not valid JSON or has no
			// success key goes to the catch and shows the generic error string.
			case MsgWhat.FARMERCANCLEORDER:
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					boolean success = Boolean.parseBoolean(jsonObj.get("success").toString());
					if(!success){
						myApp.showLongToast("取消失败");
					}
				} catch (Exception e) {
					myApp.showLongToast(getResources().getString(R.string.error_msg));
				}
				break;
			// Sent by selectISFarmer; on success the panel looks like state 2, with the review
			// message, no icon clicks and a hidden hint, but the stored FarmerState is not changed
			// here.
			case MsgWhat.FARMERRGEST:
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					boolean success = Boolean.parseBoolean(jsonObj.get("success").toString());
					if(success){
						to_be_farmer_notice.setText("申请正在审核中，请耐心等待哦~");	    	
						to_be_farmer_icon.setOnClickListener(null);
						onclick_ic.setVisibility(View.GONE);
					}else{
						myApp.showLongToast("取消失败");
					}
				} catch (Exception e) {
					myApp.showLongToast(getResources().getString(R.string.error_msg));
				}
				break;
			}
		}
	};
	/**
	 * Runs the request on a new thread because network calls can't run on the main thread; userId
	 * is appended to the query as given, and the reply, possibly null, goes to hd with what
	 * FARMERRGEST.
	 */
	private void selectISFarmer(final String userId){
		new Thread(){
			@Override
			public void run() {
				String url = "http://203.0.113.10:17777/sioChuNanWeb/regFarmer.do?userId="+userId;
				String jsonStr = HttpUtil.httpUtilGet(url);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message=new Message();
				message.setData(b);
				message.what=MsgWhat.FARMERRGEST;
				hd.sendMessage(message);
			}
		}.start();

	}
	
	@Override  
	public void onWindowFocusChanged(boolean hasFocus) {
		// The else branch covers states 1, 2 and 4; in state 2 onclickFarmAnimation still runs, on
		// a hidden view.
		if(myApp.getPrePoint("FarmerState").equals("3")){//已成为农场主	    
		   	start(noticeAnimation,false);//开始播放动画
		   	start(bgFarmAnimation,false);//开始播放动画
	    }else{
	    	start(toBeFarmAnimation,false);//开始播放动画
	    	start(onclickFarmAnimation,false);
	    }
		super.onWindowFocusChanged(hasFocus);
	}
	/**
	 * Stopping a running animation first makes start replay from the first frame; isOneShot false
	 * loops it, and every caller passes false.
	 */
	private void start(AnimationDrawable animation,boolean isOneShot ) {
		if(animation!=null){
			if(animation.isRunning()){
				animation.stop();
			}
			animation.setOneShot(isOneShot);
			animation.start();
		}
		
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
//		声明
		case R.id.ll_notice:
			intent.setClass(this, NoticeActivity.class);
			startActivity(intent);
			break;
		case R.id.to_be_farmer_icon://未成为农场主，点击申请成为农场主
			// Sends the stored userID; this case is only reached while the icon has this listener,
			// in states 1 and 4.
			selectISFarmer(myApp.getPrePoint("userID"));
			break;
		case R.id.go_tenancy://租地
			intent.setClass(this, TenancyActivity.class);
			// TenancyActivity receives type 1 and empty fertIds and seedIds from this screen.
			intent.putExtra("type", 1);
			intent.putExtra("fertIds", "");
		    intent.putExtra("seedIds", "");
			startActivity(intent);
			break;
		case R.id.my_tenancy://我的出租
			intent.setClass(this, MyTenancyListActivity.class);
			startActivity(intent);
			break;
		case R.id.to_send_friend://我要送人
			intent.setClass(this, SendFriendOrSellActivity.class);
			// One activity serves both actions; type 1 here and type 2 for to_sell tell it which
			// one.
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.to_sell://我要售卖
			intent.setClass(this, SendFriendOrSellActivity.class);
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		}
	}
}
