/*
 * Shows paged search results for a keyword: products when the type extra is 1 and shops when it is
 * 2, with pull-to-refresh at both ends. searchPS opens a loading dialog and fetches one page on a
 * background thread, then posts the raw JSON to the handler hd. hd runs on the main thread, turns
 * each result into a row map in proItemList, and switches between the list, empty and failed
 * views. pageCount carries the next page to fetch across requests and becomes 0 once a page comes
 * back empty. Pull-down, pull-up and the reload link all go through searchPS and skip it while the
 * dialog is showing.
 */
package com.zalvonix.chunan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvonix.chunan.R;
import com.zalvonix.chunan.adapter.FavoriteProListAdapter;
import com.zalvonix.chunan.adapter.ProListAdapter;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.ManageActivity;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.common.SysMessage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchItemActivity extends Activity implements OnClickListener, OnItemClickListener{

	private ImageView back;
	private PullToRefreshListView searchList; 
	/**
	 * Rows shown by whichever adapter is active. Pages are appended here, and the list is cleared
	 * only on pull-down or reload.
	 */
	private ArrayList<HashMap<String,Object>> proItemList;
	private Intent intent;
	private MyApplication myApp;
	/**
	 * The most recent loading dialog. The searchPS call in onCreate assigns it first, so the
	 * refresh and reload handlers that call isShowing on it only run once it exists. Its showing
	 * state is used to skip overlapping requests.
	 */
	private Dialog dialog;
	private TextView  txt_refresh_failed_proList_reload;
	private LinearLayout refresh_empty_proList,refresh_failed_proList;
	/**
	 * pageCount is the next page to request and starts at 1. A value of 0 marks that the last page
	 * was reached, after which pull-up only shows a toast.
	 */
	private int searchType,pageCount = 1;
	private ProListAdapter proAdapter;
	private FavoriteProListAdapter shopAdapter;
	private String searchKeyWord;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ManageActivity.push(this);
		intent = getIntent();
		searchKeyWord = intent.getStringExtra("searchKeyWord");
		// Defaults to 1, the product search, when the extra is absent.
		searchType = intent.getIntExtra("searchType", 1);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search_layout);
		init();
		// init must run first because it builds the adapters and views that the handler later
		// updates.
		searchPS(searchKeyWord,searchType,pageCount);
	}

	private void init() { 
		myApp = MyApplication.getInstance();
		proItemList = new ArrayList<HashMap<String,Object>>(); 
		back = (ImageView)findViewById(R.id.back);
		refresh_empty_proList = (LinearLayout)findViewById(R.id.refresh_empty_proList);
		refresh_failed_proList = (LinearLayout)findViewById(R.id.refresh_failed_proList);
		txt_refresh_failed_proList_reload = (TextView)findViewById(R.id.txt_refresh_failed_proList_reload);
		searchList = (PullToRefreshListView)findViewById(R.id.searchList);
		searchList.setMode(Mode.BOTH);
		// Both adapters wrap the same proItemList. The handler therefore fills it the same way for
		// either type and only notifies the adapter for the current type.
		if(searchType==1){
			proAdapter = new ProListAdapter(this, proItemList);
			searchList.setAdapter(proAdapter);
		}else if(searchType==2){
			shopAdapter = new FavoriteProListAdapter(this, proItemList);
			searchList.setAdapter(shopAdapter);
		}
		
		
		back.setOnClickListener(this);
		searchList.setOnItemClickListener(this);
		txt_refresh_failed_proList_reload.setOnClickListener(this);
		
		searchList.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts from page 1 and empties the list before refetching, so the
				// new page replaces the old rows instead of being appended.
				pageCount = 1;
				proItemList.clear();
				(searchType==1 ? proAdapter : shopAdapter).notifyDataSetChanged();
				searchList.requestLayout();
				if(!dialog.isShowing()) {
					searchPS(searchKeyWord,searchType,pageCount);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// When the end is already known, no request is made. onRefreshComplete is
				// therefore posted here, because otherwise nothing would stop the pull indicator.
				if(pageCount != 0) {
					if(!dialog.isShowing()) {
						searchPS(searchKeyWord,searchType,pageCount);
					}
				} else {
					myApp.showShortToast("已经是最后一页了~");
					searchList.post(new Runnable() {
						@Override
						public void run() {
							searchList.onRefreshComplete();
						}
					});
				}
			}
		});
	}
	
	private void searchPS(final String keyword,final int type,final int currentPage) {
		// The dialog is opened on the calling main thread before the worker starts, and the
		// handler dismisses it when the result arrives.
		dialog = new SysMessage(this).showLoading("正在查询,请稍后...");
		new Thread() {

			@Override  
		    public void run() {
				
				String jsonStr = "";
				// Requests one page of 20 results, with the keyword URI-encoded so spaces and
				// non-ASCII text survive in the query string. Whatever HttpUtil returns is passed
				// on unchecked; an empty or non-JSON string fails parsing in the handler and shows
				// the failed view.
				jsonStr = HttpUtil.httpUtilGet("http://203.0.113.10:17777/sioChuNanWeb/searchPS.do?type="+type+"&keyword="+Uri.encode(keyword)+"&currentPage="+currentPage+"&pageSize=20");
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				b.putInt("type", type);
				// The type travels with the message, so the handler parses the response with the
				// type the request was made for.
				Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.SEARCHPS;
				hd.sendMessage(message);
			}
		}.start();
	}
	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs on that thread and may touch the views.
	 */
	private Handler hd = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
            Bundle b = msg.getData(); 
            String jsonStr = b.getString("jsonMsg");
            switch(msg.what) {  
            case MsgWhat.SEARCHPS:
            	try{
            		if(dialog!=null){
            			dialog.dismiss();
            		}
            		JSONObject jsonObject = new JSONObject(jsonStr);
            		// success is read through toString and parseBoolean, so either a JSON boolean
            		// or the string "true" is accepted. Any other value counts as failure and
            		// shows the failed view.
            		boolean success = Boolean.parseBoolean(jsonObject.get("success").toString());
            		
            		if(success){
            			int type = b.getInt("type");
            			if(type==1){
            				JSONArray proItems = jsonObject.getJSONArray("proItems");
                			
                			for (int i = 0; i < proItems.length(); i++) {
        						JSONObject proItem = proItems.getJSONObject(i);
        						JSONArray proImages = proItem.getJSONArray("picList");
        						
        						HashMap<String, Object> items = new HashMap<String, Object>();
        						items.put("proName", proItem.get("proName").toString());
        						items.put("proID", proItem.get("proID").toString());
        						items.put("proContent", proItem.get("proContent").toString());
        						// Products store proHighPrice under the proPrice key. proImage
        						// gets the first picture's picLowName, or an empty string when
        						// picList is empty.
        						items.put("proPrice", proItem.get("proHighPrice").toString());
        						items.put("salesCount", proItem.get("salesCount").toString());
        						items.put("proImage", proImages.length()==0?"":proImages.getJSONObject(0).get("picLowName").toString());
        						items.put("km", "");
        						proItemList.add(items); 
                			}
                			
                			// There are three outcomes. If rows exist and this page added some,
                			// the list is shown and pageCount advances (page 1 with 20 rows leaves
                			// pageCount at 2). If rows exist but this page was empty, pageCount
                			// becomes 0 and the last-page toast shows. If there are no rows at
                			// all, the empty view shows.
                			if(proItemList.size() > 0) {
                				if(proItems.length() > 0) {
                					searchList.setVisibility(View.VISIBLE);
                    				refresh_empty_proList.setVisibility(View.GONE);
                    				refresh_failed_proList.setVisibility(View.GONE);
                    				pageCount++;
                    				proAdapter.notifyDataSetChanged();
                				} else {
                					pageCount = 0;
                					myApp.showShortToast("已经是最后一页了~");
                				}
                			} else {
                				searchList.setVisibility(View.GONE);
                				refresh_empty_proList.setVisibility(View.VISIBLE);
                				refresh_failed_proList.setVisibility(View.GONE);
                			}
            			}else if(type==2){
            				JSONArray shopItems = jsonObject.getJSONArray("shopItems");
                			
                			for (int i = 0; i < shopItems.length(); i++) {
                				JSONObject shopItem = shopItems.getJSONObject(i);
                				
                				HashMap<String, Object> items = new HashMap<String, Object>();
                				// Shop fields are stored under the product keys: shopName as
                				// proName, shopID as proID and shopLocation as proContent. This
                				// lets the shared row layout and onItemClick read both types the
                				// same way.
                				items.put("proName", shopItem.get("shopName").toString());
                				items.put("proID", shopItem.get("shopID").toString());
                				items.put("proContent", shopItem.get("shopLocation").toString());
                				items.put("proPrice", "");
                				items.put("salesCount", "");
                				items.put("cID", "");
                				items.put("proImage", "");
                				items.put("km", "2");
                				proItemList.add(items); 
                			}
                			
                			if(proItemList.size() > 0) {
                				if(shopItems.length() > 0) {
                					searchList.setVisibility(View.VISIBLE);
                    				refresh_empty_proList.setVisibility(View.GONE);
                    				refresh_failed_proList.setVisibility(View.GONE);
                    				pageCount++;
                    				shopAdapter.notifyDataSetChanged();
                				} else {
                					pageCount = 0;
                					myApp.showShortToast("已经是最后一页了~");
                				}
                			} else {
                				searchList.setVisibility(View.GONE);
                				refresh_empty_proList.setVisibility(View.VISIBLE);
                				refresh_failed_proList.setVisibility(View.GONE);
                			}
            			}
            		}else {
            			searchList.setVisibility(View.GONE);
            			refresh_empty_proList.setVisibility(View.GONE);
            			refresh_failed_proList.setVisibility(View.VISIBLE);
            		}
	    			// This runs on every path, including the catch below, so the pull-to-refresh
	    			// indicator always stops after a request.
	    			searchList.post(new Runnable() {
						@Override
						public void run() {
							searchList.onRefreshComplete();
						}
					});
            	}catch(Exception e){
            		searchList.setVisibility(View.GONE);
	        		refresh_empty_proList.setVisibility(View.GONE);
	        		refresh_failed_proList.setVisibility(View.VISIBLE);
	    			searchList.post(new Runnable() {
						@Override
						public void run() {
							searchList.onRefreshComplete();
						}
					});
            	}
				break;
            }
        };  
    };
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.back:
			ManageActivity.pop(getClass());
			break;
		case R.id.txt_refresh_failed_proList_reload:
			// Reload resets the same way as pull-down. It also makes the list visible again, since
			// the failed view hid it.
			pageCount = 1;
			proItemList.clear();
			(searchType==1 ? proAdapter : shopAdapter).notifyDataSetChanged();
			searchList.requestLayout();
			searchList.setVisibility(View.VISIBLE);
			refresh_empty_proList.setVisibility(View.GONE);
			refresh_failed_proList.setVisibility(View.GONE);
			if(!dialog.isShowing()) {
				searchPS(searchKeyWord,searchType,pageCount);
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			ManageActivity.pop(getClass());
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The ID is read from the clicked row's proID view, which holds the product ID for type 1
		// and the shop ID for type 2.
		TextView proID = (TextView)view.findViewById(R.id.proID);
		if(searchType==1){
			Intent intent = new Intent(this, ProDetailActivity.class);
			Bundle data = new Bundle();
			data.putString("proID", proID.getText().toString());
			intent.putExtras(data);
			startActivity(intent);
		}else{
			// Any type other than 1 opens the shop page, passing the ID as shopID and a fixed type
			// extra of "1".
			Intent intent = new Intent(this, ShopProActivity.class);
			
			intent.putExtra("shopID",proID.getText().toString());
			intent.putExtra("type","1");
			startActivity(intent);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
		System.runFinalization();
	}
}
