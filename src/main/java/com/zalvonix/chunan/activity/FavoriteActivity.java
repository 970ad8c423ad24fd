/*
 * Shows the user's favourite products and favourite shops on two swipeable tabs, with a cursor
 * image under the tab titles that slides to the selected tab. On start it sends one background
 * request for products (type 1) and one for shops (type 2). Each result is posted to the handler
 * hd, which parses the JSON on the main thread into a row list backing one adapter. A tap on a row
 * opens the product or shop screen, chosen by the row's km value. A long press opens a
 * DeleteProPopUpWindow; its delete action sends a delete request, and on success the row at the
 * remembered position is removed.
 */
package com.zalvonix.chunan.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.adapter.FavoriteProListAdapter;
import com.zalvonix.chunan.adapter.MyFavoriteViewPagerAdapter;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.ManageActivity;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.popupwindow.DeleteProPopUpWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private ImageView back;// 返回键

	private ImageView imageView;
	private TextView proTitle;
	private TextView shopTitle;
	private ViewPager viewPager;// 用来放置界面切换
	private List<View> views;// Tab页面列表
	private View favorite_pro, favorite_shop;
	private int offset = 0;// 动画图片偏移量
	private int bmpW;// 动画图片宽度
	private int currIndex = 0;// 当前页卡编号
	private ListView proList;
	private ListView shopList;
	private FavoriteProListAdapter proAdapter;
	private FavoriteProListAdapter shopAdapter;
	/**
	 * Backing lists shared with the adapters; the handler appends maps to them and then calls
	 * notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> proItemList;
	private ArrayList<HashMap<String, Object>> shopItemList;

	private MyApplication myApp;

	/**
	 * Filled in onCreate before init runs, because init sends requests that carry this ID.
	 */
	private String userID = "";

	/**
	 * The popup from the latest long press; the delete click and the delete response both read its
	 * params, so a long press must come before either.
	 */
	private DeleteProPopUpWindow deleteWindow;

	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which Android requires for window features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ManageActivity.push(FavoriteActivity.this);
		myApp = MyApplication.getInstance();
		this.userID = myApp.getPrePoint("userID");
		setContentView(R.layout.activity_favorite_layout);
		init();
	}

	/**
	 * 这里做初始化
	 */
	private void init() {
		this.back = (ImageView) this.findViewById(R.id.back);
		this.back.setOnClickListener(this);
		initImageView();
		initTextView();
		initViewPager();
		// initListView looks up the lists inside favorite_pro and favorite_shop, so it must run
		// after initViewPager has inflated them.
		initListView();

		// The two requests run in parallel and may answer in either order; each response carries
		// its type, so it fills only its own list.
		checkCollections(1, userID, 1);
		checkCollections(2, userID, 1);
	}

	/**
	 * ViewPager的ini初始化方法
	 */
	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.vPager);
		views = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		// The same layout is inflated twice, so each page has its own favoriteList ListView.
		favorite_pro = inflater.inflate(R.layout.favorite_list_layout, null);
		favorite_shop = inflater.inflate(R.layout.favorite_list_layout, null);
		views.add(favorite_pro);
		views.add(favorite_shop);
		viewPager.setAdapter(new MyFavoriteViewPagerAdapter(views));
		viewPager.setCurrentItem(0);
		// The listener computes its step from offset and bmpW when it is constructed, so
		// initImageView must run before this line.
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * TextView ini初始化方法
	 */
	private void initTextView() {
		proTitle = (TextView) findViewById(R.id.proTitle);
		shopTitle = (TextView) findViewById(R.id.shopTitle);
		proTitle.setOnClickListener(new MyOnClickListener(0));
		shopTitle.setOnClickListener(new MyOnClickListener(1));
	}

	/**
	 * 顶部导航栏ini初始化方法
	 */
	private void initImageView() {
		imageView = (ImageView) findViewById(R.id.cursor);
		bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.line_bottom_tab_selected).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Centres the cursor under the first half of the screen, e.g. screenW 720 and bmpW 100
		// give (360 - 100) / 2 = 130.
		offset = (screenW / 2 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		imageView.setImageMatrix(matrix);// 设置动画初始位置
	}

	private void initListView() {
		proList = (ListView) favorite_pro.findViewById(R.id.favoriteList);
		proList.setTag("1");
		shopList = (ListView) favorite_shop.findViewById(R.id.favoriteList);
		shopList.setTag("2");
		proList.setOnItemClickListener(this);
		proList.setOnItemLongClickListener(this);
		shopList.setOnItemClickListener(this);
		shopList.setOnItemLongClickListener(this);
		proItemList = new ArrayList<HashMap<String, Object>>();
		shopItemList = new ArrayList<HashMap<String, Object>>();
		// Both lists use the same adapter class; shop rows are stored under the same keys as
		// product rows so the one row layout can show either.
		proAdapter = new FavoriteProListAdapter(this, proItemList);
		shopAdapter = new FavoriteProListAdapter(this, shopItemList);
		proList.setAdapter(proAdapter);
		shopList.setAdapter(shopAdapter);
	}

	/**
	 * 用于显示用户收藏列表
	 * 
	 */
	private void checkCollections(final int type, final String userId,
			final int currentPage) {
		// The network call runs off the main thread, and the result goes through hd so that lists
		// and adapters are changed only on the main thread.
		new Thread() {
			@Override
			public void run() {
				String jsonStr = HttpUtil
						.httpUtilGet("http://203.0.113.10:17777/sioChuNanWeb/CheckCollections.do?type="
								+ type
								+ "&userId="
								+ userId
								+ "&currentPage="
								+ currentPage
								+ "&pageSize=100");
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				b.putInt("type", type);
				Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.VIEW_COLLECTIONS;
				hd.sendMessage(message);
			}
		}.start();
	}
	
	/**
	 * 用于删除收藏
	 * 
	 */
	private void deleteCollections(final String cID) {
		new Thread() {
			@Override
			public void run() {
				String jsonStr = HttpUtil
						.httpUtilGet("http://203.0.113.10:17777/sioChuNanWeb/DeleteCollectionPS.do?cID="
										+ cID);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.DELETE_COLLECTIONS;
				hd.sendMessage(message);
			}
		}.start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and can touch views.
	 */
	private Handler hd = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			String jsonStr = b.getString("jsonMsg");
			JSONObject jsonObject;
			switch (msg.what) {
			case MsgWhat.VIEW_COLLECTIONS:
				try {
					int type = b.getInt("type");
					// A null or malformed response, or a missing key, throws here or below and
					// ends in the catch with the error_msg toast.
					jsonObject = new JSONObject(jsonStr);
					if (Boolean.parseBoolean(jsonObject.get("success")
							.toString())) {
						if(type==1){
							JSONArray collectionPros = jsonObject
									.getJSONArray("collectionsPro");
							for (int i = 0; i < collectionPros.length(); i++) {
								JSONObject collectionPro = collectionPros
										.getJSONObject(i);
								JSONArray proImages = collectionPro.getJSONArray("picList");
								String image = "";
								// A product with no pictures gets the marker "pro_null" instead of
								// a picture name.
								if(proImages.length()==0){
									image = "pro_null";
								}else{
									image = proImages.getJSONObject(0).get("picLowName").toString();
								}
								HashMap<String, Object> items = new HashMap<String, Object>();
								items.put("proName", collectionPro.get("proName").toString());// 商品名称
								items.put("proID", collectionPro.get("proID").toString());// 商品ID
								items.put("proContent", collectionPro.get("proContent").toString());// 商品描述
								items.put("proPrice", collectionPro.get("proHighPrice").toString());// 商品价格
								items.put("salesCount", collectionPro.get("salesCount").toString());// 销量
								items.put("proImage", image);// 商品图片
								items.put("cID", collectionPro.get("cID").toString());// 收藏编号
								items.put("km", 1);//1为商品 2为店铺 用于区分
								// Rows are appended and never cleared, so each call for a type
								// adds to what that list already holds.
								proItemList.add(items);
							}
							proAdapter.notifyDataSetChanged();
						}else {
							JSONArray collectionPros = jsonObject
									.getJSONArray("collectionsShop");
							for (int i = 0; i < collectionPros.length(); i++) {
								JSONObject collectionPro = collectionPros
										.getJSONObject(i);
								HashMap<String, Object> items = new HashMap<String, Object>();
								// Shop fields go into product keys: the shop ID under proID and
								// the location under proContent; price, image and sales count are
								// empty.
								items.put("proName", collectionPro.get("proName").toString());// 店铺名
								items.put("proID", collectionPro.get("shopID").toString());// 店铺ID
								items.put("proContent", collectionPro.get("proLocation").toString());// 店铺位置
								items.put("proPrice", "");// 商品价格
								items.put("proImage", "");// 商品图片
								items.put("cID", collectionPro.get("cID").toString());// 收藏编号
								items.put("salesCount","");
								items.put("km", 2);//1为商品 2为店铺 为了区分
								shopItemList.add(items);
							}
							shopAdapter.notifyDataSetChanged();
						}
					} else {
						myApp.showLongToast("错误");
					}
				} catch (Exception e) {
					myApp.showLongToast(getResources().getString(
							R.string.error_msg));
				}
				break;
			case MsgWhat.DELETE_COLLECTIONS:
				try {
					jsonObject = new JSONObject(jsonStr);
					if (Boolean.parseBoolean(jsonObject.get("success")
							.toString())) {
						myApp.showLongToast("删除成功");
						// Param 2 of the window is the km text from the long-pressed row and param
						// 1 is its position, which picks the list and the index to remove.
						if(deleteWindow.getParam(2).toString().equals("1")){
							// Removes by position, which holds only if the list has not changed
							// since the long press.
							proItemList.remove(Integer.parseInt(deleteWindow.getParam(1).toString()));
							proAdapter.notifyDataSetChanged();
						}else{
							shopItemList.remove(Integer.parseInt(deleteWindow.getParam(1).toString()));
							shopAdapter.notifyDataSetChanged();
						}
						// The popup is closed only on success; on failure it stays open so the
						// user can try again.
						deleteWindow.dismiss();
					} else {
						myApp.showLongToast("错误");
					}

				} catch (Exception e) {
					myApp.showLongToast(getResources().getString(
							R.string.error_msg));
				}
			default:
				break;
			}

		}
	};

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back:
			ManageActivity.pop(this.getClass());
			break;
		// 点击删除后出发事件
		case R.id.deletePro:
			// Param 0 is the cID taken from the long-pressed row, and it is the only value sent
			// with the delete request.
			deleteCollections(String.valueOf(deleteWindow.getParam(0)));
			break;

		default:
			break;
		}

	}

	/**
	 * 头标点击监听
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {

			viewPager.setCurrentItem(index);
		}
	};

	/**
	 * 页卡切换监听
	 * 
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Distance between the cursor's positions under the two tabs, i.e. half the screen width:
		 * with the example above, 130 * 2 + 100 = 360.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Moves the cursor from the old tab's position to the new one; currIndex must still
			// hold the old page here.
			Animation animation = new TranslateAnimation(one * currIndex, one
					* arg0, 0, 0);
			currIndex = arg0;
			// Without fillAfter the cursor would snap back to its start after 300 ms.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			imageView.startAnimation(animation);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		 // The ID and the km flag are read back from the row's own TextViews rather than from the
		 // item maps.
		 TextView proID = (TextView) view.findViewById(R.id.proID);
		 TextView km = (TextView) view.findViewById(R.id.km);
		 if(km.getText().toString().equals("1")){
			 intent =new  Intent(FavoriteActivity.this,ProDetailActivity.class);
			 intent.putExtra("proID", proID.getText().toString());
			 startActivity(intent);
		 }else{
			 // A km value other than "1" is treated as a shop row.
			 intent =new  Intent(FavoriteActivity.this,ShopProActivity.class);
			 intent.putExtra("shopID", proID.getText().toString());
			 intent.putExtra("type", "1");
			 startActivity(intent);
		 }

		
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		 TextView cID = (TextView) view.findViewById(R.id.cID);
		 TextView km = (TextView) view.findViewById(R.id.km);
		 // The activity is passed as the window's click listener; the row's cID, position and km
		 // are stored in the window for the delete click and the delete response.
		 deleteWindow = new DeleteProPopUpWindow(this, this, cID.getText().toString() ,position,km.getText().toString());
		 
		 deleteWindow.showAtLocation((View) FavoriteActivity.this.findViewById(R.id.main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ManageActivity.pop(this.getClass());
		}
		// Returning false leaves the key unconsumed, so Android's own back handling still runs
		// after the pop.
		return false;
	}

}
