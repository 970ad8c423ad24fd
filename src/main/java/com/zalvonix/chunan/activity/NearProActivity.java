/*
 * Shows products near the user's stored location in a pull-to-refresh list, filtered by category,
 * distance and sort choice. onCreate reads the location and root category, wires the views, then
 * starts two background requests: the category tree and the first product page. Both threads hand
 * their JSON replies to the handler hd, which parses them on the main thread into typeList or
 * proItemList and switches between the list, empty and failed views. Any choice in the three
 * filter popups overwrites type_Id, km or searchType, resets pageCount to 1 and reloads, while
 * pull gestures fetch page 1 again or the next page.
 */
package com.zalvonix.chunan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvonix.chunan.R;
import com.zalvonix.chunan.adapter.CategoryListAdapter;
import com.zalvonix.chunan.adapter.ProListAdapter;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.ManageActivity;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.common.SysMessage;
import com.zalvonix.chunan.util.ListStringUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearProActivity extends Activity implements View.OnClickListener {
	private MyApplication myApp;
	private Intent intent;
	/**
	 * Root category from the launching intent; it never changes here and selects which entries
	 * appear in the first level of the category popup.
	 */
	private String typeID;
	/**
	 * Set by every viewNearPro call, so the first request in onCreate makes it non-null before any
	 * pull or reload handler calls isShowing on it.
	 */
	private Dialog dialog;
	private PopupWindow mPopWin;
	private String typeName;
	/**
	 * Default distance filter, sent as "km"; it matches the "3km" label set in initPopupWindow.
	 */
	private String km = "3";
	private String searchType = "0";
	/**
	 * Category actually sent with each product request: it starts equal to typeID and is replaced
	 * by whatever category the user picks.
	 */
	private String type_Id;
	private ArrayList<HashMap<String, Object>> typeList = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> proItemList;
	/**
	 * Next page to request: 1 after any reset, incremented after each non-empty reply, and 0 once
	 * a reply comes back empty, which blocks further pull-up loads.
	 */
	private int pageCount = 1;
	/**
	 * Stay empty strings if the stored location cannot be parsed, and are then sent as-is.
	 */
	private String locLat = "";
	private String locLon = "";
	private TextView text1;
	private TextView text2;
	private TextView text3;
	private ImageView back;
	private ImageView search;
	private LinearLayout linLayout;
	private LinearLayout public_menu;
	private PullToRefreshListView proList;
	private ProListAdapter proAdapter;
	private ListView rootList;
	private FrameLayout flChild;
	private ListView childList;
	private TextView txt_refresh_failed_proList_reload;
	private LinearLayout refresh_empty_proList;
	private LinearLayout refresh_failed_proList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Must run before setContentView, otherwise the window feature request is rejected.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
		ManageActivity.push(this);
		myApp = MyApplication.getInstance();
		// 获取Intent对象
		intent = getIntent();
		typeID = intent.getStringExtra("typeID");
		type_Id = intent.getStringExtra("typeID");
		typeName = intent.getStringExtra("typeName");
		setContentView(R.layout.near_pro_list);

		// Runs before the first viewNearPro so the request carries the parsed coordinates rather
		// than the empty defaults.
		getLocation(MyApplication.sb);
		init();
		viewProType();
		// Type 1 marks a first load, so an empty reply shows the empty view instead of only a
		// toast.
		viewNearPro(type_Id, locLat, locLon, searchType, km, pageCount,1);
	}

	private void init(){
		proItemList = new ArrayList<HashMap<String, Object>>();
		initPopupWindow();
		refresh_empty_proList=(LinearLayout)findViewById(R.id.refresh_empty_proList);
		refresh_failed_proList=(LinearLayout)findViewById(R.id.refresh_failed_proList);
		txt_refresh_failed_proList_reload=(TextView)findViewById(R.id.txt_refresh_failed_proList_reload);
		back=(ImageView)findViewById(R.id.back);
		search = (ImageView) findViewById(R.id.search);
		proList=(PullToRefreshListView) findViewById(R.id.proList);
		// BOTH enables pull-down (reload page 1) and pull-up (next page) on the same list.
		proList.setMode(PullToRefreshBase.Mode.BOTH);
		proAdapter=new ProListAdapter(NearProActivity.this, proItemList);
		proList.setAdapter(proAdapter);
		
		back.setOnClickListener(this);
		search.setOnClickListener(this);
		txt_refresh_failed_proList_reload.setOnClickListener(this);
		//下拉、上拉刷新监听
		proList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				//下拉刷新
				pageCount=1;
        		proItemList.clear();
        		proAdapter.notifyDataSetChanged();
        		proList.requestLayout();
        		// Skips the request while a previous one's loading dialog is still up, so two
        		// replies cannot append to the same cleared list.
        		if(!dialog.isShowing()){
        			viewNearPro(type_Id, locLat, locLon, searchType, km, pageCount,2);
        		}
        		
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				//上拉加载
				if(pageCount!=0){
	        		if(!dialog.isShowing()){
	        			viewNearPro(type_Id, locLat, locLon, searchType, km, pageCount,2);
	        		}
	        	}else{
	        		myApp.showShortToast("已经是最后一页了~");
	    			// Posted rather than called directly so the refresh header resets after the
	    			// library finishes its own refresh start.
	    			proList.post(new Runnable() {
	                    @Override
	                    public void run() {
	                    	proList.onRefreshComplete();
	                    	
	                    }
	                });
	    		}
				
			}
		});
		proList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
            	// The product ID is read back from a view inside the row, not from proItemList by
            	// position.
            	TextView proID=(TextView)view.findViewById(R.id.proID);
            	Intent intent=new Intent(NearProActivity.this, ProDetailActivity.class);
            	Bundle data=new Bundle();
            	data.putString("proID", proID.getText().toString());
            	intent.putExtras(data);
            	
            	NearProActivity.this.startActivity(intent);
            }
		});
	}
	// 初始化PopupWindow
	private void initPopupWindow() {
		// Only wires the filter bar; the popups themselves are built on each click in
		// showPopupWindow.
		public_menu = (LinearLayout) this.findViewById(R.id.public_menu);
		text1 = (TextView) public_menu.findViewById(R.id.text1);
		text2 = (TextView) public_menu.findViewById(R.id.text2);
		text3 = (TextView) public_menu.findViewById(R.id.text3);
		linLayout = (LinearLayout) this.findViewById(R.id.near);
		// Initial labels correspond to the initial type_Id, km "3" and searchType "0".
		text1.setText(typeName);
		text2.setText("3km");
		text3.setText("默认");
		text1.setOnClickListener(NearProActivity.this);
		text2.setOnClickListener(NearProActivity.this);
		text3.setOnClickListener(NearProActivity.this);
	}

	private void  getLocation(StringBuffer jsonStr){
		try {
			// Only JSONException is caught; on it the coordinates keep their empty defaults.
			JSONObject jsonObject = new JSONObject(jsonStr.toString());
			locLat=(String) jsonObject.get("lat");
			locLon=(String) jsonObject.get("lon");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}	
		
	}
	
	// popupWindow子类目列表显示
	private void showPopupWindow(int width, int height, final TextView anchor,
			final int type, final ArrayList<HashMap<String, Object>> list) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.popup_category, null);
		rootList = (ListView) layout.findViewById(R.id.rootcategory);

		// Type 1 is the two-level category picker, type 2 the distance list, anything else the
		// sort list; each choice resets paging and reloads with type 1.
		if (type == 1) {
			ArrayList<HashMap<String, Object>> rootTypeLists = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < list.size(); i++) {
				// Builds the first level from entries whose parent is typeID; the adapter shows
				// "name" and keeps the category ID in "count". Example: with typeID "5", entry
				// {typeID "12", parentTypeID "5"} becomes row {name, count "12"}. parentTypeID
				// comes from optString, so it is never null.
				if (list.get(i).get("parentTypeID").equals(typeID)) {
					HashMap<String, Object> hm = new HashMap<String, Object>();
					hm.put("name", list.get(i).get("typeName"));
					hm.put("count", list.get(i).get("typeID"));
					rootTypeLists.add(hm);
				}
			}

			CategoryListAdapter rootCla = new CategoryListAdapter(this,
					rootTypeLists);
			rootList.setAdapter(rootCla);
			flChild = (FrameLayout) layout.findViewById(R.id.child_lay);
			childList = (ListView) layout.findViewById(R.id.childcategory);
			// The child pane stays hidden until a root row with children is clicked.
			flChild.setVisibility(View.INVISIBLE);
			// Sized from the filter bar: a bar 1000 px wide and 200 px high gives a 900 by 100 px
			// popup.
			mPopWin = new PopupWindow(layout, width * 9 / 10,
					height / 2, true);
			// A background is set because older platform versions need one before outside touches
			// dismiss a focusable popup.
			mPopWin.setBackgroundDrawable(new BitmapDrawable());
			mPopWin.showAsDropDown(anchor, 5, 1);
			mPopWin.update();

			rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					TextView count = (TextView) view.findViewById(R.id.count);
					TextView name = (TextView) view.findViewById(R.id.name);
					// The clicked root's ID is read from its "count" view and used as the parent
					// for the second level.
					String flTypeID = count.getText().toString();
					ArrayList<HashMap<String, Object>> flTypeLists = new ArrayList<HashMap<String, Object>>();
					for (int i = 0; i < list.size(); i++) {
						// Continuing the example, entry {typeID "20", parentTypeID "12"} appears
						// in the child pane after clicking row "12", and choosing it sets type_Id
						// to "20".
						if (list.get(i).get("parentTypeID").equals(flTypeID)) {
							HashMap<String, Object> hm = new HashMap<String, Object>();
							hm.put("name", list.get(i).get("typeName"));
							hm.put("count", list.get(i).get("typeID"));
							flTypeLists.add(hm);
						}
					}
					// Roots without children are applied directly in the else branch, so a leaf
					// needs one click and a branch needs two.
					if (flTypeLists.size() > 0) {
						CategoryListAdapter flCla = new CategoryListAdapter(
								NearProActivity.this, flTypeLists);
						childList.setAdapter(flCla);
						flChild.setVisibility(View.VISIBLE);
						childList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> adapterView,
									View view, int position, long id) {
								TextView name = (TextView) view
										.findViewById(R.id.name);
								text1.setText(name.getText().toString());
								TextView count = (TextView) view
										.findViewById(R.id.count);
								type_Id = count.getText().toString();
								proItemList.clear();
								proAdapter.notifyDataSetChanged();
								pageCount = 1;
								viewNearPro(type_Id, locLat, locLon,
										searchType, km, pageCount,1);
								mPopWin.dismiss();
							}
						});
					} else {
						text1.setText(name.getText().toString());
						type_Id = flTypeID;
						proItemList.clear();
						proAdapter.notifyDataSetChanged();
						pageCount = 1;
						viewNearPro(type_Id, locLat, locLon,
								searchType, km, pageCount,1);
						mPopWin.dismiss();
					}
				}
			});
		} else if(type==2){
			CategoryListAdapter cla = new CategoryListAdapter(this, list);
			rootList.setAdapter(cla);
			flChild = (FrameLayout) layout.findViewById(R.id.child_lay);
			// GONE, unlike INVISIBLE in type 1, gives the single list the whole popup.
			flChild.setVisibility(View.GONE);
			mPopWin = new PopupWindow(layout, width * 3 / 10,
					height / 4, true);
			mPopWin.setBackgroundDrawable(new BitmapDrawable());
			mPopWin.showAsDropDown(text2, 5, 1);
			mPopWin.update();
			rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					TextView count = (TextView) view.findViewById(R.id.count);
					TextView name = (TextView) view.findViewById(R.id.name);
					text2.setText(name.getText().toString());
					// anchor is text2 when called from onClick, so this repeats the label update
					// above.
					anchor.setText(name.getText());
					// The "count" value from ListStringUtil.kmTitle becomes the km field sent to
					// the server.
					km = count.getText().toString();
					proItemList.clear();
					proAdapter.notifyDataSetChanged();
					pageCount = 1;
					viewNearPro(type_Id, locLat, locLon, searchType,
							km, pageCount,1);
					mPopWin.dismiss();
				}
			});
		}else{
			CategoryListAdapter cla = new CategoryListAdapter(this, list);
			rootList.setAdapter(cla);
			flChild = (FrameLayout) layout.findViewById(R.id.child_lay);
			flChild.setVisibility(View.GONE);
			mPopWin = new PopupWindow(layout, width * 3 / 10,
					height / 3, true);
			mPopWin.setBackgroundDrawable(new BitmapDrawable());
			mPopWin.showAsDropDown(text3, 5, 1);
			mPopWin.update();
			rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					TextView count = (TextView) view.findViewById(R.id.count);
					TextView name = (TextView) view.findViewById(R.id.name);
					text3.setText(name.getText().toString());
					// For this list the "count" value is the code sent as searchType.
					searchType = count.getText().toString();
					proItemList.clear();
					proAdapter.notifyDataSetChanged();
					pageCount = 1;
					viewNearPro(type_Id, locLat, locLon, searchType,
							km, pageCount,1);
					mPopWin.dismiss();
				}
			});
		}
	}

	// 获取商品类目列表
	private void viewProType() {
		// Network work runs on a separate thread; the reply is parsed only in hd, on the main
		// thread.
		new Thread() {
			public void run() {
				String jsonStr = HttpUtil.httpUtilGet("http://203.0.113.10:17777/sioChuNanWeb/viewAllProType.do");
				Bundle bundle = new Bundle();
				// jsonStr is passed through unchecked; a null or malformed reply is handled by the
				// catch in hd.
				bundle.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(bundle);
				message.what = MsgWhat.VIEW_PRO_TYPE;
				hd.sendMessage(message);
			}
		}.start();
	}

	// 获取附近商品
	private void viewNearPro(final String proType, final String latitude,
			final String longitude, final String searchType, final String km,
			final int pageNO,final int type) {
		// Replaces the stored dialog each call; hd dismisses whichever dialog is current when the
		// reply arrives.
		dialog = new SysMessage(this).showLoading("正在查询,请稍后...");

		final JSONObject json = new JSONObject();
		try {
			json.put("laittude", latitude);
			json.put("longitude", longitude);
			json.put("searchType", searchType);
			json.put("typeID", proType);
			json.put("km", km);
			// pageNO is put as a number, unlike the other fields, which are strings.
			json.put("pageNO", pageNO); 
		} catch (JSONException e) {
			myApp.showLongToast("请求超时！");
		}

		new Thread() {
			public void run() {
				String jsonStr = HttpUtil.httpUtilPost("http://203.0.113.10:17777/sioChuNanWeb/SearchPros.do", json);

				Bundle bundle = new Bundle();
				bundle.putString("jsonMsg", jsonStr);//数据
				// Carried through the message so hd can tell a first load (1) from a pull or
				// reload (2).
				bundle.putInt("type", type);
				Message message = new Message();
				message.setData(bundle);
				message.what = MsgWhat.VIEW_NEAR_PRO;
				hd.sendMessage(message);
			}
		}.start();
	}
	/**
	 * Created during construction on the main thread, so messages sent from the worker threads are
	 * handled there and may touch views.
	 */
	private Handler hd = new Handler() {
		public void handleMessage(Message message) {
			super.handleMessage(message);
			Bundle bundle = message.getData();
			JSONArray jsonArr;
			JSONObject jsonObject;
			String jsonMsg = bundle.getString("jsonMsg");
			switch (message.what) {
			// 商品类目
			case MsgWhat.VIEW_PRO_TYPE:
				try {
					// Replaced before parsing, so a failed or unsuccessful reply leaves an empty
					// category list rather than the old one.
					typeList = new ArrayList<HashMap<String, Object>>();
					jsonObject = new JSONObject(jsonMsg);
					// Accepts a JSON boolean true or the string "true" in any case; anything else
					// counts as failure.
					boolean success = Boolean.parseBoolean(jsonObject.get("success").toString());
					if (success) {
						jsonArr = jsonObject.getJSONArray("proTypeList");
						// 根据JSONArray的长度取出所有的JSONObject
						for (int i = 0; i < jsonArr.length(); i++) {
							HashMap<String, Object> hm = new HashMap<String, Object>();
							// 取出JSONObject对象
							JSONObject jsonTypeObj = (JSONObject) jsonArr.get(i);
							hm.put("typeID", jsonTypeObj.optString("typeID"));
							hm.put("typeName",jsonTypeObj.optString("typeName"));
							hm.put("parentTypeID",jsonTypeObj.optString("parentTypeID"));
							typeList.add(hm);
						}
					} else {
						myApp.showLongToast("错误");
					}
				} catch (Exception e) {
					myApp.showLongToast(getResources().getString(R.string.error_msg));
				}

				break;
				//商品列表（search）
			case MsgWhat.VIEW_NEAR_PRO:
				try {
					int type=bundle.getInt("type");
					jsonObject = new JSONObject(jsonMsg);
					boolean success = Boolean.parseBoolean(jsonObject.get("success").toString());
					if (success) {
						//获取products的JSONArray对象
						jsonArr = jsonObject.getJSONArray("products");
						// Rows are appended to the existing list; callers that start over clear it
						// before requesting page 1.
						for (int i = 0; i < jsonArr.length(); i++) {
							//取出JSONObject对象
							JSONObject jsonProObj = jsonArr.getJSONObject(i);
							HashMap<String, Object> items = new HashMap<String, Object>();
							// get, not optString: a product missing any of these keys throws and
							// the whole reply takes the failure path below.
							items.put("proName", jsonProObj.get("proName").toString());
							items.put("proID", jsonProObj.get("proID").toString());
							items.put("proContent", jsonProObj.get("proContent").toString());
							items.put("proPrice",jsonProObj.get("proPrice").toString());
							items.put("proImage",jsonProObj.get("proImage").toString());
							items.put("km", jsonProObj.get("km").toString());
							items.put("salesCount",jsonProObj.get("salesCount").toString());
							proItemList.add(items);
						}
						if(type==1){//第一次加载
							// A non-empty first page moves pageCount from 1 to 2, so the next
							// pull-up asks for page 2.
							if(jsonArr.length()>0){
								proList.setVisibility(View.VISIBLE);
								refresh_empty_proList.setVisibility(View.GONE);
								refresh_failed_proList.setVisibility(View.GONE);
								pageCount++;
								proAdapter.notifyDataSetChanged();
							}else{
								proList.setVisibility(View.GONE);
								refresh_empty_proList.setVisibility(View.VISIBLE);
								refresh_failed_proList.setVisibility(View.GONE);
								proItemList.clear();
								proAdapter.notifyDataSetChanged();
								// Stops pull-up loading for a result set that has no rows at all.
								pageCount = 0;
							}
						}else{//上拉加载，用于加载分页
							if(jsonArr.length()>0){
								pageCount++;
								proAdapter.notifyDataSetChanged();
							}else{
								// An empty reply only stops further pull-up loading: paging keeps
								// the rows already shown, a refresh or reload leaves the list empty.
								pageCount = 0;
				        		myApp.showShortToast("已经是最后一页了~");
							}
						}
					} else {
						// success false shows the failed view with its reload link.
						proList.setVisibility(View.GONE);
						refresh_empty_proList.setVisibility(View.GONE);
						refresh_failed_proList.setVisibility(View.VISIBLE);
					}
					// Reached on every parsed reply, so the refresh header is reset and the dialog
					// is dismissed whatever the outcome.
					proList.post(new Runnable() {
                        @Override
                        public void run() {
                        	proList.onRefreshComplete();
                        }
                    });
					dialog.dismiss();
				} catch (Exception e) {
					// Null or malformed JSON, a missing success flag or a missing product field
					// all end here with the failed view.
					proList.setVisibility(View.GONE);
					refresh_empty_proList.setVisibility(View.GONE);
					refresh_failed_proList.setVisibility(View.VISIBLE);
					proList.post(new Runnable() {
                        @Override
                        public void run() {
                        	proList.onRefreshComplete();
                        }
                    });
					dialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};

	// 处理点击事件
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.back:
			ManageActivity.pop(getClass());
			break;
		case R.id.text1:
			// The popup is sized from the filter bar layout's current size; typeList is empty
			// until the category reply has arrived.
			showPopupWindow(linLayout.getWidth(), linLayout.getHeight(), text1,
					1, typeList);
			break;
		case R.id.search:
			intent = new Intent(this, SearchActivity.class);
			startActivity(intent);
			break;
		case R.id.text2:
			showPopupWindow(linLayout.getWidth(), linLayout.getHeight(), text2,
					2, ListStringUtil.kmTitle());
			break;
		case R.id.text3:
			showPopupWindow(linLayout.getWidth(), linLayout.getHeight(), text3,
					3, ListStringUtil.otherTitle());
			break;
		case R.id.txt_refresh_failed_proList_reload:
			// Mirrors a pull-down: page 1, empty list, list view shown again, and no request while
			// a load is in progress.
			pageCount=1; 
			proItemList.clear();
			proAdapter.notifyDataSetChanged();
			proList.requestLayout();
			proList.setVisibility(View.VISIBLE);
			refresh_empty_proList.setVisibility(View.GONE);
			refresh_failed_proList.setVisibility(View.GONE);
			if(!dialog.isShowing()){
				// Sent as type 2, so an empty reply here only shows a toast and does not switch to
				// the empty view.
				viewNearPro(type_Id, locLat, locLon, searchType, km, pageCount,2);
			}
			break;
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Both calls are requests the runtime may ignore.
		System.gc();
		System.runFinalization();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through the same ManageActivity.pop call as the back button; false is
		// returned for every key, reporting it as not consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ManageActivity.pop(getClass());
		}
		return false;
	}
}
