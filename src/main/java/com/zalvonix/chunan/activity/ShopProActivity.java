/*
 * Shows one shop's products in a pull-to-refresh list, loaded page by page from a remote service,
 * with side actions for shop info, favouriting the shop, dialing it, showing it on a map and
 * deleting products. Each request runs on a new background thread that sends the raw JSON reply to
 * the handler hd, tagged with a MsgWhat code, so all view changes happen on the main thread.
 * proItemList is the same list the adapter renders, so every change to it is followed by
 * notifyDataSetChanged. pageCount drives paging: 1 starts over, each non-empty page advances it,
 * and 0 marks the end. The "type" extra decides whether the shop-center icon appears, where a tap
 * leads and whether a long press offers deletion.
 */
package com.zalvonix.chunan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvonix.chunan.R;
import com.zalvonix.chunan.adapter.ProListAdapter;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.ManageActivity;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.common.SysMessage;
import com.zalvonix.chunan.popupwindow.DeleteProPopUpWindow;
import com.zalvonix.chunan.popupwindow.ShangInfoPopUpWindow;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onClick also has cases for views that are not found in this layout (deletePro, shoucang,
 * shopContact, shangInfo_pop_layout); the popup windows are built with this activity as an
 * argument, and those clicks reach these cases.
 */
public class ShopProActivity extends Activity implements OnClickListener,OnItemClickListener,OnItemLongClickListener{

	private MyApplication myApp;
	private Intent intent;
	
	private ImageView back; // 返回
	private ImageView shopCenter; // 商家中心
	private PullToRefreshListView proList; // 商品列表
	private LinearLayout refresh_empty_proList; // 空白提示
	private LinearLayout refresh_failed_proList; // 加载失败
	private TextView txt_refresh_failed_proList_reload; // 重新加载
    private ShangInfoPopUpWindow shangWindow; //商家中心窗口
	private DeleteProPopUpWindow deleteWindow; // 删除商品窗口
	
	private Dialog dialog; // 提示框
	private ProListAdapter proAdapter; // 列表适配器
	/**
	 * This is the same instance handed to ProListAdapter in init, so it must be changed in place
	 * (add, remove, clear) and never reassigned.
	 */
	private ArrayList<HashMap<String, Object>> proItemList; // 列表数据
	/**
	 * Filled from each product-list reply and read by ShangInfoPopUpWindow and by the map,
	 * favourite and dial cases of onClick; isCollections keeps the raw JSON value until a
	 * favourite succeeds and sets it to true.
	 */
	private HashMap<String, Object> shopParamList; // 商家参数集合
	private String shopID; // 商家ID
    private String type; // 身份识别
    private String userID;//用户ID
    private Double latitude = 0.0; //商家纬度
    private Double longitude = 0.0; //商家经度
	/**
	 * 1 means the next request loads the first page; it grows by one after each non-empty page and
	 * is set to 0 once a page comes back empty.
	 */
	private int pageCount = 1;// 查询页数
	
