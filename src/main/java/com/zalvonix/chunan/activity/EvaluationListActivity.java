/*
 * Shows the evaluations of one product, read from the proID intent extra, as a pull-to-refresh
 * list loaded page by page. Each fetch opens a loading dialog and runs a GET on a worker thread.
 * The Handler turns the JSON reply into maps appended to evaluationItemList, the list the adapter
 * draws. It then switches between the list, an empty view and a failure view. pageCount is shared
 * between the fetch calls and the Handler: it names the next page to ask for, and 0 marks that no
 * further page exists.
 */
package com.zalvonix.chunan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvonix.chunan.R;
import com.zalvonix.chunan.adapter.EvaluationListAdapter;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.ManageActivity;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.common.StringToolkit;
import com.zalvonix.chunan.common.SysMessage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EvaluationListActivity extends Activity implements OnClickListener {
	
	private LinearLayout refresh_failed_List;
	
	private LinearLayout refresh_empty_List;
	
	private ImageView back;
	
	private Intent intent;
	
	/**
	 * Null if the extra is absent, in which case the query string carries the text null.
	 */
	private String proID = "";
	
	private ArrayList<HashMap<String, Object>> evaluationItemList;
	
	private TextView txt_refresh_failed_List_reload;
	
	private MyApplication myApp;
	
	private Dialog dialog;
	
	private PullToRefreshListView evaluationList;
	
	private EvaluationListAdapter evaluationAdapter;
	
	/**
	 * Next page to request, starting at 1; the Handler raises it after each page that returned
	 * rows and sets it to 0 once a later page comes back empty.
	 */
	private int pageCount = 1;
	
	private int pageSize = 20;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ManageActivity.push(this);
		myApp = MyApplication.getInstance();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.evaluation_list_layout);
		intent = getIntent();
		proID = intent.getStringExtra("proID");
		initData();
	}
	
	private void init() {
		back = (ImageView) findViewById(R.id.back);
		refresh_empty_List = (LinearLayout) findViewById(R.id.refresh_empty_List);
		refresh_failed_List = (LinearLayout) findViewById(R.id.refresh_failed_List);
		txt_refresh_failed_List_reload = (TextView) findViewById(R.id.txt_refresh_failed_List_reload);
		evaluationList = (PullToRefreshListView) findViewById(R.id.evaluationList);
		// 设置可以上拉下拉刷新
		evaluationList.setMode(PullToRefreshBase.Mode.BOTH);
		// The adapter holds this same list, so the code clears or appends to it in place and then
		// calls notifyDataSetChanged rather than replacing it.
		evaluationItemList = new ArrayList<HashMap<String, Object>>();
		evaluationAdapter = new EvaluationListAdapter(EvaluationListActivity.this, evaluationItemList);
		evaluationList.setAdapter(evaluationAdapter);
		back.setOnClickListener(this);
		txt_refresh_failed_List_reload.setOnClickListener(this);
		this.evaluationList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts from page 1 with an empty list, so the new rows replace the
				// old ones instead of following them.
				pageCount = 1;
				evaluationItemList.clear();
				evaluationAdapter.notifyDataSetChanged();
				evaluationList.requestLayout();
				// dialog is always set by the first fetch in initData before any pull is possible;
				// a dialog still showing means a request is in flight, so no second one is
				// started.
				if (!dialog.isShowing()) {
					getPropEvaluation(proID, pageCount, pageSize);
				}
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// For example, after pages of 20 and 5 rows, page 3 returns none and pageCount
				// becomes 0, so further pulls only toast and end the refresh spinner.
				if (pageCount != 0) {
					if (!dialog.isShowing()) {
						getPropEvaluation(proID, pageCount, pageSize);
					}
				} else {
					myApp.showShortToast("已经是最后一页了~");
					evaluationList.post(new Runnable() {
						
						@Override
						public void run() {
							evaluationList.onRefreshComplete();
						}
					});
				}
			}
		});
	}
	
	/**
	 * Created as a field initializer while the activity is constructed on the main thread, so
	 * replies are handled there.
	 */
	private Handler hd = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonStr = msg.getData().getString("jsonMsg");
			switch (msg.what) {
			case MsgWhat.PROEVALUATION:
				try {
					if (null != dialog) {
						dialog.dismiss();
					}
					JSONObject jsonObject = new JSONObject(jsonStr);
					if (Boolean.parseBoolean(jsonObject.get("success").toString())) {
						JSONArray evaluations = jsonObject.getJSONArray("evaluation");
						for (int i = 0; i < evaluations.length(); i++) {
							JSONObject evaluation = evaluations.getJSONObject(i);
							HashMap<String, Object> items = new HashMap<String, Object>();
							// The adapter reads the keys evaluationContext, evaluationTime and
							// evaluationUser; the server fields content, date and userAccount are
							// converted with toString.
							items.put("evaluationContext", evaluation.get("content").toString());
							items.put("evaluationTime", evaluation.get("date").toString());
							items.put("evaluationUser", StringToolkit.replaceStr(evaluation.get("userAccount").toString()));
							evaluationItemList.add(items);
						}
						// The test is on the whole list, so an empty first page shows the empty
						// view and leaves pageCount at 1, while an empty later page keeps the rows
						// and ends paging.
						if (evaluationItemList.size() > 0) {
							if (evaluations.length() > 0) {
								evaluationList.setVisibility(View.VISIBLE);
								refresh_empty_List.setVisibility(View.GONE);
								refresh_failed_List.setVisibility(View.GONE);
								pageCount++;
								evaluationAdapter.notifyDataSetChanged();
							} else {
								pageCount = 0;
								myApp.showShortToast("已经是最后一页了~");
							}
						} else {
							evaluationList.setVisibility(View.GONE);
							refresh_empty_List.setVisibility(View.VISIBLE);
							refresh_failed_List.setVisibility(View.GONE);
						}
					} else {
						// A reply with success not true shows the failure view, but rows already
						// loaded stay in the list until a reload or pull-down clears them.
						evaluationList.setVisibility(View.GONE);
						refresh_empty_List.setVisibility(View.GONE);
						refresh_failed_List.setVisibility(View.VISIBLE);
					}
					// Called on every path, including the catch below, so the pull gesture's
					// spinner never stays open after a reply.
					evaluationList.post(new Runnable() {
						
						@Override
						public void run() {
							evaluationList.onRefreshComplete();
						}
					});
				} catch (Exception e) {
					evaluationList.setVisibility(View.GONE);
					refresh_empty_List.setVisibility(View.GONE);
					refresh_failed_List.setVisibility(View.VISIBLE);
					evaluationList.post(new Runnable() {
						
						@Override
						public void run() {
							evaluationList.onRefreshComplete();
						}
					});
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			ManageActivity.pop(EvaluationListActivity.this.getClass());
			break;
		case R.id.txt_refresh_failed_List_reload:
			// Reload resets paging and the views exactly as a pull-down does, then fetches page 1
			// unless a request is already running.
			pageCount = 1;
			evaluationItemList.clear();
			evaluationAdapter.notifyDataSetChanged();
			evaluationList.requestLayout();
			evaluationList.setVisibility(View.VISIBLE);
			refresh_empty_List.setVisibility(View.GONE);
			refresh_failed_List.setVisibility(View.GONE);
			if (!dialog.isShowing()) {
				getPropEvaluation(proID, pageCount, pageSize);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * init must come first: the fetch's Handler uses the views and the list that init creates.
	 */
	private void initData() {
		init();
		getPropEvaluation(proID, pageCount, pageSize);
	}
	
	/**
	 * 分页获取商品评价
	 * 
	 * @param proID
	 * @param currentPage
	 * @param pageSize
	 */
	private void getPropEvaluation(final String proID, final int currentPage, final int pageSize) {
		dialog = new SysMessage(EvaluationListActivity.this).showLoading("正在查询,请稍后...");
		new Thread() {
			
			@Override
			public void run() {
				// currentPage and pageSize go into the query unencoded, so page 2 of 20 asks the
				// server for rows 21 to 40 under that server's own paging.
				String jsonStr = HttpUtil.httpUtilGet("http://203.0.113.10:17777/sioChuNanWeb/CheckProEvaluation.do?proID=" + proID + "&currentPage="
						+ currentPage + "&pageSize=" + pageSize);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.PROEVALUATION;
				hd.sendMessage(message);
			}
		}.start();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false after the pop, reporting the key as not consumed.
		if (keyCode == event.KEYCODE_BACK) {
			ManageActivity.pop(EvaluationListActivity.this.getClass());
		}
		return false;
	}
}
