/*
 * Shows one topic in detail. On creation it reads the logged-in user id from the application
 * preferences and the topic id from the launching intent. A worker thread then fetches the topic
 * detail over HTTP and passes the JSON string to the handler hd, which fills the header, the topic
 * pictures, the product tag grid and the comment list on the UI thread. The like button posts to a
 * second endpoint through the same handler. The zanFlag field, loaded from the detail response and
 * set after a successful like, stops repeat likes. The comment button and comment rows open
 * CommentActivity with the topic id.
 */
package com.zalvonix.chunan.discover.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.common.PhotoUtil;
import com.zalvonix.chunan.common.StringToolkit;
import com.zalvonix.chunan.common.SysMessage;
import com.zalvonix.chunan.discover.adapter.CommentAdapter;
import com.zalvonix.chunan.discover.adapter.GridImageAdapter;
import com.zalvonix.chunan.downloadutil.DownLoadImage;
import com.zalvonix.chunan.util.ListStringUtil;
import com.zalvonix.chunan.util.ToolsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverDetailActivity extends Activity implements View.OnClickListener{
	private MyApplication myApp;
    private Intent intent;
	private LinearLayout pro_image_layout,image_layout,describe_layout;
	private ImageView back,userImage;
	private TextView btn_zan,btn_comment,nickName,time,describeDetail,emp_comment;
	private GridView gv_pro_image;
	private GridImageAdapter imageAdapter;
	/**
	 * Backing list shared by reference with imageAdapter, so rows are added here and then shown
	 * through notifyDataSetChanged.
	 */
	private List<HashMap<String, Object>> proImagesList;
	private ListView commentList;
	private CommentAdapter commentAdapter;
	/**
	 * Backing list shared with commentAdapter; each map holds the comment fields copied by the
	 * handler.
	 */
	private ArrayList<HashMap<String, Object>> commentItemList;
	private String userId,tId;
	/**
	 * True once the detail response reports an existing like or a like request succeeds; onClick
	 * checks it before sending another.
	 */
	private boolean zanFlag;
	/**
	 * Loading dialog created by checkTopicDetail and dismissed in the CHECKTOPICDETAIL branch;
	 * submitZan shows none.
	 */
	private Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features can't be requested after content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		myApp = MyApplication.getInstance();
		intent = getIntent();
		// Empty or null when no user is logged in; the like button checks for both.
		userId = myApp.getPrePoint("userID");
		tId = intent.getStringExtra("tId");
		setContentView(R.layout.activity_discover_detail_layout);
		// init has to run before the request starts, because the handler writes into the views and
		// lists it creates.
		init();
		checkTopicDetail(userId,tId);
	}
	private void init(){
		gv_pro_image = (GridView) findViewById(R.id.gv_pro_image);
		proImagesList = new ArrayList<HashMap<String, Object>>();
		imageAdapter = new GridImageAdapter(proImagesList, this);
		gv_pro_image.setAdapter(imageAdapter);
		commentList = (ListView) findViewById(R.id.commentList);
		commentItemList = new ArrayList<HashMap<String, Object>>();
		commentAdapter = new CommentAdapter(this,commentItemList);
		commentList.setAdapter(commentAdapter);
		commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 回复该评论
				Intent replyIntent = new Intent(DiscoverDetailActivity.this, CommentActivity.class);
				replyIntent.putExtra("tId", tId);
				// The reply target is read from the sendId TextView inside the clicked row, so the
				// row layout must contain that view.
				replyIntent.putExtra("rUserId", ((TextView) view.findViewById(R.id.sendId)).getText().toString());
				startActivity(replyIntent);
			}
		});
		emp_comment = (TextView) findViewById(R.id.emp_comment);
		/**
		 * 组件初始化
		 */
		back = (ImageView) findViewById(R.id.back);
		userImage = (ImageView) findViewById(R.id.userImage);
		btn_zan = (TextView) findViewById(R.id.btn_zan);
		btn_comment = (TextView) findViewById(R.id.btn_comment);
		nickName = (TextView) findViewById(R.id.nickName);
		time = (TextView) findViewById(R.id.time);
		describeDetail = (TextView) findViewById(R.id.describeDetail);
		image_layout = (LinearLayout) findViewById(R.id.image_layout);
		describe_layout = (LinearLayout) findViewById(R.id.describe_layout);
		pro_image_layout = (LinearLayout) findViewById(R.id.pro_image_layout);
		back.setOnClickListener(this);
		btn_zan.setOnClickListener(this);
		btn_comment.setOnClickListener(this);
	}
	/**
	 * Shows the loading dialog on the UI thread and does the blocking GET on a worker thread. The
	 * reply comes back as message CHECKTOPICDETAIL with the raw string under "jsonMsg".
	 */
	private void checkTopicDetail(final String userId,final String tId){
		dialog = new SysMessage(DiscoverDetailActivity.this).showLoading("正在查询,请稍后...");
		new Thread(){
			@Override
			public void run() {
				String jsonStr  = HttpUtil.httpUtilGet("http://203.0.113.10:17777/sioChuNanWeb/checkTopicDetail.do?tId="+tId+"&userId="+userId);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.CHECKTOPICDETAIL;
				// The handler was created on the main thread, so the message is processed there,
				// where views may be touched.
				hd.sendMessage(message);
			}
		}.start();
	}
	/**
	 * Sends a JSON body with tId and userId. The reply is routed as SAVEZAN. Note the parameter
	 * order is the reverse of checkTopicDetail.
	 */
	private void submitZan(final String tId,final String userId){
		JSONObject json = new JSONObject();
		try {
			json.put("tId", tId);
			json.put("userId", userId);
		} catch (JSONException e) {
			myApp.showLongToast("请求超时！");
		}
		new Thread() {
			@Override
			public void run() {
				String jsonStr = HttpUtil.httpUtilPost("http://203.0.113.10:17777/sioChuNanWeb/saveZan.do", json);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.SAVEZAN;
				hd.sendMessage(message);
			}
		}.start();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.btn_zan :
			if("".equals(userId)||userId == null){
				myApp.showShortToast("您尚未登录，请先登录~");
			}else{
				// Guards locally so an already liked topic sends no request.
				if(zanFlag == true){
					myApp.showShortToast("已点赞~");
				}else{
					submitZan(tId, userId);
				}
			}
			break;
		case R.id.btn_comment:
			Intent commentIntent = new Intent(this,CommentActivity.class);
			commentIntent.putExtra("tId", tId);
			startActivity(commentIntent);
			break;
		}
	}
	/**
	 * 主线程(UI线程)
	 * 对于显示控件的界面更新只是由UI线程负责，如果是在非UI线程更新控件的属性值，更新后的显示界面不会反映到屏幕上
	 */
	private Handler hd = new Handler() {
		// Both branches parse the string stored under "jsonMsg". A null or non-JSON reply makes
		// JSONObject throw, which the catch turns into a toast.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			String jsonStr = b.getString("jsonMsg");
			switch (msg.what) {
			case MsgWhat.SAVEZAN:
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					// success is read through toString and parseBoolean, so both a JSON true and
					// the text "true" count as success.
					if (Boolean.parseBoolean(jsonObject.get("success").toString())) {
						myApp.showShortToast("成功~");
						zanFlag = true;
					} else {
						myApp.showShortToast("错误~");
					}
				} catch (Exception e) {
					myApp.showShortToast(getResources().getString(R.string.error_msg));
				}
				break;
				case MsgWhat.CHECKTOPICDETAIL:
					try {
						// Dismissed before parsing, so the dialog closes on the error paths too.
						if(dialog.isShowing()){
							dialog.dismiss();
						}
						JSONObject jsonObject = new JSONObject(jsonStr);
						if (Boolean.parseBoolean(jsonObject.get("success").toString())) {
							JSONObject topic = jsonObject.getJSONObject("topic");
							zanFlag = Boolean.parseBoolean(topic.get("zanFlag").toString());
							// A JSON null prints as "null", so that text is treated as missing
							// along with empty. In that case the account name, passed through
							// StringToolkit.replaceStr, is shown instead.
							if(!(topic.get("userName")==null||topic.get("userName").toString().equals("")||topic.get("userName").toString().equals("null"))){
								nickName.setText(topic.get("userName").toString());
							}else{
								nickName.setText(StringToolkit.replaceStr(topic.get("userAccount").toString()));
							}
							time.setText(topic.get("tTime").toString());
							describeDetail.setText(topic.get("tContent").toString());
							
							if(topic.get("userImage")!=null&&!topic.get("userImage").toString().equals("")&&!topic.get("userImage").toString().equals("null")){
								// Looks up the cache first, keyed by the bare file name. On a
								// miss, execute downloads from the upload folder into userImage.
								DownLoadImage dlImgae = new DownLoadImage(DiscoverDetailActivity.this, userImage, 1,1);
								Bitmap bitmap = dlImgae.getBitmap(topic.get("userImage").toString());
								 if (bitmap == null) {
									 String url = "http://203.0.113.10:17777/sioChuNanWeb/userPictureUpload/" + topic.get("userImage").toString();
									 dlImgae.execute(url);
				                } else {
				                	// A cached bitmap is shaped by PhotoUtil.createCircleImage,
				                	// called with 160, before display.
				                	Drawable drawable = new BitmapDrawable(PhotoUtil.createCircleImage(bitmap, 160));
									userImage.setImageDrawable(drawable);
				                }
							}else{
								userImage.setImageResource(R.drawable.default_user_image);
							}
							
							JSONArray topicImage = null;
							JSONArray proImage = null;
							// tImage and tProTag are optional. A missing key or JSON null leaves
							// the array null, and that section is skipped.
							if(topic.has("tImage")&&!topic.get("tImage").toString().equals("null")){
								topicImage = topic.getJSONArray("tImage");
							}
							if(topic.has("tProTag")&&!topic.get("tProTag").toString().equals("null")){
								proImage = topic.getJSONArray("tProTag");
							}
							if(topicImage != null&&topicImage.length() > 0){
								for (int i = 0; i < topicImage.length(); i++) {
									ImageView imageView = new ImageView(DiscoverDetailActivity.this);
									// Each picture is a square half the screen width. For example,
									// a 1080 px screen gives 540 by 540, with an 8 px bottom
									// margin and FIT_XY stretching.
									int width = ToolsUtil.getScreenWidth(DiscoverDetailActivity.this)/2;
									LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width);
									lp.setMargins(0, 0, 0, 8);
									lp.gravity = Gravity.CENTER;
									imageView.setLayoutParams(lp);
									imageView.setScaleType(ScaleType.FIT_XY);
									String imagePath = topicImage.getJSONObject(i).get("imagePath").toString();
									// An empty path shows the pro_loader placeholder without
									// touching the cache or network.
									if("".equals(imagePath)){
										imageView.setImageResource(R.drawable.pro_loader);
									}else{
										DownLoadImage dlImgae = new DownLoadImage(DiscoverDetailActivity.this, imageView, 2,1);
										// Here the cache key is the full URL, the same string used
										// for the download.
										Bitmap bitmap = dlImgae.getBitmap("http://203.0.113.10:17777/sioChuNanWeb/uploads/topicPic/" + imagePath);
										//我们先使用缓存的图片url的键值去加载缓存图片
										 if (bitmap == null) {
						                    //如果缓存为空则从网络进行加载数据
						                    String url = "http://203.0.113.10:17777/sioChuNanWeb/uploads/topicPic/" + imagePath;
						                    dlImgae.execute(url);
						                 } else {
						                    //否则的话就给图片附上从缓存取得的bitmap对象
						                    imageView.setImageBitmap(bitmap);
						                 }
									}
									// Views are appended to image_layout in response order.
									image_layout.addView(imageView);
								}
							}
							
							// The grid container is shown only when at least one product tag
							// exists.
							if(proImage != null&&proImage.length() > 0){	
								pro_image_layout.setVisibility(View.VISIBLE);
								for (int i = 0; i < proImage.length(); i++) {
									HashMap<String, Object> image = new HashMap<String, Object>();
									image.put("imagePath", proImage.getJSONObject(i).get("imagePath").toString());
									image.put("proId",proImage.getJSONObject(i).get("proId").toString());
									proImagesList.add(image);
								}
							}else{
								pro_image_layout.setVisibility(View.GONE);
							}
							// Height follows the tag count: 6 tags gives 210, and 3 or none gives
							// 105.
							setListViewHeight(gv_pro_image, proImagesList.size());
							imageAdapter.notifyDataSetChanged();
							// Comments sit at the top level of the response, not inside topic.
							// Absent, null or empty all show emp_comment instead.
							if(jsonObject.has("comments")&&!jsonObject.get("comments").toString().equals("null")){
							
								JSONArray comments = jsonObject.getJSONArray("comments");
								if(comments.length() <= 0){
									commentList.setVisibility(View.GONE);
									emp_comment.setVisibility(View.VISIBLE);
								}else{
									commentList.setVisibility(View.VISIBLE);
									emp_comment.setVisibility(View.GONE);
									for (int j = 0; j < comments.length(); j++) {
										HashMap<String, Object>  item = new HashMap<String, Object>();
										JSONObject comment = comments.getJSONObject(j);
										// Every field is read with get, so a missing key throws.
										// The catch then toasts, leaving the parts already filled
										// in place.
										item.put("tId", comment.get("tId").toString());
										item.put("userImage", comment.get("userImage").toString());
										item.put("cUserId", comment.get("cUserId").toString());
										item.put("cUserName", comment.get("cUserName").toString());
										item.put("rUserId", comment.get("rUserId").toString());
										item.put("rUserName", comment.get("rUserName").toString());
										item.put("cTime", comment.get("cTime").toString());
										item.put("cContent", comment.get("cContent").toString());
										commentItemList.add(item);
									}
									ListStringUtil.setListViewHeight(commentList);
									commentAdapter.notifyDataSetChanged();
								}
							
							}else{
								commentList.setVisibility(View.GONE);
								emp_comment.setVisibility(View.VISIBLE);
							}
						} else {
							myApp.showShortToast("错误~");
						}
					} catch (Exception e) {
						// Failures here toast directly through Toast rather than through myApp.
						Toast.makeText(DiscoverDetailActivity.this,getResources().getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}
	};
	 /**
	  * Sets a fixed pixel height on the grid. More than five items doubles it from 105 to 210;
	  * otherwise it stays at 105.
	  */
	 public void setListViewHeight(GridView gridView,int num) {  
	        ViewGroup.LayoutParams params = gridView.getLayoutParams();  
	        if(num > 5){
	        	params.height = 210;  
	        }else{
	        	params.height = 105;  
	        }
	        gridView.setLayoutParams(params); 
	    }  
}
