/*
 * Shows the user's balance records as a paged pull-to-refresh list. onStart and a pull-down reset
 * the list and ask for page 1. A pull-up asks for the page held in pageCount. The reload link asks
 * for page 1 again. Each request posts to the server on a background thread, and the handler hd
 * appends the returned rows to itemList, which the adapter shares. The handler then chooses which
 * view to show: the list, the empty view, or the failed view. A loading dialog guards against
 * overlapping requests, because every trigger except onStart checks dialog.isShowing() before it
 * fires.
 */
package com.zalvonix.chunan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvonix.chunan.R;
import com.zalvonix.chunan.adapter.TopUpRecordListAdapter;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.ManageActivity;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.common.SysMessage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopUpRecordActivity extends Activity implements View.OnClickListener{
	
	private ImageView back;
	private PullToRefreshListView topup_record;
	private LinearLayout refresh_empty_recordList, refresh_failed_recordList;
	private TextView txt_refresh_failed_proList_reload;
	/**
	 * Shared with recordAdapter, so each change must be followed by notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> itemList;
	
	private TopUpRecordListAdapter recordAdapter;
	
	/**
	 * Assigned by each checkTopUpRecord call; onStart makes the first call, so the refresh
	 * listeners never see it null.
	 */
	private Dialog dialog;
	private MyApplication myApp;
	
	private String userID="";
	
	/**
	 * Example: page 1 returns 10 rows and pageCount becomes 2; page 2 returns none and pageCount
	 * becomes 0, which blocks further pull-ups.
	 */
	private int pageCount=1;//下一次要加载的页码，0表示已到最后一页
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ManageActivity.push(this);
		setContentView(R.layout.topup_record_layout);
		init();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every return to this screen, so the list is rebuilt from page 1 and no rows are
		// appended twice.
		itemList.clear();
		recordAdapter.notifyDataSetChanged();
		pageCount=1;
		checkTopUpRecord(userID, pageCount);
	}
	
	private void init(){
		myApp=MyApplication.getInstance();
		userID=myApp.getPrePoint("userID");
		itemList=new ArrayList<HashMap<String,Object>>();
		refresh_empty_recordList=(LinearLayout) findViewById(R.id.refresh_empty_recordList);
		refresh_failed_recordList=(LinearLayout) findViewById(R.id.refresh_failed_recordList);
		txt_refresh_failed_proList_reload=(TextView) findViewById(R.id.txt_refresh_failed_proList_reload);
		topup_record=(PullToRefreshListView) findViewById(R.id.topup_record);
		// BOTH enables pull-down, which restarts from page 1, and pull-up, which loads the next
		// page.
		topup_record.setMode(PullToRefreshBase.Mode.BOTH);
		back=(ImageView) findViewById(R.id.back);
		recordAdapter=new TopUpRecordListAdapter(this, itemList);
		topup_record.setAdapter(recordAdapter);
		back.setOnClickListener(this);
		txt_refresh_failed_proList_reload.setOnClickListener(this);

		topup_record.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
					pageCount=1;
					itemList.clear();
					recordAdapter.notifyDataSetChanged();
					topup_record.requestLayout();
					// While a request is in flight this skips the fetch, so the refresh indicator
					// is cleared only when that request's reply arrives.
					if(!dialog.isShowing()){
	        			checkTopUpRecord(userID, pageCount);
	        		}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
                    // pageCount of 0 means the last page was reached, so no request is made and
                    // the indicator is cleared at once.
                    if(pageCount!=0){
                        	if(!dialog.isShowing()){
    	        			checkTopUpRecord(userID, pageCount);
                        	}
                   }else{
                	   myApp.showShortToast("已经是最后一页了~");
                	   // Posted rather than called directly, so the indicator is cleared after the
                	   // refresh callback has returned.
                	   topup_record.post(new Runnable() {
                           @Override
                           public void run() {
                        	   topup_record.onRefreshComplete();
                           }
                       });	
                   }
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			ManageActivity.pop(getClass());
			break;
		case R.id.txt_refresh_failed_proList_reload:
            itemList.clear();
            recordAdapter.notifyDataSetChanged();
			pageCount=1;
			// Shows the list again before refetching, so the failed view does not stay on screen
			// if the reply has rows.
			topup_record.requestLayout();
			topup_record.setVisibility(View.VISIBLE);
			refresh_empty_recordList.setVisibility(View.GONE);
			refresh_failed_recordList.setVisibility(View.GONE);
			if(!dialog.isShowing()){
    			checkTopUpRecord(userID, pageCount);
    		}
            break;
		default:
			break;
		}
	}
	
	private void checkTopUpRecord(String userID,int pageNO){
        // Sets dialog first so that the isShowing checks in the listeners see this request as
        // running.
        dialog = new SysMessage(this).showLoading("正在查询,请稍后...");
        JSONObject json = new JSONObject();
        try {
        	json.put("userID",userID);
        	// pageNO is 1-based and is sent as a number.
        	json.put("pageNO",pageNO);
        }catch (JSONException e) {//JSON异常
            myApp.showLongToast("请求超时！");
        }
        new Thread(){
        	@Override
            public void run(){
        		String jsonStr = HttpUtil.httpUtilPost("http://203.0.113.1:17777/sioChuNanWeb/checkBalanceRecord.do", json);
                Bundle b = new Bundle();
                b.putString("jsonMsg", jsonStr);
                Message message =new Message();
                message.setData(b);
                message.what = MsgWhat.CHECK_TOPUP_RECORD; 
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
				case MsgWhat.CHECK_TOPUP_RECORD:
					try {
						// The dialog is dismissed before parsing, so it also closes when parsing
						// fails.
						if(dialog!=null){
							dialog.dismiss();
		                }
						jsonObject = new JSONObject(jsonStr);
						if(Boolean.parseBoolean(jsonObject.get("success").toString())){
	                		JSONArray jsonarray = jsonObject.getJSONArray("record");
	        		        // Each row keeps four fields as strings under the same keys that the
	        		        // adapter reads.
	        		        for (int i = 0; i < jsonarray.length(); i++) {
	        		            JSONObject proObj = jsonarray.getJSONObject(i);
	        		            HashMap<String, Object> items = new HashMap<String, Object>();
	        		            items.put("bType", proObj.get("bType").toString());
	        		            items.put("use", proObj.get("use").toString());
	        		            items.put("money", proObj.get("money").toString());
	        		            items.put("recordTime", proObj.get("recordTime").toString());
	        		            itemList.add(items);
	        		        }
	        		        // A non-empty list with an empty new page means the end was reached;
	        		        // an empty list after any page means no records at all.
	        		        if(itemList.size()>0){
	                        	 if(jsonarray.length()>0){
	                    			 topup_record.setVisibility(View.VISIBLE);
	         					     refresh_empty_recordList.setVisibility(View.GONE);
	         					     refresh_failed_recordList.setVisibility(View.GONE);
	                    			 // Advances only when rows arrived, so a failed request
	                    			 // retries the same page on the next pull-up.
	                    			 pageCount++;
		                     		 recordAdapter.notifyDataSetChanged();
	                        	 }else{
	                        		 // When the first page is empty the else branch below runs
	                        		 // instead, and pageCount stays 1.
	                        		 pageCount=0;
	                        		 myApp.showShortToast("已经是最后一页了~");
	                        	 }
	                        }else{
	                        	topup_record.setVisibility(View.GONE);
                                refresh_empty_recordList.setVisibility(View.VISIBLE);
                                refresh_failed_recordList.setVisibility(View.GONE);
	                        }
		            	}else{
		            		topup_record.setVisibility(View.GONE);
                            refresh_empty_recordList.setVisibility(View.GONE);
                            refresh_failed_recordList.setVisibility(View.VISIBLE);
		            	}
		            	// Clears the refresh indicator whatever the outcome of parsing.
		            	topup_record.post(new Runnable() {
		                    @Override
		                    public void run() {
		                    	topup_record.onRefreshComplete();
		                    }
		                });	
					} catch (Exception e) {
						// A null reply, bad JSON or a missing key ends up here and shows the
						// failed view, as a false "success" does.
						topup_record.setVisibility(View.GONE);
                        refresh_empty_recordList.setVisibility(View.GONE);
                        refresh_failed_recordList.setVisibility(View.VISIBLE);
                        topup_record.post(new Runnable() {
		                    @Override
		                    public void run() {
		                    	topup_record.onRefreshComplete();
		                    }
		                });
					}
                	break;
			}
        }
    };
	
	
	

}
