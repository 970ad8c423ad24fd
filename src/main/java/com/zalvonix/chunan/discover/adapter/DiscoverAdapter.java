/*
 * Builds the rows of a post feed: author name and avatar, time, text, capped like and comment
 * counts, and up to three thumbnails. Tapping a thumbnail opens the gallery, and other taps open
 * the comment screen, open the author's page, or like the post. A like changes the row's map in
 * place and calls notifyDataSetChanged right away. submitZan then posts the like on a worker
 * thread, and the server reply goes to the Handler hd as a MsgWhat.SAVEZAN message carrying a
 * "jsonMsg" string. myApp provides the logged-in user ID and the toasts.
 */
package com.zalvonix.chunan.discover.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.activity.GalleryActivity;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.common.PhotoUtil;
import com.zalvonix.chunan.common.StringToolkit;
import com.zalvonix.chunan.discover.activity.CommentActivity;
import com.zalvonix.chunan.discover.activity.UserDiscoverActivity;
import com.zalvonix.chunan.downloadutil.DownLoadImage;
import com.zalvonix.chunan.util.ToolsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class DiscoverAdapter extends BaseAdapter {
	private Activity context;
	private List<HashMap<String, Object>> itemList;
	/**
	 * Receives the reply to submitZan from the worker thread; the owner of this Handler decides
	 * what happens with it.
	 */
	private Handler hd;
	private MyApplication myApp;
	
	/**
	 * 初始化
	 * 
	 * @param context
	 * @param itemList 数据
	 * @param hd
	 * @param myApp
	 */
	public DiscoverAdapter(Activity context,
			List<HashMap<String, Object>> itemList, Handler hd,
			MyApplication myApp) {
		this.context = context;
		this.itemList = itemList;
		this.hd = hd;
		this.myApp = myApp;
	}
	/**
	 * 获取元素总数
	 * 
	 * @return
	 */
	public int getCount() {
		return itemList.size();
	}
	/**
	 * 获取元素
	 * 
	 * @param position
	 * @return
	 */
	public Object getItem(int position) {
		return itemList.get(position);
	}
	/**
	 * 获取元素ID
	 * 
	 * @param position
	 * @return
	 */
	public long getItemId(int position) {
		return position;
	}
	/**
	 * 获取当前元素　
	 * @param position //在ListView中元素所在的位置
	 * @param convertView
	 * @param parent
	 * @return
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// Gathers every image path of the post, not just the ones shown. Every thumbnail click
		// listener captures this list, so the gallery always gets the full set.
		final ArrayList<String> galleryImageList = new ArrayList<String>();
		Datalist data = new Datalist();// 新建Datalist类
		View view = LayoutInflater.from(context).inflate(R.layout.discover_item_layout, null);
		data.all_image_layout = (LinearLayout) view.findViewById(R.id.all_image_layout);
		data.one_image_layout = (LinearLayout) view.findViewById(R.id.one_image_layout);
		data.two_image_layout = (LinearLayout) view.findViewById(R.id.two_image_layout);
		data.three_image_layout = (LinearLayout) view.findViewById(R.id.three_image_layout);
		data.ll_love = (LinearLayout) view.findViewById(R.id.ll_love);
		data.ll_comment = (LinearLayout) view.findViewById(R.id.ll_comment);
		data.tId = (TextView) view.findViewById(R.id.tId);
		data.nickName = (TextView) view.findViewById(R.id.nickName);
		data.time = (TextView) view.findViewById(R.id.time);
		data.describe = (TextView) view.findViewById(R.id.describe);
		data.love_num = (TextView) view.findViewById(R.id.love_num);
		data.comment_num = (TextView) view.findViewById(R.id.comment_num);
		data.userImage = (ImageView) view.findViewById(R.id.userImage);
		
		final HashMap<String, Object> ob = (HashMap<String, Object>) getItem(position);
		
		// The account falls back to userAccount, passed through StringToolkit.replaceStr, when
		// userName is null, empty, or the literal text "null".
		if(ob.get("userName")!=null&&!ob.get("userName").toString().equals("")&&!ob.get("userName").toString().equals("null")){
			data.nickName.setText(ob.get("userName").toString());
		}else{
			data.nickName.setText(StringToolkit.replaceStr(ob.get("userAccount").toString()));
		}
		data.time.setText(ob.get("tTime").toString());
		data.describe.setText(ob.get("tContent").toString());
		// zanCount and commentCount must be integer strings, since parseInt runs outside the try
		// block below. Values are capped for display: 1200 shows "999+", while 42 shows "42".
		if(Integer.parseInt(ob.get("zanCount").toString())>999){
			data.love_num.setText("999+");
		}else{
			data.love_num.setText(ob.get("zanCount").toString());
		}
		if(Integer.parseInt(ob.get("commentCount").toString())>999){
			data.comment_num.setText("999+");
		}else{
			data.comment_num.setText(ob.get("commentCount").toString());
		}
		data.tId.setText(ob.get("tId").toString());
		
		if(ob.get("userImage")!=null && !ob.get("userImage").toString().equals("")){
    		DownLoadImage dlImgae = new DownLoadImage(context, data.userImage,1,1);
  			Bitmap bitmap = dlImgae.getBitmap(ob.get("userImage").toString());
  			if(bitmap==null){  //假如内存中没有
  				dlImgae.execute("http://203.0.113.1:17777/appWeb/userPictureUpload/"+ob.get("userImage").toString());
  			}else {
  				Drawable drawable = new BitmapDrawable(PhotoUtil.createCircleImage(bitmap, 160));
  		        data.userImage.setImageDrawable(drawable);
  			}
    	}else {
    		data.userImage.setImageResource(R.drawable.default_user_image);
		}
		
		// This block covers JSON parsing and thumbnail setup. Any exception is swallowed, which
		// leaves the image area as inflated, possibly with some thumbnails already added.
		try{
			if(ob.get("images")!=null){
				JSONArray images = new JSONArray(ob.get("images").toString());
				if(images != null && images.length()>0){
					data.all_image_layout.setVisibility(View.VISIBLE);
					for(int i=0;i<images.length();i++){
						galleryImageList.add(images.getJSONObject(i).get("imagePath").toString());
					}
					// num ends up as the smaller of the image count and 3. For example, 5 images
					// give 3 thumbnails and 2 images give 2; the gallery list still holds all 5.
					int num = 3;
					switch (images.length()) {
						case 1:
							num = 1;
							break;
						case 2:
							num = 2;
							break;
						case 3:
							num = 3;
							break;
						default:
							break;
					}
					
					for(int i=0;i<num;i++){
						final ImageView imageView = new ImageView(context);
						// Each thumbnail is a square one third of the screen width minus 30, with
						// 5 px margins on every side. On a 1080 px wide screen that is 330 × 330.
						int width = ToolsUtil.getScreenWidth(context)/3 - 30;
						LinearLayout.LayoutParams lp =new LinearLayout.LayoutParams(width,width);
						lp.setMargins(5,5,5,5);
						imageView.setLayoutParams(lp);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);  	
						String imagePath = images.getJSONObject(i).get("imagePath").toString();
						if("".equals(imagePath)){
							imageView.setImageResource(R.drawable.pro_loader);
						}else{
							DownLoadImage dlImgae = new DownLoadImage(context, imageView,2,1);
				  			// The cache key here is the full URL, which differs from the avatar
				  			// lookup above where only the file name is used.
				  			Bitmap bitmap = dlImgae.getBitmap("http://203.0.113.1:17777/appWeb/uploads/topicPic/"+imagePath);
				  			if(bitmap==null){  									//假如内存中没有
				  				dlImgae.execute("http://203.0.113.1:17777/appWeb/uploads/topicPic/"+imagePath);
				  			}else {
								imageView.setImageBitmap(bitmap);
				  			}
						}
						// Every thumbnail opens GalleryActivity with the complete path list under
						// "gallyImageList" and type 1.
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
		        		    	Intent intent = new Intent(context, GalleryActivity.class);
								intent.putStringArrayListExtra("gallyImageList", galleryImageList);
								intent.putExtra("type", 1);
								context.startActivity(intent);
							}
						});
						
						// Each thumbnail index goes into its own container: 0 into the first, 1
						// into the second, 2 into the third.
						if(i==0){data.one_image_layout.addView(imageView);
						}else if(i==1){data.two_image_layout.addView(imageView);
						}else if(i==2){data.three_image_layout.addView(imageView);}
					}
				}else{
					data.all_image_layout.setVisibility(View.GONE);
				}
			}
		}catch(Exception e){}
		
		// A like needs a non-empty stored userID; otherwise a login toast is shown. If zanFlag is
		// already true, only a toast is shown.
		data.ll_love.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				String userId = myApp.getPrePoint("userID");
				if(!"".equals(userId) && userId!=null){
					// zanFlag is compared as text: anything other than "true" (ignoring case)
					// counts as not yet liked.
					if(Boolean.parseBoolean(ob.get("zanFlag").toString())){
						myApp.showLongToast("已点赞~");
					}else{
						submitZan(ob.get("tId").toString(), userId);
						// The count and flag are changed locally before the server replies, and
						// notifyDataSetChanged redraws the rows with the new values. The count is
						// stored back as an Integer, which later toString calls still handle.
						ob.put("zanCount",Integer.parseInt(ob.get("zanCount").toString())+1);
						ob.put("zanFlag",true);
						notifyDataSetChanged();
					}
				}else{
					myApp.showLongToast("您尚未登录，请先登录~");
				}
			}
		});
		
		/**
		 * 进入评论界面
		 */
		data.ll_comment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
        		// The comment screen receives the post's tId and type 1.
        		Intent intent = new Intent(context, CommentActivity.class);
        		intent.putExtra("tId", ob.get("tId").toString());
        		intent.putExtra("type", 1);
        		context.startActivity(intent);
			}
		});
		
		/**
		 * 进入发布者的动态页面
		 */
		data.userImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
        		Intent intent = new Intent(context, UserDiscoverActivity.class);
        		// The author page is opened with the post's userId, so every map must contain that
        		// key.
        		intent.putExtra("userId", ob.get("userId").toString());
        		context.startActivity(intent);
			}
		});
		
		return view;
	}
	/**
	 * 提交点赞
	 * 
	 * @param tId 被点赞的文章ID
	 * @param userId 点赞者ID
	 */
	private void submitZan(final String tId,final String userId) {
		final JSONObject json = new JSONObject();
		
		try {
			json.put("tId", tId);
			json.put("userId", userId);
		} catch (JSONException e) {
			myApp.showLongToast("请求超时！");
		}
		
		// A new thread is started for every like so the HTTP call stays off the UI thread. Its
		// result is handed back only through hd.
		Thread t = new Thread() {
			public void run() {
				String jsonStr = HttpUtil.httpUtilPost("http://203.0.113.1:17777/appWeb/saveZan.do", json);
				
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.SAVEZAN;
				hd.sendMessage(message);
			}
		};
		t.start();
	}
	
	/**
	 * View references for one feed row. A new one is made for each getView call.
	 */
	private class Datalist {
		public LinearLayout 
				all_image_layout,one_image_layout,two_image_layout,three_image_layout,
				ll_love,ll_comment;
		public TextView 
				tId,nickName,time,describe,
				love_num,comment_num;
		public ImageView userImage;
	}

}
