/*
 * Binds a list of discover topics, one HashMap row per item, to a fresh item view on every getView
 * call, showing the author, text, counters, avatar and up to three thumbnails. Images come from
 * DownLoadImage's caches when present and are otherwise fetched in the background. Taps on like
 * and delete start a server call on a new thread, and the raw JSON reply is sent to the Handler
 * passed in, tagged MsgWhat.SAVEZAN or MsgWhat.DELETETOPIC. A like also edits the row's map in
 * place and redraws, so the list shared with the caller is changed by this adapter.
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
import com.zalvonix.chunan.downloadutil.DownLoadImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class UserDiscoverAdapter extends BaseAdapter {

	// 服务器地址
	private static final String yqq_path = "http://203.0.113.10:17777/appWeb/";

	/**
	 * Rows shared with the caller; each map must carry userId, userAccount, tTime, tContent, tId,
	 * zanCount, commentCount and userImage, zanFlag is read on a like tap, and images is optional.
	 */
	private List<HashMap<String, Object>> itemList;
	private Activity context;
	private MyApplication myApp;
	/**
	 * Gets the like and delete replies, so they are handled on this Handler's thread rather than
	 * on the worker threads.
	 */
	private Handler hd;

	public UserDiscoverAdapter(Activity context,
			List<HashMap<String, Object>> itemList, Handler hd,MyApplication myApp) {
		this.context = context;
		this.itemList = itemList;
		this.hd = hd;
		this.myApp = myApp;
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Collects every image path of the row, including those beyond the three shown, so any
		// thumbnail opens the gallery on the full set.
		final ArrayList<String> galleryImageList = new ArrayList<String>();
		final int itemPosition = position;
		Datalist data = new Datalist();
		// Inflating afresh each time means the three image layouts start empty, so the addView
		// calls below never add to thumbnails left from another row.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.user_discover_item, null);

		data.all_image_layout = (LinearLayout) convertView.findViewById(R.id.all_image_layout);
		data.one_image_layout = (LinearLayout) convertView.findViewById(R.id.one_image_layout);
		data.two_image_layout = (LinearLayout) convertView.findViewById(R.id.two_image_layout);
		data.three_image_layout = (LinearLayout) convertView.findViewById(R.id.three_image_layout);
		
		data.ll_love = (LinearLayout) convertView.findViewById(R.id.ll_love);
		data.ll_comment = (LinearLayout) convertView.findViewById(R.id.ll_comment);

		data.tId = (TextView) convertView.findViewById(R.id.tId);
		data.nickName = (TextView) convertView.findViewById(R.id.nickName);
		data.time = (TextView) convertView.findViewById(R.id.time);
		data.describe = (TextView) convertView.findViewById(R.id.describe);
		data.love_num = (TextView) convertView.findViewById(R.id.love_num);
		data.comment_num = (TextView) convertView.findViewById(R.id.comment_num);

		data.userImage = (ImageView) convertView.findViewById(R.id.userImage);
		data.deleteTopic = (TextView) convertView.findViewById(R.id.deleteTopic);

		// Compared with the row's userId to decide whether the account is shown unmasked and
		// whether the delete control appears.
		final String userId = myApp.getPrePoint("userID");
		final HashMap<String, Object> ob = (HashMap<String, Object>) getItem(position);

		// Falls back to the account when userName is missing, empty or the literal text "null";
		// the viewer's own account is shown as is, anyone else's goes through
		// StringToolkit.replaceStr first.
		if (ob.get("userName") != null
				&& !ob.get("userName").toString().equals("")
				&& !ob.get("userName").toString().equals("null")) {
			data.nickName.setText(ob.get("userName").toString());
		} else {
			if (userId.equals(ob.get("userId").toString())) {
				data.nickName.setText(ob.get("userAccount").toString());
			} else {
				data.nickName.setText(
						StringToolkit.replaceStr(ob.get("userAccount").toString()));
			}
		}

		data.time.setText(ob.get("tTime").toString());
		data.describe.setText(ob.get("tContent").toString());
		data.tId.setText(ob.get("tId").toString());
		
		//判断点赞数量是否大于999
        if(Integer.parseInt(ob.get("zanCount").toString()) > 999){
        	// A count above 999, e.g. 1200, shows as 999+, while 999 itself prints in full; the
        	// count must be numeric text or parseInt throws.
        	data.love_num.setText("999+");
        }else{
        	data.love_num.setText(ob.get("zanCount").toString());
        }
        //判断评论数量是否大于999
        if(Integer.parseInt(ob.get("commentCount").toString()) > 999){
        	data.comment_num.setText("999+");
        }else{
        	data.comment_num.setText(ob.get("commentCount").toString());
        }
		

		// The avatar URL is the server base plus userPictureUpload/ plus the stored name; a cached
		// bitmap is cut to a 160 circle here, a miss lets DownLoadImage with type 1 do the same
		// once fetched, and an empty name shows the default avatar.
		if (ob.get("userImage").toString() != null
				&& !ob.get("userImage").toString().equals("")) {
			DownLoadImage dlImgae = new DownLoadImage(context, data.userImage, 1,
					1);
			Bitmap bitmap = dlImgae.getBitmap(yqq_path + "userPictureUpload/"
					+ ob.get("userImage").toString());
			if (bitmap == null) {
				dlImgae.execute(yqq_path + "userPictureUpload/"
						+ ob.get("userImage").toString());
			} else {
				Drawable drawable = new BitmapDrawable(
						PhotoUtil.createCircleImage(bitmap, 160));
				data.userImage.setImageDrawable(drawable);
			}
		}else{
			data.userImage.setImageResource(R.drawable.default_user_image);
		}
		
		
		
		
		//图片的处理
		try {
			if(ob.get("images") != null){
				// The value is JSON array text whose objects each hold imagePath; with no images
				// key the layout keeps the visibility set in its XML.
				JSONArray images = new JSONArray(ob.get("images").toString()); 
				if(images != null && images.length() > 0){
					data.all_image_layout.setVisibility(View.VISIBLE);
					for(int i=0;i<images.length();i++){
						galleryImageList.add(images.getJSONObject(i).get("imagePath").toString());
					}
					//生成图片方式
					int num;
					// Caps the thumbnails at three, one per column layout: 1 image gives 1, 2 give
					// 2, 5 give 3.
					switch(images.length()){
					case 1:
						num = 1;
						break;
					case 2:
						num = 2;
						break;
					default:
						num = 3;
						break;
					}
					//生成图片
					for(int i=0;i<num;i++){
						ImageView imageView = new ImageView(context);
						// 添加一个ImageView
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						// 设置相邻图片的间距
						lp.setMargins(5, 5, 5, 5);
						imageView.setLayoutParams(lp);
						// Topic images live under uploads/topicPic/ on the server; an empty path
						// shows the pro_loader placeholder instead of a request.
						String imagePath = images.getJSONObject(i).get("imagePath").toString();
						
						if ("".equals(imagePath)) {
							imageView.setImageResource(R.drawable.pro_loader);
						} else {
							// Type 2 makes DownLoadImage show the bitmap uncropped and fall back
							// to pro_loader when the fetch fails.
							DownLoadImage dlImgae = new DownLoadImage(context,
									imageView, 2, 1);
							Bitmap bitmap = dlImgae.getBitmap(yqq_path + "uploads/topicPic/"
									+ imagePath);
							if (bitmap == null) {
								dlImgae.execute(yqq_path + "uploads/topicPic/"
										+ imagePath);
							} else {
								imageView.setImageBitmap(bitmap);
							}
						}
						
						// Every thumbnail opens the gallery with the whole path list, not only its
						// own image.
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context, GalleryActivity.class);
								intent.putStringArrayListExtra("gallyImageList", galleryImageList);
								intent.putExtra("type", 1);
								context.startActivity(intent);
								
							}
						});
						
						// The loop index picks the column: 0 goes to the first layout, 1 to the
						// second, 2 to the third.
						if(i == 0){
							data.one_image_layout.addView(imageView);
						}else if(i == 1){
							data.two_image_layout.addView(imageView);
						}else if(i == 2){
							data.three_image_layout.addView(imageView);
						}
					}
				}else{
					data.all_image_layout.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
		}
		
		
		
		// Only the topic's author sees the delete control; for other rows its listener is cleared
		// as well as hidden.
		if (userId.equals(ob.get("userId").toString())) {
			data.deleteTopic.setVisibility(View.VISIBLE);
			data.deleteTopic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row position travels with the request so the Handler's receiver knows
					// which row the reply is about; this adapter leaves the list itself unchanged.
					deleteTopic(ob.get("tId").toString(),itemPosition);
				}
			});
		} else {
			data.deleteTopic.setVisibility(View.GONE);
			data.deleteTopic.setOnClickListener(null);
		}

		//赞
		data.ll_love.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Read again at tap time instead of reusing the value from binding, so a login or
				// logout since then is seen; an empty or null id only shows a toast.
				String userId = myApp.getPrePoint("userID");
				if("".equals(userId) || userId == null){
					myApp.showLongToast("您尚未登录，请先登录~");
					return;
				}
				
				// Any zanFlag text other than "true", ignoring case, counts as not yet liked.
				if(Boolean.parseBoolean(ob.get("zanFlag").toString())){
					myApp.showLongToast("已点赞~");
					return;
				}
				submitZan(ob.get("tId").toString(),userId);
				
				// The count and flag change locally before the server replies, e.g. 7 becomes 8,
				// and the rebind shows it; a second tap then only gets the already-liked toast.
				ob.put("zanCount", Integer.parseInt(ob.get("zanCount").toString())+1);
				ob.put("zanFlag", true);
				UserDiscoverAdapter.this.notifyDataSetChanged();
			}
		});
		
		//评论
		data.ll_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The comment screen receives only the topic's tId.
				Intent intent = new Intent(context, CommentActivity.class);
				//传递当前话题的tId
				intent.putExtra("tId", ob.get("tId").toString());
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}


	/**
	 * 提交点赞
	 */
	private void submitZan(String tId,String userId){
		// POST body for saveZan.do carrying the topic and the user who likes it.
		final JSONObject json = new JSONObject();
		try {
			json.put("tId", tId);
			json.put("userId", userId);
		} catch (JSONException e) {
			myApp.showLongToast("请求超时！");
		}
		// The network call runs off the UI thread; whatever string HttpUtil returns is passed on
		// under jsonMsg.
		new Thread() {
			public void run() {
				String jsonStr = HttpUtil.httpUtilPost(
						yqq_path + "saveZan.do", json);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message m = new Message();
				m.setData(b);
				m.what = MsgWhat.SAVEZAN;
				hd.sendMessage(m);
			}
		}.start();
	}
	
	
	
	
	/**
	 * 删除圈子
	 */
	private void deleteTopic(final String tId,final int position) {
		// Calls deleteTopic.do with GET and tId in the query string; the message carries both
		// jsonMsg and the row position.
		new Thread() {
			public void run() {
				String jsonStr = HttpUtil.httpUtilGet(
						yqq_path + "deleteTopic.do?tId=" + tId);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				b.putInt("position", position);
				Message m = new Message();
				m.setData(b);
				m.what = MsgWhat.DELETETOPIC;
				hd.sendMessage(m);
			}
		}.start();
	}
	
	

	/**
	 * Holds the views found for one row; filled and used within a single getView call only.
	 */
	private class Datalist {

		public LinearLayout all_image_layout;
		public LinearLayout one_image_layout;
		public LinearLayout two_image_layout;
		public LinearLayout three_image_layout;
		public LinearLayout ll_love;
		public LinearLayout ll_comment;
		public TextView tId;
		public TextView nickName;
		public TextView time;
		public TextView describe;
		public TextView love_num;
		public TextView comment_num;
		public ImageView userImage;
		public TextView deleteTopic;

	}

}
