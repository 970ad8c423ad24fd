/*
 * Shows one product's detail page. On creation it reads the stored user and city and the product
 * id from the launching intent, then posts a detail request on a background thread. The Handler hd
 * parses the JSON reply on the main thread and fills the views, the price range and the image
 * pager. The collect, order-check and shake-return requests work the same way: a worker thread
 * makes the HTTP call, puts the reply string under "jsonMsg" in a Message tagged with a MsgWhat
 * code, and hd picks the parser by that code. The static shakeNum, useShakeCount, price_afterShake
 * and yuan are public so other screens can reach them; this class only resets the counters to
 * zero.
 */
package com.zalvonix.chunan.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.adapter.ProImagesPagerAdapter;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.ManageActivity;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.downloadutil.DownLoadImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情展示页面
 * */
public class ProDetailActivity extends Activity implements View.OnClickListener{
	
	private ViewPager proImagePager;		//商品详情图片
	private LinearLayout custom_space;		//加载自定义间距容器
	
	private TextView proName;				//名称
	private TextView proPrice;				//最高价
	/**
	 * Public static so code outside this activity can write the shaken price. submitOrder treats
	 * an empty text here as "not priced yet".
	 */
	public static TextView price_afterShake;			//摇动后的价格
	private TextView proPropaganda;			//宣传语
	private TextView proContent;			//商品描述
	private TextView proEvaluation;			//评论数量
	private TextView shopLocation;			//商家地址
	private TextView shopID;				//商家ID
	private TextView proID;					//商品ID
	private ImageView back;					//返回
	/**
	 * Public static like price_afterShake; this class only binds it in init.
	 */
	public static TextView yuan;
	private ImageView collect;				//收藏
	private TextView saleCount;				//销量
	private Button shakePrice;				//摇一摇
	private Button submitOrder;				//提交订单
	private LinearLayout ll_proEvaluation;	//查看商品评论
	private LinearLayout ll_shopLocation;	//查看商家定位
	private LinearLayout ll_checkShopPro;	//查看商家其他商品
	private List<View> mViewList;			//小圆点容器
	private ArrayList<ImageView> imageItemList; //广告轮播上的View组之间的容器
	/**
	 * High-resolution URLs. Index i lines up with imageItemList and mViewList, so pager page i,
	 * dot i and URL i belong to the same image.
	 */
	ArrayList<String> gallyImageList;	//大图地址容器
	
	//获取摇一摇价格相关
	private String pro_ID = "";			//商品ID
	private String userID = "";			//用户id
	private String cityCode = "";		//城市编码
	/**
	 * Price range and percentage come from the detail reply and are passed to ShakeActivity as
	 * extras. They stay 0 until that reply is parsed.
	 */
	private Double highPrice = 0.00;
	private Double lowPrice = 0.00;
	private Float proPercentage = 0.00f;
	/**
	 * Shop coordinates are forwarded to BasicMapActivity as param1 and param2. They stay 0,0 until
	 * the detail reply arrives.
	 */
	private Double latitude = 0.00,longitude = 0.00;
	
	/**
	 * Set from the detail reply's "shakeNum". The shake button opens ShakeActivity only while this
	 * is above 0. It is reset to 0 after an allowed order or a successful shake return.
	 */
	public static int shakeNum = 0;	//可摇动次数
	/**
	 * A nonzero value means shakes were spent on this page. It decides what back does and whether
	 * submitOrder sends anything. This class only ever sets it to 0.
	 */
	public static int useShakeCount = 0; //使用摇动次数
	private MyApplication myApp; 
	
	/**
	 * Rebuilt on every successful detail reply and then handed to initImage.
	 */
	List<HashMap<String, String>> imageList;
	