	@SuppressLint("HandlerLeak") 
	private Handler hd = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonStr = msg.getData().getString("jsonMsg");
			JSONObject jsonObject;
			switch (msg.what) {
			case MsgWhat.VIEW_SHOP_PRO:
				
				try {
					
					// 关闭提示框
					if (dialog != null) { dialog.dismiss(); }
					// 获取Json返回格式
					jsonObject = new JSONObject(jsonStr);
					// 判断是否返回成功
					if (Boolean.parseBoolean(jsonObject.get("success").toString())) {
						
						// Only a type of "1" reveals the shop-center icon, and only after a
						// successful reply.
						if ("1".equals(type)) {
							shopCenter.setVisibility(View.VISIBLE);
						}
						// 获取商品详情
						JSONArray proArray = jsonObject.getJSONArray("product");
                        // 填充商品数据
						for (int i = 0; i < proArray.length(); i++) {
							JSONObject proListObject = proArray.getJSONObject(i);
							HashMap<String, Object> hashMap = new HashMap<String, Object>();
							hashMap.put("proName", proListObject.get("proName").toString());
							hashMap.put("proID", proListObject.get("proID").toString());
							hashMap.put("proContent", proListObject.get("proContent").toString());
							// The list's price column is taken from the proHighPrice field of the
							// reply.
							hashMap.put("proPrice", proListObject.get("proHighPrice").toString());
							hashMap.put("proImage", proListObject.get("proImage").toString());
							hashMap.put("salesCount", proListObject.get("salesCount").toString());
                            // Left blank, because no distance is shown for a single shop's
                            // products.
                            hashMap.put("km", "");
							proItemList.add(hashMap);
						}
						
						// Shop fields are overwritten with every page, so they always reflect the
						// latest reply.
						shopParamList.put("shopName", jsonObject.get("ShopName").toString());
						shopParamList.put("shopLocation", jsonObject.get("ShopLocation").toString());
						shopParamList.put("shopLatitude", jsonObject.get("ShopLatitude").toString());
						shopParamList.put("shopLongitude", jsonObject.get("ShopLongitude").toString());
						shopParamList.put("shopContact", jsonObject.get("ShopContact").toString());
						shopParamList.put("isCollections", jsonObject.get("isCollections"));
						
						
						// Example: a first page of 5 items makes size 5 and length 5, so the list
						// shows and pageCount becomes 2; if page 2 then returns 0 items, size
						// stays 5 and pageCount becomes 0, so later pull-ups only show the toast.
						// A first page of 0 items leaves size 0 and shows the empty view instead.
						if (proItemList.size() > 0) {
							if (proArray.length() > 0 ) {
								// 更改显示
								proList.setVisibility(View.VISIBLE);
								refresh_empty_proList.setVisibility(View.GONE);
								refresh_failed_proList.setVisibility(View.GONE);
								++pageCount;
								// 更新列表数据
								proAdapter.notifyDataSetChanged(); 
							} else {
								pageCount = 0;
								// 最后一页提示
								myApp.showShortToast("已经是最后一页了~");
							}
						} else {
							// 更改显示
							proList.setVisibility(View.GONE);
							refresh_empty_proList.setVisibility(View.VISIBLE);
							refresh_failed_proList.setVisibility(View.GONE);
						}
					} else {
						proList.setVisibility(View.GONE);
						refresh_empty_proList.setVisibility(View.GONE);
						refresh_failed_proList.setVisibility(View.VISIBLE);
					}

					// Posted so the pull indicator is reset after this message is handled; the
					// success, failure and catch paths all do this.
					proList.post(new Runnable() {
						
						@Override
						public void run() {
							// 刷新完成
							proList.onRefreshComplete();
						}
					});
				} catch (Exception e) {
					proList.setVisibility(View.GONE);
					refresh_empty_proList.setVisibility(View.GONE);
					refresh_failed_proList.setVisibility(View.VISIBLE);
					proList.post(new Runnable() {
						
						@Override
						public void run() {
							// 刷新完成
							proList.onRefreshComplete();
						}
					});
				}
				
				break;
			case MsgWhat.COLLECTIONPS:
			    try {
                    // 获取Json返回格式
                    jsonObject = new JSONObject(jsonStr);
                    // 判断是否返回成功
                    if (Boolean.parseBoolean(jsonObject.get("success").toString())) {
                        myApp.showLongToast("收藏成功");
                        // Marking it here makes a second tap show the already-favourited toast
                        // without sending another request.
                        shopParamList.put("isCollections", true);
                    } else {
                        myApp.showLongToast("错误");
                    }
                    // The info window closes on both a success and a failure reply, but stays open
                    // if the reply cannot be parsed.
                    shangWindow.dismiss();
                } catch (Exception e) {
                    myApp.showLongToast(getResources().getString(R.string.error_msg));
                }
			    break;
			case MsgWhat.DELETE_PRODUCE:
			    try {
                    // 获取Json返回格式
                    jsonObject = new JSONObject(jsonStr);
                    // 判断是否返回成功
                    if (Boolean.parseBoolean(jsonObject.get("success").toString())) {
                        myApp.showLongToast("删除成功！");
                        deleteWindow.dismiss();
                        // Parameter 1 is the list index stored at long press; the row is removed
                        // only after the server confirms the delete.
                        proItemList.remove(Integer.parseInt(String.valueOf(deleteWindow.getParam(1))));
                        proAdapter.notifyDataSetChanged();
                    } else {
                        myApp.showLongToast("错误");
                    }
                } catch (Exception e) {
                    myApp.showLongToast(getResources().getString(R.string.error_msg));
                }
                break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Registered with ManageActivity, which the back button and back key later use to pop this
		// activity.
		ManageActivity.push(this);
		
		myApp = MyApplication.getInstance();
		intent = getIntent();
		userID = myApp.getPrePoint("userID");
		// shopID and type come from the caller's intent, and userID from stored preferences; all
		// are read before init wires the views.
		shopID = intent.getStringExtra("shopID");
		type = intent.getStringExtra("type");
		setContentView(R.layout.activity_shop_pro_layout);
		init();
	}

