/*
 * Shows a user's withdrawal records in a pull-to-refresh list that is loaded from the server one
 * page at a time. Each load goes through checkWithdrawRecord, which opens a loading dialog and
 * sends the JSON query on a background thread. The reply comes back through the Handler hd on the
 * main thread, which appends rows to the shared list and then advances or ends pageCount. onStart
 * and pull-down reset to page 1 and clear the list, and pull-up asks for the next page unless
 * pageCount is 0.
 */
package com.zalvonix.chunan.tixian;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.common.SysMessage;
import com.zalvonix.chunan.entity.Record;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class RecordActivity extends Activity {

	/**
	 * Loading dialog of the latest request; onStart assigns it before the list can be pulled, so
	 * the listeners' isShowing checks see a dialog.
	 */
	private Dialog dialog;
	private PullToRefreshListView listView;
	private MyApplication myApp;
	/**
	 * Backing data for adapter: the handler appends to it and both reset paths clear it, so
	 * adapter is notified after each change.
	 */
	private ArrayList<Record> list;
	private BindRecordAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = MyApplication.getInstance();
		setContentView(R.layout.activity_record);
		
		init();
	}

	private void init() {
		listView = (PullToRefreshListView)this.findViewById(R.id.record);
		list = new ArrayList<Record>();
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		adapter=new BindRecordAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Restart from page 1 with an empty list so reloaded rows are not added after the
				// old ones.
				pageCount=1;
				list.clear();
				adapter.notifyDataSetChanged();
				listView.requestLayout();
				// While an earlier request's dialog is still up, no new request is sent; the pull
				// indicator then ends when that earlier reply arrives.
				if(!dialog.isShowing())
					checkWithdrawRecord(myApp.getPrePoint("userID"),pageCount, pageSize);
			}//onPullDownToRefresh

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// pageCount is 0 only after a page came back empty, meaning there is nothing more
				// to fetch.
				if(pageCount!=0){
					if(!dialog.isShowing())
						checkWithdrawRecord(myApp.getPrePoint("userID"),pageCount, pageSize);
				}else{
					myApp.showShortToast("已经是最后一页了~");
					// Posted so onRefreshComplete runs after this callback returns, which ends the
					// pull indicator without a request.
					listView.post(new Runnable() {  
			            public void run() {  
			         	   listView.onRefreshComplete();  
			            }
			        });
				}
			}//onPullUpToRefresh
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		//初始化list和pageCount
	    list.clear();
	    adapter.notifyDataSetChanged();
		pageCount = 1;
  	   	checkWithdrawRecord(myApp.getPrePoint("userID"),pageCount, pageSize);
	}

	/**
	 * pageCount is the next page to ask for, or 0 once the end is reached.
	 */
	private int pageCount = 1,  pageSize = 20;//页码
	
	private void checkWithdrawRecord(String userId,int pageNo,int pageSize) {
		dialog = new SysMessage(this).showLoading("正在查询,请稍后...");
		final JSONObject json = new JSONObject();
		try {
			json.put("pageNo", pageNo);
			json.put("pageSize", pageSize);
			json.put("userId", userId);
		} catch (JSONException e) {
			myApp.showLongToast("请求超时！");
		}
		// The post blocks, so it runs off the main thread and hands the raw reply to hd under the
		// key jsonMsg.
		new Thread(){
			@Override
			public void run() {
				String jsonStr = HttpUtil.httpUtilPost("http://203.0.113.10:17777/appWeb/checkWithdrawRecord.do", json);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.CHECKWITHDRAWRECORD;
				hd.sendMessage(message);
			}
		}.start();
	}
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and can update the
	 * views.
	 */
	Handler hd = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonStr = msg.getData().getString("jsonMsg");//获得传递过来的json消息
			switch (msg.what) {
			case MsgWhat.CHECKWITHDRAWRECORD://获取提现记录返回
				try{
					if(dialog!=null)
						dialog.dismiss();
					JSONObject jsonObject = new JSONObject(jsonStr);
					boolean success = Boolean.parseBoolean(jsonObject.get("success").toString());
					if(success){
						JSONArray records= jsonObject.getJSONArray("withdraw");
						for(int i=0;i<records.length();i++){
							JSONObject json=records.getJSONObject(i);
							Record record = new Record();
							record.setRecord_money(Double.parseDouble(json.get("money").toString()));
							record.setAdmin_reply(json.get("adminReply").toString());
							record.setB_type(Integer.parseInt(json.get("tType").toString()));
							record.setRecord_state(Integer.parseInt(json.get("status").toString()));
							record.setRecord_time(json.get("submitTime").toString());
							record.setOldMoney(Double.parseDouble(json.get("oldmoney").toString()));
							list.add(record);
						}
						// Example: page 1 returns 20 rows and pageCount becomes 2. Page 2 returns
						// none while list still holds 20, so pageCount becomes 0 and later
						// pull-ups only show the toast. An empty first page leaves list empty and
						// hides the view.
						if(list.size()>0){
							if(records.length()>0){
								listView.setVisibility(View.VISIBLE);
								pageCount++;
								adapter.notifyDataSetChanged();
							}else {
								pageCount=0;
								myApp.showShortToast("已经是最后一页了~");
							}
						}else {
							listView.setVisibility(View.GONE);
						}
					}//if(success)
					else {
						listView.setVisibility(View.GONE);
					}
					listView.post(new Runnable() {  
			            public void run() {  
			         	   listView.onRefreshComplete();  
			            }
			        });
				}catch(Exception e){
					// Any unparsable reply or missing field hides the list, and rows added before
					// the failure stay in list.
					listView.setVisibility(View.GONE);
					listView.onRefreshComplete();
				}
				break;
			}//switch (msg.what)
		}//public void handleMessage(Message msg)
	}; //Handler hd = new Handler()
}
