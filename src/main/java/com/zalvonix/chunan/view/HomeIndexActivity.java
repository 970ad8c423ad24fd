/*
 * Builds a home screen that fetches a banner list, promoted products and two campaign links from a
 * server, plus a server version used to offer an app update. Both requests run on plain worker
 * threads that hand the raw JSON text to the main-thread handler hd, which parses it and builds
 * views. The banner pager, its dot indicators and the ad list share positions, and an auto-advance
 * runnable starts once the first banner image is shown. A category grid, activity shortcuts and a
 * scroll listener that tints the title bar complete the screen, and each click opens another
 * activity with extras.
 */
package com.zalvonix.chunan.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout.LayoutParams;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.activity.ADWebActivity;
import com.zalvonix.chunan.activity.HuodongActivity;
import com.zalvonix.chunan.activity.NearProActivity;
import com.zalvonix.chunan.activity.ProDetailActivity;
import com.zalvonix.chunan.activity.SearchActivity;
import com.zalvonix.chunan.activity.ShopProActivity;
import com.zalvonix.chunan.activity.TuijianErweimaActivity;
import com.zalvonix.chunan.adapter.TypeAdapter;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.IndexScrollView;
import com.zalvonix.chunan.common.IndexScrollView.OnScrollListener;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.common.Utils;
import com.zalvonix.chunan.dialog.DownloadDialog;
import com.zalvonix.chunan.downloadutil.DownLoadImage;
import com.zalvonix.chunan.entity.ADItem;
import com.zalvonix.chunan.util.ImageFileCache;
import com.zalvonix.chunan.util.ImageMemoryCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */

public class HomeIndexActivity extends Activity implements OnClickListener,OnScrollListener {

	//显示商品
	private LinearLayout showPro;
	//全局类
	private MyApplication myApp;
	//自定义类别的标题
	private GridView gv_type;
	/**
	 * Custom scroll view whose reported scroll offset onScroll compares with
	 * viewPagerLayoutHeight.
	 */
	private IndexScrollView indexScrollView;
	private ImageView hd_rm_pro,hd_mrsj_pro,hd_thzq_pro,hd_hdzq_pro,hd_one_yuan,hd_xingyun;
	private LinearLayout viewPagerLayout,titleBar,search_layout;
	/**
	 * Height of the banner area in pixels, read once the window has focus; it stays 0 until then,
	 * so every scroll position counts as past the banner.
	 */
	private int viewPagerLayoutHeight;
	/*轮播是否已启动*/
	private boolean loopPlayState = false;
	/*数据*/
	private List<ADItem> mData = null;
	// 图片集合
	private List<ImageView> mImageViewList = null;
	// 自定义的小圆点
	private List<View> mViewList = null;
	/* 索引类的成员变量 */
	private ImageView erweima,typeSelectIconDown,typeSelectIconUp;
	private ViewPager mViewPager = null;
	/**
	 * Replaced by a new instance once the ad reply arrives; the one set in initWidget has no pages
	 * because the image list is still empty then.
	 */
	private MyPagerAdapter adapter = null;
	private TextView tv_load_info;
	private EditText search;
	private TypeAdapter typeAdapter;
	private ArrayList<Integer> types;