	/**
	 * 初始化
	 */
	private void init(){
		
		proItemList = new ArrayList<HashMap<String,Object>>();
		shopParamList = new HashMap<String, Object>();
		back = (ImageView) findViewById(R.id.back);
		shopCenter = (ImageView) findViewById(R.id.shopCenter);
		refresh_empty_proList = (LinearLayout) findViewById(R.id.refresh_empty_proList);
		refresh_failed_proList = (LinearLayout) findViewById(R.id.refresh_failed_proList);
		txt_refresh_failed_proList_reload = (TextView) findViewById(R.id.txt_refresh_failed_proList_reload);
		proList = (PullToRefreshListView) findViewById(R.id.proList);
		// BOTH enables pull-down (reload from page 1) and pull-up (load the next page).
		proList.setMode(Mode.BOTH);
		proAdapter = new ProListAdapter(ShopProActivity.this, proItemList);
		proList.setAdapter(proAdapter);
		txt_refresh_failed_proList_reload.setOnClickListener(this);
		back.setOnClickListener(this);
		shopCenter.setOnClickListener(this);
		proList.setOnItemClickListener(this);
		// The long-click listener is set on the inner ListView returned by getRefreshableView.
		proList.getRefreshableView().setOnItemLongClickListener(this);
		
		proList.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down discards everything loaded and starts again from page 1.
				pageCount = 1;
				proItemList.clear();
				proAdapter.notifyDataSetChanged();
				proList.requestLayout();
				// A request is sent only when no loading dialog is showing, so a pull during a
				// load does not start a second one.
				if (!dialog.isShowing()) {
					viewShopPro(shopID, "0", pageCount,userID);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pageCount of 0 means an empty page was already seen, so only the toast is
				// shown and the indicator is reset.
				if (pageCount != 0) {
					if (!dialog.isShowing()) {
						viewShopPro(shopID, "0", pageCount,userID);
					}
				}else {
					myApp.showShortToast("已经是最后一页了~");
					proList.post(new Runnable() {
						
						@Override
						public void run() {
							proList.onRefreshComplete();
						}
					});
				}
			}
		});
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		// Runs each time the activity becomes visible, so returning from a detail or edit screen
		// reloads from page 1.
		proItemList.clear();
		proAdapter.notifyDataSetChanged();
		
		pageCount = 1;
		
		viewShopPro(shopID, "0", pageCount,userID);
		
	}
	
	/**
	 * 查询商家下商品
	 */
	private void viewShopPro(String shopID,String typeID,int pageNO,String userID){
		
		// A new loading dialog is created on every call and stored in the field; the handler
		// dismisses it when the reply arrives.
		dialog = new SysMessage(ShopProActivity.this).showLoading("正在查询,请稍后...");
		
		JSONObject json = new JSONObject();
		try {
			json.put("shopID", shopID);
			// Every caller in this class passes "0" as the type ID.
			json.put("typeID", typeID);
			json.put("pageNO", pageNO);
			json.put("userID", userID);
		} catch (JSONException e) {
			// The toast is shown on a JSON error, but the request below is still sent with
			// whatever fields were set.
			myApp.showLongToast("请求超时！");
		}
		
		new Thread(){
			public void run() {
				String jsonStr = HttpUtil.httpUtilPost("http://203.0.113.1:17777/sioChuNanWeb/ViewShopPro.do", json);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.VIEW_SHOP_PRO;
				hd.sendMessage(message);
			};
		}.start();
	}
	
	/**
	 * 删除商品
	 */
	private void deleteShopPro(String proID){
		
		new Thread(){
			public void run() {
				// The product ID is appended to the query string as it stands, and the reply is
				// handled under DELETE_PRODUCE.
				String jsonStr = HttpUtil.httpUtilGet("http://203.0.113.1:17777/sioChuNanWeb/DeleteProduce.do?proID=" + proID);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.DELETE_PRODUCE;
				hd.sendMessage(message);
			};
		}.start();
	}
	
	/**
	 * 收藏商家
	 */
	private void addCollectionShop(String userID,String shopID){
		
		JSONObject json = new JSONObject();
		try {
			json.put("userID", userID);
			json.put("psID", shopID);
			// The constant 2 is sent for type with the user and shop IDs.
			json.put("type", 2);
		} catch (JSONException e) {
			myApp.showLongToast("请求超时！");
		}
		
		new Thread(){
			public void run() {
				String jsonStr = HttpUtil.httpUtilPost("http://203.0.113.1:17777/sioChuNanWeb/AddCollectionPS.do", json);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.COLLECTIONPS;
				hd.sendMessage(message);
			};
		}.start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			ManageActivity.pop(getClass());
			break;
		case R.id.shopCenter:
			shangWindow = new ShangInfoPopUpWindow(ShopProActivity.this, ShopProActivity.this,shopParamList);
			shangWindow.showAtLocation((View) findViewById(R.id.shop), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			break;
		case R.id.deletePro:
			// Parameter 0 of the delete window is the product ID given to it at long press.
			deleteShopPro((String.valueOf(deleteWindow.getParam(0))));
			break;
		case R.id.txt_refresh_failed_proList_reload:
			pageCount = 1;
			proItemList.clear();
			proAdapter.notifyDataSetChanged();
			proList.requestLayout();
			proList.setVisibility(View.VISIBLE);
			refresh_empty_proList.setVisibility(View.GONE);
			refresh_failed_proList.setVisibility(View.GONE);
			if (!dialog.isShowing()) {
				viewShopPro(shopID, "0", pageCount,userID);
			}
			break;
		case R.id.shangInfo_pop_layout:
		    // Coordinates are stored as strings from the reply and parsed here before being passed
		    // to the map as param1 (latitude) and param2 (longitude).
		    latitude = Double.parseDouble(shopParamList.get("shopLatitude").toString());
		    longitude = Double.parseDouble(shopParamList.get("shopLongitude").toString());
		    Intent intent = new Intent(ShopProActivity.this, BasicMapActivity.class);//商家在地图中显示
			Bundle data = new Bundle();
			data.putDouble("param1", latitude);
			data.putDouble("param2", longitude);
			intent.putExtras(data);
		    startActivity(intent);
		    shangWindow.dismiss();
		    break;
		case R.id.shoucang:
			
			// An empty or null user ID means nobody is logged in, so no request is made.
			if ("".equals(userID) || userID == null) {
				myApp.showLongToast("尚未登录，请先登录！");	
			} else {
			
				if (Boolean.parseBoolean(shopParamList.get("isCollections").toString())) {
					myApp.showShortToast("已收藏");
				} else {
					addCollectionShop(myApp.getPrePoint("userID"), shopID);
					// The icon switches right away, before the server replies.
					shangWindow.shoucang.setImageResource(R.drawable.shoucang_2);
				}
			}
			
			break;
		case R.id.shopContact:
			// ACTION_DIAL opens the dialer with the shop's number filled in but does not place the
			// call.
			this.intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + shopParamList.get("shopContact").toString()));
			startActivity(this.intent);
			shangWindow.dismiss();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id)
	{
		TextView proID = (TextView) view.findViewById(R.id.proID);
		// A type of "1" opens the product detail screen; any other type opens the upload screen
		// for that product with an int type of 0.
		if (type.equals("1")) {
			
			Intent intent = new Intent(ShopProActivity.this, ProDetailActivity.class);
			Bundle data = new Bundle();
			data.putString("proID", proID.getText().toString());
			intent.putExtras(data);
			startActivity(intent);
		}else {
			
			Intent intent = new Intent(ShopProActivity.this, UploadProActivity.class);
			intent.putExtra("proID", proID.getText().toString());
			intent.putExtra("shopID", shopID);
			intent.putExtra("type", 0);
			startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Only a type of "2" gets the delete window; the stored index is the list position minus
		// one and is used later to remove the row from proItemList.
		if (type.equals("2")) {
			TextView proID= (TextView) view.findViewById(R.id.proID);
			deleteWindow = new DeleteProPopUpWindow(ShopProActivity.this, ShopProActivity.this,proID.getText().toString(), position-1);
			deleteWindow.showAtLocation((View) findViewById(R.id.shop), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
		}
		// Returning true consumes the long press for every type.
		return true;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Requests garbage collection and finalization once the activity is torn down.
		System.gc();
		System.runFinalization();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 捕捉返回事件按钮
			ManageActivity.pop(getClass());
		}
		// Returning false leaves the key unconsumed, so the default back handling still runs after
		// ManageActivity.pop.
		return false;
	}
}
