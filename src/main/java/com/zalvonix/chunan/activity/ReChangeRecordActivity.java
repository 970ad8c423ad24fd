/*
 * Shows the user's coin exchange history. onCreate runs init, which builds itemList, binds it to a
 * ReChangeRecordListAdapter and gets the inner ListView of the PullToRefreshListView. It then
 * reads userID and requests page 0 on a worker thread. The handler parses the "details" array,
 * turns each record into three display strings, appends them to the shared itemList and calls
 * notifyDataSetChanged to redraw the list.
 */
package com.zalvonix.chunan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvonix.chunan.R;
import com.zalvonix.chunan.adapter.ReChangeRecordListAdapter;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.ManageActivity;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.common.StringToTime;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReChangeRecordActivity extends Activity implements OnClickListener{
	
	private ListView topup_record;
	
	private ReChangeRecordListAdapter recordAdapter;
	
	/**
	 * The same list object is held by recordAdapter. Rows are appended and never cleared, so each
	 * successful reply adds to what is already shown.
	 */
	private ArrayList<HashMap<String, Object>> itemList;
	
	private ImageView back;
	
	private MyApplication myApp;
	
	private Intent intent;
	
	private String userID="";
	
	private Handler hd=new Handler (){
		 @Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonStr=msg.getData().getString("jsonMsg");
			switch (msg.what) {
			case MsgWhat.EXCHANGERECORD:
				try {
					JSONObject jsonObject=new JSONObject(jsonStr);
					boolean json=Boolean.parseBoolean(jsonObject.get("success").toString());
					if(json){
						// Each record needs originDate, ShakeCount (capital S) and duibi. If any
						// is missing, a JSONException jumps to the catch, and earlier records from
						// the loop stay in the list.
						JSONArray records=jsonObject.getJSONArray("details");
						for (int i = 0; i <records.length(); i++) {
							JSONObject recode=records.getJSONObject(i);
							HashMap<String, Object> items = new HashMap<String, Object>();
							items.put("time", "时间："+StringToTime.getDateTime(recode.get("originDate").toString()));
							items.put("shake", "爽点："+recode.get("ShakeCount").toString()+"点");
							items.put("duibi", "兑币："+recode.get("duibi").toString()+"个");
							itemList.add(items);
						}
						// Called once after the loop, so the list redraws only after all rows are
						// added.
						recordAdapter.notifyDataSetChanged();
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
		setContentView(R.layout.topup_record_layout);
		init();
		// This must run after init, because myApp is only assigned there.
		userID=myApp.getPrePoint("userID");
		// The history is requested starting at page number 0.
		checkExchangeRecord(userID, 0);
	}
	 
	@Override
	protected void onStart() {
		super.onStart();
	}
	 
	private void init(){
		itemList=new ArrayList<HashMap<String,Object>>();
		myApp=MyApplication.getInstance();
		topup_record=((PullToRefreshListView) this.findViewById(R.id.topup_record)).getRefreshableView();
		back=(ImageView) this.findViewById(R.id.back);
		back.setOnClickListener(this);
		recordAdapter=new ReChangeRecordListAdapter(this, itemList);
		topup_record.setAdapter(recordAdapter);
	}
	
	/**
	 * Adds three identical fixed rows under the same time, shake and duibi keys the handler uses.
	 */
	private void initItemList(){
		for (int i = 0; i < 3; i++) {
			HashMap<String, Object> items = new HashMap<String, Object>();
			items.put("time", "时间："+"2014-8-8 12:12:12");
			items.put("shake", "爽点："+"100点");
			items.put("duibi", "兑币："+"80个");
			itemList.add(items);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			ManageActivity.pop(getClass());
			break;
		default:
			break;
		}
	}
	
	private void checkExchangeRecord(final String userID,final int pageNO){
		final JSONObject json = new JSONObject();
		try {
			json.put("userID", userID);
			json.put("pageNO", pageNO);
		} catch (JSONException e) {}
		new Thread(){
			 public void run() {
				 String jsonStr=HttpUtil.httpUtilPost("http://203.0.113.10:17777/sioChuNanWeb/checkDuiBiRecord.do", json);
				 Bundle b = new Bundle();  
				 b.putString("jsonMsg", jsonStr);
				 Message message = new Message();  
				 message.setData(b);  
				 message.what = MsgWhat.EXCHANGERECORD;  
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