	/**
	 * Shown by checkProOrder and dismissed when the CHECK_PRO_ORDER reply arrives.
	 */
	private ProgressDialog progressBar;
	/**
	 * First holds the launching intent, then gets overwritten by the navigation intents built in
	 * onClick.
	 */
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	//去除头部
		myApp = MyApplication.getInstance();
		// Registering here lets ManageActivity.pop(getClass()) close this page later.
		ManageActivity.push(this);
		setContentView(R.layout.activity_pro_detail_layout);
		userID = myApp.getPrePoint("userID");
		cityCode = myApp.getPrePoint("cityCode");
		//获取传递过来的商品pro_id
		intent = getIntent();
		pro_ID = intent.getStringExtra("proID");
		// init must run before checkPro, because the reply handler writes to the views and lists
		// that init creates.
		init();
		checkPro(pro_ID, userID);
	}
	/**
	 * 加载轮播图片
	 * */
	private void initImage(List<HashMap<String, String>> imageList) {
		// Each image adds one dot, one placeholder ImageView and one high URL, keeping the three
		// lists index-aligned. For example, 3 images give 3 dots and pager pages 0..2. The lists
		// are created once in init and only appended to here.
		for (int i = 0; i < imageList.size(); i++) {
			gallyImageList.add("http://203.0.113.10:17777/sioChuNanWeb/pictureUpload/"+imageList.get(i).get("high"));
			//动态对custom_space容器添加View数量的点
			View v = new View(this);
			// Fixed 14x14 px dot; every dot starts with the normal background.
			FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
					14, 14);
			v.setLayoutParams(layout);

			v.setBackgroundResource(R.drawable.dot_normal);
			// 动态将View对应的图片绑定到自定义的轮播上
			ImageView img_list = new ImageView(this);
			img_list.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
			img_list.setImageResource(R.drawable.pro_loader);
			imageItemList.add(img_list);
			custom_space.addView(v);
			mViewList.add(v);
			// getBitmap is tried first with the low-resolution name. If it returns null, the
			// low-resolution file is downloaded asynchronously into the same ImageView; otherwise
			// the bitmap is set straight away.
			DownLoadImage dlImgae = new DownLoadImage(this, imageItemList.get(i), 2, 1);
			Bitmap bitmap = dlImgae.getBitmap(imageList.get(i).get("low"));

			if (bitmap == null) {
				dlImgae.execute("http://203.0.113.10:17777/sioChuNanWeb/pictureUpload/"+imageList.get(i).get("low"));
			} else {
				imageItemList.get(i).setImageBitmap(bitmap);
			}
		}		
		// The adapter is built only after the loop, so it receives the complete views and URLs.
		ProImagesPagerAdapter adapter = new ProImagesPagerAdapter(imageItemList, gallyImageList);
		proImagePager.setAdapter(adapter);
	}
	
	/**
	 * 初始化方法
	 * */
	private void init() {
		imageItemList = new ArrayList<ImageView>();
		gallyImageList = new ArrayList<String>();
		mViewList = new ArrayList<View>();
		custom_space = (LinearLayout) findViewById(R.id.custom_space);
		back = (ImageView) findViewById(R.id.back);
		collect = (ImageView) findViewById(R.id.collect);
		proImagePager = (ViewPager) findViewById(R.id.proImagePager);
		proID = (TextView) findViewById(R.id.proID);
		proName = (TextView) findViewById(R.id.proName);
		proPrice = (TextView) findViewById(R.id.proPrice);
		price_afterShake = (TextView) findViewById(R.id.price_afterShake);
		yuan = (TextView) findViewById(R.id.yuan);
		proPropaganda = (TextView) findViewById(R.id.proPropaganda);
		proContent = (TextView) findViewById(R.id.proContent);
		proEvaluation = (TextView) findViewById(R.id.proEvaluation);
		saleCount = (TextView) findViewById(R.id.saleCount);
		shopLocation = (TextView) findViewById(R.id.shopLocation);
		shopID = (TextView) findViewById(R.id.shopID);
		//摇一摇
		shakePrice = (Button) findViewById(R.id.shakePrice);
		//提交订单
		submitOrder = (Button) findViewById(R.id.submitOrder);
		ll_proEvaluation = (LinearLayout) findViewById(R.id.ll_proEvaluation);
		ll_shopLocation = (LinearLayout) findViewById(R.id.ll_shopLocation);
		ll_checkShopPro = (LinearLayout) findViewById(R.id.ll_checkShopPro);
		
		// Keeps the dot highlight in step with the visible page.
		proImagePager.setOnPageChangeListener(new MyPageChangeListener());
		back.setOnClickListener(this);
		collect.setOnClickListener(this);
		shakePrice.setOnClickListener(this);		
		submitOrder.setOnClickListener(this);
		ll_proEvaluation.setOnClickListener(this);
		ll_shopLocation.setOnClickListener(this);
		ll_checkShopPro.setOnClickListener(this);
		
	}
	
	/**
	 * 商品小圆点ViewPager滑动监听者
	 * */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener{
		
		/**
		 * Index of the dot currently highlighted. It starts at 0, so the first selection clears
		 * dot 0.
		 */
		private int historyPosition = 0;
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Moving from page 0 to page 2 resets dot 0 and focuses dot 2. Both indexes are valid
			// because mViewList has one dot per pager page.
			mViewList.get(historyPosition).setBackgroundResource(R.drawable.dot_normal);
			mViewList.get(position).setBackgroundResource(R.drawable.dot_focused);

	        // 记录当前页面position
	        historyPosition = position;
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.back:
			// With no spent shakes the page closes at once. Otherwise the count is sent to the
			// server and the SHAKEPRICE reply closes the page only on success, so the page stays
			// open if that call fails.
			if(useShakeCount == 0){
				ManageActivity.pop(this.getClass());
			}else{
				shakePrice(userID,useShakeCount);
			}
			break;
		//收藏
		case R.id.collect:
			// The stored userID is read fresh on each click instead of the field cached in
			// onCreate, so a login made after the page opened counts. The icon changes right away;
			// the click is disabled only after the server confirms.
			if(!"".equals(myApp.getPrePoint("userID"))&&myApp.getPrePoint("userID")!=null){
				addCollectionPro(myApp.getPrePoint("userID"),proID.getText().toString());
				collect.setImageResource(R.drawable.shoucang_2);
			}else{
				myApp.showLongToast("尚未登录，请先登录！");
			}
			break;
		//摇一摇
		case R.id.shakePrice:
			if(!"".equals(myApp.getPrePoint("userID"))&&myApp.getPrePoint("userID")!=null){
				// shakeNum comes from the detail reply, so this stays 0 until that reply has been
				// handled.
				if(shakeNum > 0){
					Intent intent = new Intent(this, ShakeActivity.class);
					intent.putExtra("highPrice", highPrice);
					intent.putExtra("lowPrice", lowPrice);
					intent.putExtra("proPercentage", proPercentage);
					startActivity(intent);
				}else{
					myApp.showLongToast("爽点不足！");
				}
			}else{
				myApp.showLongToast("尚未登陆，请先登录！");
			}

			
			break;
		//提交订单
		case R.id.submitOrder:
			if("".equals(price_afterShake.getText())){
				myApp.showLongToast("尚未定价，请点击摇价进行商品自主定价！");
			}else{
				//使用摇动次数为0时，暂不提交订单
				if(useShakeCount != 0){
					// Uses the product id shown in proID, which is filled from the detail reply,
					// not the pro_ID intent extra.
					checkProOrder(proID.getText().toString(), userID, useShakeCount, cityCode);
				}
			}
			break;
		//查看商品评论
		case R.id.ll_proEvaluation:
			intent = new Intent(this,EvaluationListActivity.class);
			intent.putExtra("proID", proID.getText().toString());
			startActivity(intent);
			break;
		//查看商户定位
		case R.id.ll_shopLocation:
			intent = new Intent(this, BasicMapActivity.class);
			Bundle bundle = new Bundle();
			// param1 carries latitude and param2 carries longitude; both stay 0 if the detail
			// reply never arrived.
			bundle.putDouble("param1", latitude);
			bundle.putDouble("param2", longitude);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		//查看商户其他商品
		case R.id.ll_checkShopPro:
			intent = new Intent(this,ShopProActivity.class);
			intent.putExtra("shopID", shopID.getText().toString());
			intent.putExtra("type", "1");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取商品详情
	 * @param userID
	 * @param proID
	 * */
	private void checkPro(final String proID,final String userID){
		// The body is built on the calling thread and captured by the worker through the final
		// reference. userID is added only when non-empty, so a guest sends just produceID. If a
		// put fails, a toast is shown but the request is still sent.
		final JSONObject json = new JSONObject();
		try {
			json.put("produceID", proID);
			if(!"".equals(userID)){
				json.put("userID", userID);
			}
			
		} catch (JSONException e) {
			myApp.showLongToast("请求超时！");
		}
		new Thread(){
			public void run(){
				// The network call stays off the main thread. Whatever string HttpUtil returns
				// travels to hd, and a reply that will not parse ends in the generic error toast.
				String jsonStr = HttpUtil.httpUtilPost("http://203.0.113.10:17777/sioChuNanWeb/ViewProduce.do",json);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.CHECKPRO;
				// hd was created on the main thread, so handleMessage runs where views may be
				// touched.
				hd.sendMessage(message);
			}
		}.start();
	}
	
	/**
	 * 提交订单
	 * @param userID
	 * @param proID
	 * */
	private void checkProOrder(final String proID,final String userID,final int useCount,final String cityCode){
		/*显示加载框*/
		progressBar = ProgressDialog.show(this, "", "加载中...");
		// Cancelable, so the user can dismiss the dialog before the reply arrives; the handler
		// checks it for null before dismissing.
		progressBar.setCancelable(true);
		final JSONObject json = new JSONObject();
		try {
			json.put("proId", proID);
			json.put("userId", userID);
			json.put("useCount", useCount);
			json.put("cityCode", cityCode);
		} catch (JSONException e) {
			myApp.showLongToast("请求超时！");
		}
		new Thread(){
			public void run(){
				String jsonStr = HttpUtil.httpUtilPost("http://203.0.113.10:17777/sioChuNanWeb/CheckProOrder.do",json);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.CHECK_PRO_ORDER;
				hd.sendMessage(message);
			}
		}.start();
	}
	
	/**
	 * Sends a collect request for this product with a fixed type of 1; the reply is handled under
	 * COLLECTIONPS.
	 */
	private void addCollectionPro(String userID,String proID){
		final JSONObject json = new JSONObject();
		try {
			json.put("userID", userID);
			json.put("psID", proID);
			json.put("type", 1);
		} catch (JSONException e) {
			myApp.showLongToast("请求超时！");
		}
		new Thread(){
			public void run(){
				String jsonStr = HttpUtil.httpUtilPost("http://203.0.113.10:17777/sioChuNanWeb/AddCollectionPS.do",json);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.COLLECTIONPS;
				hd.sendMessage(message);
			}
		}.start();
	}
	
	/**
	 * 放弃使用摇动次数后，摇动次数恢复至返回状态的摇动次数
	 * @param userID
	 * @param useCount
	 * */
	private void shakePrice(final String userID,final int useCount){
		new Thread(){
			public void run(){
				// Returns the spent shake count to the server with a GET request. userId and
				// useCount are appended directly to the query string.
				String jsonStr = HttpUtil.httpUtilGet("http://203.0.113.10:17777/sioChuNanWeb/shakePrice.do"+"?userId="+userID+"&useCount="+useCount);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.SHAKEPRICE;
				hd.sendMessage(message);
			}
		}.start();
	}
	
	/**
	 * Created as a field initializer while the activity is being built on the main thread, so it
	 * is bound to the main looper.
	 */
	private Handler hd = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Every reply uses the same key, and msg.what alone picks the parser.
			String jsonStr = msg.getData().getString("jsonMsg");
			
			switch (msg.what) {
			case MsgWhat.CHECKPRO:
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					/*首先判断是否出现了异常*/
					Boolean isSuceess = Boolean.parseBoolean(jsonObject.get("success").toString());
					if(isSuceess){
						JSONObject jsonPro = jsonObject.getJSONObject("produce");
						//判断是否收藏，false表示未收藏
						Boolean isCollect = Boolean.parseBoolean(jsonObject.get("isCollections").toString());
						// An already collected product shows the filled icon and cannot be
						// collected again.
						if(isCollect){
							collect.setImageResource(R.drawable.shoucang_2);
							collect.setClickable(false);
						}else{
							collect.setImageResource(R.drawable.shoucang);
						}
						//获取摇动次数
						shakeNum = (Integer)jsonObject.get("shakeNum");
						proID.setText(jsonPro.get("proID").toString());
						shopID.setText(jsonPro.get("shopID").toString());
						proName.setText(jsonPro.get("proName").toString());
						proPrice.setText("￥"+jsonPro.get("proHighPrice").toString());
						//商品描述解析
						if(jsonPro.get("proContent").toString().equals("")||jsonPro.get("proContent")==null
								||jsonPro.get("proContent").toString().equals("null")){
							proContent.setText("暂无简介");
						}else{
							proContent.setText(jsonPro.get("proContent").toString());
						}
						//宣传语解析
						if(jsonPro.get("proPropaganda").toString().equals("")||jsonPro.get("proPropaganda")==null
								||jsonPro.get("proPropaganda").toString().equals("null")){
							proPropaganda.setText("暂无宣传语");
						}else{
							proPropaganda.setText(jsonPro.get("proPropaganda").toString());
						}
						//评论数量
						proEvaluation.setText("共有评论数"+jsonPro.get("evluationCount").toString()+"条");
						shopLocation.setText(jsonPro.get("shopLocation").toString());
						proPercentage = Float.parseFloat(jsonPro.get("proPercentage").toString());
						// isNull is true both for a missing key and for JSON null, so either case
						// shows 0 sold.
						if(jsonPro.isNull("salesCount")){
							saleCount.setText("已售出0件");
						}else{
							saleCount.setText("已售出"+jsonPro.get("salesCount").toString()+"件");
						}
						//商品售价区间，提供给摇一摇使用
						highPrice = Double.valueOf(jsonPro.get("proHighPrice").toString());
						lowPrice = Double.valueOf(jsonPro.get("proLowPrice").toString());
						latitude = Double.valueOf(jsonPro.get("shopLatitude").toString());
						longitude = Double.valueOf(jsonPro.get("shopLongitude").toString());
						//解析商品图片列表
						imageList = new ArrayList<HashMap<String, String>>();
						JSONArray jsonArray = jsonPro.getJSONArray("proImageList");
						for ( int i = 0; i < jsonArray.length(); i++){
							JSONObject job = jsonArray.getJSONObject(i);
							HashMap<String, String> hm = new HashMap<String, String>();
							hm.put("low", job.get("picLowName").toString());
							hm.put("high", job.get("picHighName").toString());
							imageList.add(hm);
						}
						initImage(imageList);
					}else{
						myApp.showLongToast("错误");
					}
				} catch (Exception e) {
					myApp.showLongToast(getResources().getString(R.string.error_msg));
				}
				
				break;
			case MsgWhat.COLLECTIONPS:
				
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					/*首先判断是否出现了异常*/
					Boolean isSuceess = Boolean.parseBoolean(jsonObject.get("success").toString());
					if(isSuceess){
						myApp.showLongToast("收藏成功");
						collect.setClickable(false);
					}else{
						myApp.showLongToast("错误");
					}
				} catch (Exception e) {
					myApp.showLongToast(getResources().getString(R.string.error_msg));
				}
				
				break;
			case MsgWhat.CHECK_PRO_ORDER:
				// Dismissed before parsing so the dialog closes whatever the outcome.
				if (progressBar != null) {
					progressBar.dismiss();
				}
				try {
					JSONObject countJsonObject = new JSONObject(jsonStr);
					/*首先判断是否出现了异常*/
					Boolean isSuceess = Boolean.parseBoolean(countJsonObject.get("success").toString());
					/*判断是否有未支付的订单，如果有，暂时不能提交订单*/
					if(isSuceess){
						// Cleared on every successful reply, whether the order is allowed or not.
						useShakeCount = 0;
						Boolean allow = Boolean.parseBoolean(countJsonObject.get("allow").toString());
						if(allow){
							shakeNum = 0;
							useShakeCount = 0;
							Intent intent = new Intent(ProDetailActivity.this, SubmitOrderActivity.class);
							intent.putExtra("userId", userID);
							intent.putExtra("proId", proID.getText().toString());
							intent.putExtra("shopId", shopID.getText().toString());
							intent.putExtra("proName", proName.getText().toString());
							intent.putExtra("price", price_afterShake.getText().toString());
							// The order screen receives the shaken price text as price and the
							// server's deliverFee as fee.
							intent.putExtra("fee", countJsonObject.get("deliverFee").toString());
							startActivity(intent);
							// Closes this detail page right after starting the order screen.
							ManageActivity.pop(ProDetailActivity.this.getClass());
						}else{
							
							myApp.showLongToast("该商品您有未支付的订单，暂不能提交订单！");
						}
					}else{
						myApp.showLongToast("错误");
					}
				} catch (Exception e) {
					myApp.showLongToast(getResources().getString(R.string.error_msg));
				}
				break;
			case MsgWhat.SHAKEPRICE:
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					/*判断是否成功*/
					Boolean isSuceess = Boolean.parseBoolean(jsonObject.get("success").toString());
					if(isSuceess){
						// The server accepted the returned count, so the local counters are
						// cleared and the page closes.
						shakeNum = 0;
						useShakeCount = 0;
						ManageActivity.pop(ProDetailActivity.this.getClass());
					}else{
						myApp.showLongToast("错误");
					}
				} catch (Exception e) {
					myApp.showLongToast(getResources().getString(R.string.error_msg));
				}
				
				break;
				
			default:
				break;
			}
		}
		
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both calls are only hints to the VM to collect garbage and run finalizers.
		System.gc();
		System.runFinalization();
	}
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) 
	{
	    switch(keyCode) 
	    {
	    case KeyEvent.KEYCODE_BACK: 
	    	// Same rule as the on-screen back button: close at once only when no shakes were
	    	// spent.
	    	if(useShakeCount == 0){
				ManageActivity.pop(ProDetailActivity.this.getClass());
			}else{
				shakePrice(userID,useShakeCount);
			}
	        break;
	    }
		// Returns false for every key, so no key event is marked consumed here.
		return false;
	}
}