	private LinearLayout mCustomSpace = null;
	/**
	 * Schedules the banner loop on the main thread; onDestroy removes the pending loop from it.
	 */
	private Handler mHandler = null;
	/*图片缓存*/
	private ImageMemoryCache memoryCache;
	/**
	 * Disk tier behind memoryCache: getBitmap checks memory first, and DownLoad writes to both.
	 */
	private ImageFileCache fileCache;
	//当前经纬度
	private String locLat="",locLon="";
	//活动数据
	private HashMap<String,Object> oneyuanHM,xingyunHM;
	/*
	 * 轮播循环任务
	 */
	Runnable loopPlay = new Runnable() {
		// Advances the banner one page per run and wraps from the last ad to the first; with three
		// ads the pages go 0, 1, 2, 0. Each run reposts itself, so only one chain may be started,
		// which loopPlayState guards.
		@Override
		public void run() {
			int position = mViewPager.getCurrentItem();
			if (position == mData.size() - 1) {
				// 第0页
				position = 0;
				mViewPager.setCurrentItem(position);
			} else {
				// 显示下一页
				mViewPager.setCurrentItem(++position);
			}
			// The first run is posted with a three-second delay from DownLoad or instantiateItem;
			// every later run waits five seconds.
			mHandler.postDelayed(loopPlay, 5000);
		}
	};
	/* 主线程中的handler */
	private Handler hd = new Handler() {
		// Runs on the main thread, so the view building below is allowed here; both message kinds
		// carry the raw response text under the key jsonMsg.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			String jsonStr = b.getString("jsonMsg");
			switch (msg.what) {
			case MsgWhat.SEARCHAD:
				try {
					JSONObject jsonObject=new JSONObject(jsonStr);
					// success is read as text and parsed, so a JSON boolean true and the string
					// true both count; anything else skips the whole update without a message.
					if(Boolean.parseBoolean(jsonObject.get("success").toString())){
						// Each campaign becomes a two-entry map with title and path, which the
						// hd_one_yuan and hd_xingyun clicks read later.
						JSONObject oneyuanJson=jsonObject.getJSONObject("oneyuan");
						JSONObject xingyunJson=jsonObject.getJSONObject("xingyun");
						
						if(oneyuanJson!=null){
							oneyuanHM = new HashMap<String, Object>();
							oneyuanHM.put("title", oneyuanJson.get("name").toString());
							oneyuanHM.put("path", oneyuanJson.get("value").toString());	
						}
						if(xingyunJson!=null){
							xingyunHM = new HashMap<String, Object>();
							xingyunHM.put("title", xingyunJson.get("name").toString());
							xingyunHM.put("path", xingyunJson.get("value").toString());
						}
						
						JSONArray ads=jsonObject.getJSONArray("ad");
						JSONArray pros=jsonObject.getJSONArray("pro");
						// mData is replaced by the parsed ad list; the banner images built below
						// use the same positions, so the pager and ClickListener look up mData
						// with the image's index.
						mData=Utils.fromJson(ads.toString());
						for(int i=0;i<pros.length();i++){
							JSONObject json=pros.getJSONObject(i);
							// One row per product is inflated and appended to showPro; rows
							// accumulate, so a second reply would add its rows after the first
							// set.
							final View convertView = LayoutInflater.from(HomeIndexActivity.this).inflate(R.layout.home_pro_item, null);
							
							ImageView proImage=(ImageView)convertView.findViewById(R.id.proImage);
							TextView proName=(TextView)convertView.findViewById(R.id.proName);
							TextView proID=(TextView)convertView.findViewById(R.id.proID);
							TextView proContent=(TextView)convertView.findViewById(R.id.proContent);
							TextView proPrice=(TextView)convertView.findViewById(R.id.proPrice);
							TextView salesCount=(TextView)convertView.findViewById(R.id.salesCount);
							ImageView shakeImage=(ImageView)convertView.findViewById(R.id.shakeImage);
							TextView shakeText=(TextView)convertView.findViewById(R.id.shakeText);
							// The shake icon and text are made visible on every row in this list.
							shakeImage.setVisibility(View.VISIBLE);
							shakeText.setVisibility(View.VISIBLE);
							// The product id is kept in a TextView on the row, which is where the
							// row's click handler reads it back.
							proID.setText(json.get("proID").toString());
							proName.setText(json.get("proName").toString());
							// An empty description or the literal text null shows a fixed
							// placeholder instead.
							if(json.get("proContent").toString().equals("")||json.get("proContent").toString()==null||json.get("proContent").toString().toString().equals("null")){
								proContent.setText("暂无简介");
							}else{
								proContent.setText(json.get("proContent").toString());
							}
							proPrice.setText(json.get("proHighPrice").toString());
							
							// A missing, empty or null sales count renders as the label followed
							// by 0.
							String saleCount = json.get("salesCount").toString();
							if(saleCount!=null && !"".equals(saleCount) && !"null".equals(saleCount))
							{
								salesCount.setText(HomeIndexActivity.this.getResources().getString(R.string.salesCount_text) + saleCount);
							}else
							{
								salesCount.setText(HomeIndexActivity.this.getResources().getString(R.string.salesCount_text) + "0");
							}
							
							String imagePath=json.get("proImage").toString();
							//加载图片
							if("".equals(imagePath)){
								proImage.setImageResource(R.drawable.pro_loader);
							}else
							{
								DownLoadImage dlImgae = new DownLoadImage(HomeIndexActivity.this,proImage,2,0);
								Bitmap bitmap = dlImgae.getBitmap("http://203.0.113.10:17777/shopWeb/pictureUpload/"+imagePath);
								if(bitmap==null)
								{
									dlImgae.execute("http://203.0.113.10:17777/shopWeb/pictureUpload/"+imagePath);
								}
								else
								{
									proImage.setImageBitmap(bitmap);
								}
							}
							
							// The listener reads the id from the clicked row view instead of
							// capturing json, so each row opens ProDetailActivity with its own
							// proID.
							convertView.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View view) {
									TextView proID=(TextView)view.findViewById(R.id.proID);
									Intent intent = new Intent(HomeIndexActivity.this,ProDetailActivity.class);
									Bundle data = new Bundle();
									data.putString("proID", proID.getText().toString());
									intent.putExtras(data);
				        	        startActivity(intent);
								}
							});
							showPro.addView(convertView);
						}
						// The loading text is hidden once products are laid out, even when the
						// product array is empty.
						tv_load_info.setVisibility(View.GONE);
						
						// For each ad, one full-size ImageView for the pager and one 14 by 14 dot
						// with 3-pixel side margins are added, so both lists hold index i for ad
						// i.
						for (int i = 0; i < ads.length(); i++) {
							// 动态创建ImageView
							ImageView imageView = new ImageView(HomeIndexActivity.this);
							imageView.setLayoutParams(new LayoutParams(
									LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
							// The listener stores i, which ClickListener uses to find the matching
							// ADItem.
							imageView.setOnClickListener(new ClickListener(i));
							mImageViewList.add(imageView);
							// 创建自定义小圆点
							View view = new View(HomeIndexActivity.this);
							// 设置小圆点宽高
							LayoutParams layoutParams = new LayoutParams(14,14);
							layoutParams.setMargins(3, 0, 3, 0);
							view.setLayoutParams(layoutParams);
							// 设置小圆点背景选择器
							view.setBackgroundResource(R.drawable.dot_normal);
							// 添加到线性布局
							mCustomSpace.addView(view);
							// 统一管理
							mViewList.add(view);
						}
						// A fresh adapter makes the pager reread the now-filled image list;
						// instantiateItem then loads each page's bitmap.
						adapter = new MyPagerAdapter();
						mViewPager.setAdapter(adapter);
					}
				} catch (Exception exception) {
					// Any failure while parsing or building views shows one generic error toast;
					// rows added before the failure stay on screen.
					myApp.showLongToast(getResources().getString(R.string.error_msg));
				}
				break;
			case MsgWhat.VERSION://服务器版本号
				try {
					JSONObject jsonObject=new JSONObject(jsonStr);
					if(Boolean.parseBoolean(jsonObject.get("success").toString())){
						// The server version must be an integer string; a parse failure lands in
						// the empty catch and no update prompt appears.
						myApp.serverVersion=Integer.parseInt(jsonObject.get("version").toString());
						checkVersion();
					}
				} catch (Exception exception) {
					//取不到版本号时不提示升级
				}
				break;
			}
		}
	};
	/**
	 * Starts the version request first; its reply is handled later on the main thread, after
	 * setContentView has run. The caches are created before initWidget so they exist before the ad
	 * reply can create pages.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_index_layout);
		myApp=MyApplication.getInstance();
		getServerVersion();
		memoryCache=new ImageMemoryCache(HomeIndexActivity.this);
		fileCache = new ImageFileCache();
		initWidget();
		initCategory();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the banner loop, which would otherwise keep reposting itself after the screen is
		// gone.
		mHandler.removeCallbacks(loopPlay);
	}
	
	/*初始化布局*/
	private void initWidget() {
		showPro=(LinearLayout)findViewById(R.id.showPro);
		mViewPager = (ViewPager)findViewById(R.id.viewpager);
		search=(EditText)findViewById(R.id.search);
		mCustomSpace = (LinearLayout)findViewById(R.id.custom_space);
		tv_load_info = (TextView)findViewById(R.id.tv_load_info);
		erweima=(ImageView)findViewById(R.id.erweima);
		hd_rm_pro=(ImageView)findViewById(R.id.hd_rm_pro);
		hd_mrsj_pro=(ImageView)findViewById(R.id.hd_mrsj_pro);
		hd_thzq_pro=(ImageView)findViewById(R.id.hd_thzq_pro);
		hd_hdzq_pro=(ImageView)findViewById(R.id.hd_hdzq_pro);
		// mHandler and the three lists must exist before loadData, because the reply handler
		// appends to them.
		mHandler = new Handler();
		mData = new ArrayList<ADItem>();
		mImageViewList = new ArrayList<ImageView>();
		mViewList = new ArrayList<View>();
		adapter = new MyPagerAdapter();
		// The location is parsed before loadData so searchAD sends the current coordinates; if
		// parsing fails both stay empty strings.
		getLocation(MyApplication.sb);
		loadData();
		// This first adapter has zero pages; it is replaced when the ad reply arrives.
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(new MyPageChangeListener());
		erweima.setOnClickListener(this);
		search.setOnClickListener(this);
		hd_rm_pro.setOnClickListener(this);
		hd_mrsj_pro.setOnClickListener(this);
		hd_thzq_pro.setOnClickListener(this);
		hd_hdzq_pro.setOnClickListener(this);
		
		hd_one_yuan=(ImageView)findViewById(R.id.hd_one_yuan);
		hd_xingyun=(ImageView)findViewById(R.id.hd_xingyun);
		hd_one_yuan.setOnClickListener(this);
		hd_xingyun.setOnClickListener(this);
		
		indexScrollView=(IndexScrollView)findViewById(R.id.sv_first_sc);
		viewPagerLayout=(LinearLayout)findViewById(R.id.viewPagerLayout);
		titleBar=(LinearLayout)findViewById(R.id.titleBar);
		search_layout=(LinearLayout)findViewById(R.id.search_layout);
		// Scroll callbacks reach onScroll, which switches the title bar style.
		indexScrollView.setOnScrollListener(this);
		
		typeSelectIconDown=(ImageView)findViewById(R.id.typeSelectIconDown);
		typeSelectIconDown.setOnClickListener(this);
		
		typeSelectIconUp=(ImageView)findViewById(R.id.typeSelectIconUp);
		typeSelectIconUp.setOnClickListener(this);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);
		// getHeight returns 0 before layout, so the height is captured when the window gains
		// focus, after the first layout pass.
		if(hasFocus)
		{
			viewPagerLayoutHeight = viewPagerLayout.getHeight();
		}
	}
	
	/**
	 * Starts with the first four category icons; the down arrow in onClick appends four more, so
	 * grid positions 0 to 7 map to type ids 1 to 8.
	 */
	public void initCategory()
	{
		gv_type=(GridView)findViewById(R.id.gv_type);
		types = new ArrayList<Integer>();
		types.add(R.drawable.menu_01);
		types.add(R.drawable.menu_02);
		types.add(R.drawable.menu_03);
		types.add(R.drawable.menu_04);
		typeAdapter = new TypeAdapter(types, HomeIndexActivity.this);
		gv_type.setAdapter(typeAdapter);
		gv_type.setOnItemClickListener(new OnItemClickListener(){
			// The intent and bundle are shared by all clicks; each click overwrites typeID and
			// typeName in the same bundle before launching, so position 2 sends typeID 3.
			Intent intent = new Intent(HomeIndexActivity.this,NearProActivity.class);
			Bundle data = new Bundle();
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				switch(position)
				{
					case 0:
						data.putString("typeID", "1");//干货
						data.putString("typeName", "粮油干货");
						intent.putExtras(data);
						startActivity(intent);
					break;
					case 1:
						data.putString("typeID", "2");//调料
						data.putString("typeName", "烘焙调料");
						intent.putExtras(data);
						startActivity(intent);
					break;
					case 2:
						data.putString("typeID", "3");//海鲜
						data.putString("typeName", "海鲜");
						intent.putExtras(data);
						startActivity(intent);
					break;
					case 3:
						data.putString("typeID", "4");//蔬菜
						data.putString("typeName", "蔬菜");
						intent.putExtras(data);
						startActivity(intent);
					break;
					case 4:
						data.putString("typeID", "5");//水果
						data.putString("typeName", "水果");
						intent.putExtras(data);
						startActivity(intent);
					break;
					case 5:
						data.putString("typeID", "6");//滋补
						data.putString("typeName", "滋补养身");
						intent.putExtras(data);
						startActivity(intent);
					break;
					case 6:
						data.putString("typeID", "7");//肉蛋禽
						data.putString("typeName", "肉蛋禽");
						intent.putExtras(data);
						startActivity(intent);
					break;
					case 7:
						data.putString("typeID", "8");//更多
						data.putString("typeName", "更多");
						intent.putExtras(data);
						startActivity(intent);
					break;
				}
			}
		});
	}
	
	
	/**
	 * Sends the ad request with whatever coordinates getLocation set, which may be empty strings.
	 */
	private void loadData() {
		searchAD(locLat, locLon);
	}
	
	//获取经纬度
	private void getLocation(StringBuffer jsonStr) {
		// Reads lat and lon from the application's stored JSON text; malformed text leaves the
		// earlier values, which start as empty strings.
		try {
			JSONObject jsonObject=new JSONObject(jsonStr.toString());
			locLat=(String) jsonObject.get("lat");
			locLon=(String) jsonObject.get("lon");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 从内存缓存或文件缓存获取图片
	 */
	public Bitmap getBitmap(String url) {
		// Checks memory, then the file cache; any hit, a memory hit included, is written back to
		// memory so the next lookup is served from memory. Returns null when both miss, which
		// makes instantiateItem start a DownLoad.
		Bitmap result = memoryCache.getBitmapFromCache(url);// 从缓存中取出对应的图片
		if (result == null) 
		{// 缓存中没有该图片
			result = fileCache.getImage(url);// 文件缓存中获取
		}
		if (result != null) 
		{
			memoryCache.addBitmapToCache(url, result);
		}
		return result;
	}
	
	/***** 区域滑动监听事件 *****/
	private class MyPageChangeListener implements OnPageChangeListener 
	{
		/**
		 * Index of the dot currently highlighted; it starts at 0, matching the first page.
		 */
		private int historyPosition = 0;
		@Override
		public void onPageScrollStateChanged(int position) {
		}
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}
		/**
		 * Moves the highlight: the old dot goes back to normal and the newly selected one gets the
		 * focused background, so going from page 1 to 2 resets dot 1 and lights dot 2.
		 */
		@Override
		public void onPageSelected(int position) {
			/**
			 * 更换小圆点背景选择器
			 */
			mViewList.get(historyPosition).setBackgroundResource(R.drawable.dot_normal);
			mViewList.get(position).setBackgroundResource(R.drawable.dot_focused);
			// 历史位置 = 当前位置
			historyPosition = position;
		}
	}
	
	
	/**
	 * 取得服务器版本号，存入myApp.serverVersion后检查版本
	 */
	private void getServerVersion(){
		// Runs the network call off the main thread and delivers the reply to hd with what
		// VERSION, where checkVersion runs.
		new Thread() {
			public void run() {
				String jsonStr = HttpUtil.httpUtilGet("http://203.0.113.10:17777/sioChuNanWeb/getVersion.do");
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.VERSION;
				hd.sendMessage(message);
			}
		}.start();
	}
	
	/**
	 * 检查版本
	 */
	public void checkVersion(){
		// Prompts only when the installed versionCode is lower than the server's; equal or higher
		// values show nothing.
		if( myApp.versionCode < myApp.serverVersion ){
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("软件升级")
				.setMessage("发现新版本建议立即更新使用")
				.setPositiveButton("更新",new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DownloadDialog download = new DownloadDialog(HomeIndexActivity.this, "http://203.0.113.10:17777/shopWeb/app/chunanandroid.apk",""); // 设置下载地址
						// The download type is set on the class after the dialog is built and
						// before it is shown.
						DownloadDialog.DOWNLOAD_TYPE = 1;
						download.show();
					}
			
				})
				.setNegativeButton("稍后更新",new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			// Not cancelable, so the user must pick one of the two buttons to close it.
			alert.setCancelable(false);
			alert.create().show();
		}
	}
	
	/*加载图片,判断是否需要从网路检索组装数据*/
	private final class DownLoad extends AsyncTask<String, Void, Bitmap> 
	{
		private ImageView mImageView;

		public DownLoad(ImageView imageView) 
		{
			mImageView = imageView;
		}

		/**
		 * Runs on a worker thread: downloads the image and, on success, stores it in both the file
		 * cache and the memory cache under the full URL. Any exception yields null, so nothing is
		 * drawn.
		 */
		@Override
		protected Bitmap doInBackground(String... params) 
		{
			Bitmap data;
			try 
			{
				// 从网络下载
				data = Utils.getData(params[0], Bitmap.class, 1);
				// 保存
				if (data != null) 
				{
					fileCache.saveBitmap(data, params[0]);
					memoryCache.addBitmapToCache(params[0], data);
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				data = null;
			}
			return data;
		}
		
		/**
		 * Runs on the main thread. A null result leaves the page blank and does not start the
		 * loop. The first successful image resets the pager to page 0 and starts the loop after
		 * three seconds; loopPlayState keeps later downloads from starting a second chain.
		 */
		@Override
		protected void onPostExecute(Bitmap result) 
		{
			super.onPostExecute(result);
			if (result != null) {
				mImageView.setImageBitmap(result);
				if (!loopPlayState) 
				{
					// 发送一个定时器
					mViewPager.setCurrentItem(0);
					mHandler.postDelayed(loopPlay, 3000);
					loopPlayState = true;
				}
			}
		}

	}
	
	private final class MyPagerAdapter extends PagerAdapter 
	{
		/**
		 * The page count follows the image list, which is empty until the ad reply fills it.
		 */
		public int getCount() {
			return mImageViewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) 
		{
			// Each page's key object is the ImageView itself, as returned by instantiateItem.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) 
		{
			((ViewPager) container).removeView(mImageViewList.get(position));
		}

		/**
		 * Reuses the prebuilt ImageView for the position. A cached bitmap is shown at once and may
		 * start the loop; otherwise a DownLoad fills it later. The view is added to the container
		 * and returned as the page key.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// 如果图片条上没有图片，就从网络加载图片
			ImageView temp = mImageViewList.get(position);
			temp.setScaleType(ScaleType.FIT_XY);
			Bitmap bitmap = getBitmap(mData.get(position).getImagePath());// 从内存或文件缓存获取
			if (bitmap == null) 
			{// 缓存中没有图片就开始下载
				DownLoad downLoad = new DownLoad(temp);
				downLoad.execute("http://203.0.113.10:17777/shopWeb/adPicUpload/"+mData.get(position).getImagePath());
			} 
			else 
			{
				temp.setImageBitmap(bitmap);
				if (!loopPlayState) 
				{
					// 发送一个定时器
					mHandler.postDelayed(loopPlay, 3000);
					loopPlayState = true;
				}
			}
			((ViewPager) container).addView(temp);
			return temp;
		}
	}
	
	/**
	 * Opens the target of a banner by its link type: 1 opens a product with linkPath as proID, 2
	 * opens a shop with type 1, and 3 opens a web page, using a default title when titleName is
	 * empty or null. Other types do nothing.
	 */
	private final class ClickListener implements OnClickListener {
		private int mPosition;

		/**
		 * Leaves mPosition at 0, so such a listener acts on the first ad.
		 */
		public ClickListener() {
		}

		public ClickListener(int mPosition) {
			this.mPosition = mPosition;
		}

		@Override
		public void onClick(View v) 
		{
			if (v instanceof ImageView) 
			{
				String url = mData.get(mPosition).getLinkPath();
				int linkType = mData.get(mPosition).getLinkType();
				if (linkType == 1)
				{// 商品
					Intent intent = new Intent(HomeIndexActivity.this,ProDetailActivity.class);
					Bundle data = new Bundle();
					data.putString("proID", url);
					intent.putExtras(data);
					startActivity(intent);
				}
				else if (linkType == 2) 
				{// 店铺
					Intent intent = new Intent(HomeIndexActivity.this,ShopProActivity.class);
					intent.putExtra("shopID", url);
					intent.putExtra("type", "1");
					startActivity(intent);
				} 
				else if (linkType == 3) 
				{// H5
					String titleName = mData.get(mPosition).getTitleName();
					if(titleName==null || "".equals(titleName) || "null".equals(titleName))
					{
						titleName="厨男活动";
					}
					Intent intent = new Intent(HomeIndexActivity.this,ADWebActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("titleName", titleName);
					startActivity(intent);
				}
			}
		}
	}
	
	
	/**
	 * 搜索轮播图
	 * 
	 * @param laittude
	 * @param longitude
	 */
	private void searchAD(String laittude,String longitude) {
		// The request body carries the coordinates under the keys laittude and longitude; the
		// reply goes to hd with what SEARCHAD.
		JSONObject json = new JSONObject();
		try {
			json.put("laittude", laittude);
			json.put("longitude", longitude);
		} catch (JSONException e1) {
			myApp.showLongToast("请求超时");
		}
		new Thread() {
			@Override
			public void run() {
				String jsonStr=HttpUtil.httpUtilPost("http://203.0.113.10:17777/shopWeb/SearchAD.do", json);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.SEARCHAD;
				hd.sendMessage(message);
			}
		}.start();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.erweima:
			// The QR screen needs a logged-in user; a null, empty or literal null userID shows a
			// toast instead.
			String userID=myApp.getPrePoint("userID");
			if(userID!=null&&!userID.equals("null")&&!"".equals(userID)){
				Intent intent = new Intent(HomeIndexActivity.this,TuijianErweimaActivity.class);
				Bundle data = new Bundle();
				data.putString("param1",userID);
				intent.putExtras(data);
				startActivity(intent);
			}else{
				myApp.showLongToast("尚未登录，请先登录");
			}
			break;
		case R.id.search:
			Intent intent1 = new Intent(HomeIndexActivity.this,SearchActivity.class);
	        startActivity(intent1);
			break;
		case R.id.typeSelectIconDown:
				// Appends the four extra category icons and swaps the arrows. The down arrow is
				// then gone, so the icons cannot be added twice.
				types.add(R.drawable.menu_05);
				types.add(R.drawable.menu_06);
				types.add(R.drawable.menu_07);
				types.add(R.drawable.menu_08);
				typeAdapter.notifyDataSetChanged();
				typeSelectIconDown.setVisibility(View.GONE);
				typeSelectIconUp.setVisibility(View.VISIBLE);
			break;
		case R.id.typeSelectIconUp:
			// Removes from the end down to index 4, so a size of 8 removes indices 7, 6, 5 and 4
			// and leaves the first four icons.
			for(int i=types.size() - 1;i>=4;i--)
			{
				types.remove(i);
			}
			typeAdapter.notifyDataSetChanged();
			typeSelectIconUp.setVisibility(View.GONE);
			typeSelectIconDown.setVisibility(View.VISIBLE);
			break;
		case R.id.hd_rm_pro:
				// Each shortcut opens HuodongActivity with an integer hdType from 1 to 4 and a
				// display title.
				Intent hdIntent1=new Intent(HomeIndexActivity.this,HuodongActivity.class);
				hdIntent1.putExtra("hdType", 1);
				hdIntent1.putExtra("hdTitle","爽爆食材");
				startActivity(hdIntent1);
			break;
		case R.id.hd_mrsj_pro:
				Intent hdIntent2=new Intent(HomeIndexActivity.this,HuodongActivity.class);
				hdIntent2.putExtra("hdType", 2);
				hdIntent2.putExtra("hdTitle","每日十件");
				startActivity(hdIntent2);
			break;
		case R.id.hd_thzq_pro:
				Intent hdIntent3=new Intent(HomeIndexActivity.this,HuodongActivity.class);
				hdIntent3.putExtra("hdType", 3);
				hdIntent3.putExtra("hdTitle","特惠专区");
				startActivity(hdIntent3);
			break;
		case R.id.hd_hdzq_pro:
				Intent hdIntent4=new Intent(HomeIndexActivity.this,HuodongActivity.class);
				hdIntent4.putExtra("hdType", 4);
				hdIntent4.putExtra("hdTitle","活动专区");
				startActivity(hdIntent4);
			break;
		case R.id.hd_one_yuan:
			// Does nothing until the ad reply has filled the map and its path is non-empty and not
			// the text null in any letter case.
			if(oneyuanHM!=null){
				if(oneyuanHM.get("path")!=null&&!"".equals(oneyuanHM.get("path").toString())&&!"null".equalsIgnoreCase(oneyuanHM.get("path").toString())){
					Intent oneyuanIntent=new Intent(HomeIndexActivity.this,ADWebActivity.class);
					oneyuanIntent.putExtra("titleName", oneyuanHM.get("title").toString());
					oneyuanIntent.putExtra("url", oneyuanHM.get("path").toString());
					startActivity(oneyuanIntent);
				}
			}
			break;
		case R.id.hd_xingyun:
			if(xingyunHM!=null){
				if(xingyunHM.get("path")!=null&&!"".equals(xingyunHM.get("path").toString())&&!"null".equalsIgnoreCase(xingyunHM.get("path").toString())){
					Intent xinyuanIntent=new Intent(HomeIndexActivity.this,ADWebActivity.class);
					xinyuanIntent.putExtra("titleName", xingyunHM.get("title").toString());
					xinyuanIntent.putExtra("url", xingyunHM.get("path").toString());
					startActivity(xinyuanIntent);
				}
			}
			break;
		}
	}
	@Override
	public void onScroll(int scrollY) {//滚动后状态
		  // At or beyond the banner height the title bar gets the main color and the search box
		  // full opacity; below it, the bar is transparent and the box half opaque. With a height
		  // of 400, scrollY 500 or 400 shows the color and 300 removes it.
		  if(scrollY>=viewPagerLayoutHeight){
			  showTitleColor();
		   }else if(scrollY<=viewPagerLayoutHeight){
			   removeTitleColor();
		   }
	}
	
	/**显示标题栏颜色*/
	private void showTitleColor() {
		titleBar.setBackgroundResource(R.color.main_bg_color);
		search_layout.setAlpha(1f);
	}
	/**隐藏标题颜色*/
	private void removeTitleColor() {
		titleBar.setBackgroundResource(R.color.transparent);
		search_layout.setAlpha(0.5f);
	}
}
