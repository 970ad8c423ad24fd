/*
 * Lets a user compose a post with text, up to five uploaded photos and up to ten product tags,
 * then submits it to the server. Photos come from the camera or the gallery, go through a square
 * 350x350 crop, are saved as PNG and uploaded on a background thread. Tags come back from
 * PostOrderTagActivity. Worker threads send their replies to the Handler hd, which runs on the UI
 * thread, dismisses the loading dialog, adds thumbnails and records entries in topicPicList or
 * tagList. Removing a thumbnail only sets its entry's flag to false, so both lists keep every item
 * and the server receives the flags. Leaving while photos are uploaded first posts the photo list
 * to a delete endpoint, and the activity finishes when that reply arrives.
 */
package com.zalvonix.chunan.discover.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.Accesspath;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.common.PhotoUtil;
import com.zalvonix.chunan.common.SysMessage;
import com.zalvonix.chunan.downloadutil.DownLoadImage;
import com.zalvonix.chunan.popupwindow.SelectPicPopUpWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for its own buttons and also for btn_take_photo and btn_pick_photo, which belong
 * to the SelectPicPopUpWindow that is given this activity when it is built.
 */
public class PubPostActivity extends Activity implements OnClickListener{
	private MyApplication myApp;
	//返回
	private ImageView back;
	//完成发布按钮
	private ImageView finish;
	private EditText postEditText;
	private LinearLayout photoImageLayout,proImageLayout;
	private ImageView addPhoto,addPro;
	private TextView photoMsgHint,proMsgHint;
	
	private SelectPicPopUpWindow menuWindow;
	/**
	 * Shared by camera captures and cropped PNGs, and created on demand before each write.
	 */
	private File photo_dir = Accesspath.PHOTO_DIR;// 照片目录
	/**
	 * Holds the camera target between takePhoto and the CAMERA_WITH_DATA result, because the
	 * camera writes to this file and returns no data.
	 */
	private File tempFile;// 临时照片
	private Uri tempuri;
	
	/**
	 * One map per uploaded photo with imagePath, count and flag, where an entry's index equals its
	 * thumbnail's tag. Entries are never removed, only flagged false, so those indexes stay valid.
	 */
	private List<HashMap<String,Object>> topicPicList;
	/**
	 * Same scheme as topicPicList, keyed by proId.
	 */
	private List<HashMap<String,Object>> tagList;
	/**
	 * One shared 80x80 pixel params instance with 5-pixel side margins, used by both add buttons
	 * and every thumbnail.
	 */
	private LayoutParams lp;
	
	/**
	 * Created by addTopic and uploadphoto and dismissed by hd; the delete request shows no dialog.
	 */
	private Dialog dialog;
	/**
	 * Read once at creation; null or empty means the user is not logged in.
	 */
	private String userId;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		myApp=MyApplication.getInstance();
		userId=myApp.getPrePoint("userID");
		
		// Window features have to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pub_post_layout);
		init();
	}
	
	private void init(){
		topicPicList=new ArrayList<HashMap<String,Object>>();
		tagList=new ArrayList<HashMap<String,Object>>();
		lp = new LayoutParams(80,80);
		lp.setMargins(5, 0, 5, 0);
		
		back = (ImageView)findViewById(R.id.back);
		finish = (ImageView)findViewById(R.id.finish);
		postEditText = (EditText)findViewById(R.id.postEditText);
		photoImageLayout = (LinearLayout)findViewById(R.id.photoImageLayout);
		proImageLayout = (LinearLayout)findViewById(R.id.proImageLayout);
		addPhoto = (ImageView)findViewById(R.id.addPhoto);
		addPhoto.setLayoutParams(lp);
		addPro = (ImageView)findViewById(R.id.addPro);
		addPro.setLayoutParams(lp);
		photoMsgHint = (TextView)findViewById(R.id.photoMsgHint);
		proMsgHint =  (TextView)findViewById(R.id.proMsgHint);
		
		addPhoto.setOnClickListener(this);
		addPro.setOnClickListener(this);
		back.setOnClickListener(this);
		finish.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Same path as the hardware back key in onKeyDown.
			if(topicPicList.size()>0){
				deleteTopicPic(topicPicList);
			}else{
				finish();
			}
			break;
		case R.id.finish:
			if(userId!=null&&!"".equals(userId)){
				// Only an exactly empty string is rejected; text made only of spaces is still
				// posted.
				if("".equals(postEditText.getText().toString())){
					myApp.showShortToast("请输入内容！");
					break;
				}
				addTopic(userId,postEditText.getText().toString(),topicPicList,tagList);
			}else{
				myApp.showShortToast("您尚未登录，请先登录~");
			}
			break;
		case R.id.addPhoto:
			// Counts the views currently in the layout, so removing a thumbnail frees a slot even
			// though its list entry remains.
			if(photoImageLayout.getChildCount()<5){
				menuWindow = new SelectPicPopUpWindow(this, this);
				// 显示窗口
				menuWindow.showAtLocation((View) findViewById(R.id.root_layout), Gravity.BOTTOM
					| Gravity.CENTER_HORIZONTAL, 0, 0); 
			}else{
				Toast.makeText(this, "最多选择5张照片~", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.addPro:
			if(proImageLayout.getChildCount()<10){
				Intent tagIntent=new Intent(this,PostOrderTagActivity.class);
				startActivityForResult(tagIntent,MsgWhat.ORDER_TAG);
			}else{
				Toast.makeText(this, "最多选择10个标签~", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_take_photo:   					// 拍照
			takePhoto();
			menuWindow.dismiss();
			break;
		case R.id.btn_pick_photo:   					// 相册选择图片
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent, MsgWhat.PHOTO_PICKED_WITH_DATA);
			
			menuWindow.dismiss();
			break;
		default:
			break;
		}
	}
	
	private void takePhoto() {
		// Each capture gets a fresh file name from PhotoUtil, and EXTRA_OUTPUT makes the camera
		// write the full image there.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 照片目录不存在则创建
		if (!photo_dir.exists())
			photo_dir.mkdirs();
		// 这里放保存相机照片的文件夹
		tempFile = new File(photo_dir, PhotoUtil.getPhotoFileName());
		tempuri = Uri.fromFile(tempFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, tempuri);
		startActivityForResult(intent, MsgWhat.CAMERA_WITH_DATA);
	}
	
	// 处理拍照、相册、裁剪和标签选择的返回结果
	@SuppressWarnings("deprecation")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case MsgWhat.CAMERA_WITH_DATA:// 拍照
			// 0 is RESULT_CANCELED; any other code, such as RESULT_OK (-1), goes on to the crop
			// step using the saved tempuri.
			if (resultCode != 0) {
				startPhotoZoom(tempuri);
			} else {
				return;
			}
			break;
		case MsgWhat.PHOTO_PICKED_WITH_DATA:// 打开相册
			// The gallery returns the chosen image as the intent's data URI, which goes straight
			// to the crop step.
			if (data != null) {
				if (data.getData() != null) {
					startPhotoZoom(data.getData());
				}
			}
			break;
		case MsgWhat.CUT_PHOTO:
			// Since the crop request sets return-data, the cropped bitmap arrives in the intent's
			// extras.
			if (data != null) {
				setPicToView(data);
			}
			break;
		case MsgWhat.ORDER_TAG:
			// PostOrderTagActivity reports a selection with result code 1 and supplies the
			// proImage and proID extras.
			if(resultCode==1){
				HashMap<String,Object> map = new HashMap<String,Object>();
				final ImageView image = new ImageView(this);
				image.setLayoutParams(lp);
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				String imagePath=data.getStringExtra("proImage");
				// An empty path shows a placeholder. Otherwise getBitmap is tried first, and only
				// when it returns null does an asynchronous download fill the image.
				if("".equals(imagePath)){
					image.setImageResource(R.drawable.pro_loader);
				}else{
					DownLoadImage dlImgae=new DownLoadImage(this,image,2,1);
			        
			        Bitmap bitmap=dlImgae.getBitmap("http://203.0.113.10:17777/sioChuNanWeb/pictureUpload/"+imagePath);
			        if(bitmap==null){
			        	dlImgae.execute("http://203.0.113.10:17777/sioChuNanWeb/pictureUpload/"+imagePath);
			        }else{
			        	image.setImageBitmap(bitmap);
			        }
				}
				// The tag is the index the new map will occupy after it is added, for example 2
				// when two tags already exist.
				image.setTag(tagList.size());
				map.put("proId",data.getStringExtra("proID"));
				map.put("count", tagList.size());
				map.put("flag",true);
				tagList.add(map);
				image.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						// Clearing the flag instead of removing the map keeps the other
						// thumbnails' indexes correct.
						HashMap<String,Object> hm=tagList.get((Integer)image.getTag());
						hm.put("flag", false);
						proImageLayout.removeView(image);
					}
                	
                });
				proMsgHint.setVisibility(View.GONE);
				proImageLayout.setVisibility(View.VISIBLE);
				proImageLayout.addView(image);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 相册剪切图片
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Requests a 1:1 crop scaled to 350x350 and returned as a bitmap in the result intent,
		// which is handled under CUT_PHOTO.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪切
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪切图片的宽高
		intent.putExtra("outputX", 350);
		intent.putExtra("outputY", 350);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, MsgWhat.CUT_PHOTO);
	}
	
	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		// Writes the cropped bitmap to a new PNG file (PNG ignores the quality value of 100), then
		// uploads it. The bitmap is passed along so the thumbnail can be shown without reading the
		// file again.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			if (!photo_dir.exists())
				photo_dir.mkdirs();

			File tempFile = new File(photo_dir, PhotoUtil.getPhotoFileName());
			FileOutputStream outStreamz = null;
			try {
				outStreamz = new FileOutputStream(tempFile);
				photo.compress(Bitmap.CompressFormat.PNG, 100, outStreamz);
				outStreamz.close();
				//上传照片
				uploadphoto(tempFile,photo);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}

	/**
	 * Builds the post JSON with userId, tContent, tImageItem entries of imagePath plus flag, and
	 * tProTagItem entries of proId plus flag. Flags are sent as the strings "true" or "false", so
	 * removed items are still listed.
	 */
	private void addTopic(final String userId,final String content,List<HashMap<String,Object>> topicPicList
			,List<HashMap<String,Object>> tagList){
		dialog=new SysMessage(this).showLoading("正在上传,请稍后...");
		final JSONObject json = new JSONObject();
		try {
			json.put("userId", userId);
			json.put("tContent",content);
			if(topicPicList!=null&&topicPicList.size()>0){
				JSONArray topicPicArr=new JSONArray();
				for(int i=0;i<topicPicList.size();i++){
					JSONObject topicPicJson=new JSONObject();
					HashMap<String,Object> topicPic=topicPicList.get(i);
					topicPicJson.put("imagePath", topicPic.get("imagePath").toString());
					topicPicJson.put("flag", topicPic.get("flag").toString());
					topicPicArr.put(topicPicJson);
				}
				json.put("tImageItem", topicPicArr);
			}else{
				// In org.json, putting null removes the key, so an empty list leaves tImageItem
				// out of the request rather than sending JSON null.
				json.put("tImageItem", null);
			}
			if(tagList!=null&&tagList.size()>0){
				JSONArray tagArr=new JSONArray();
				for(int i=0;i<tagList.size();i++){
					JSONObject tagJson=new JSONObject();
					HashMap<String,Object> tag=tagList.get(i);
					tagJson.put("proId", tag.get("proId").toString());
					tagJson.put("flag", tag.get("flag").toString());
					tagArr.put(tagJson);
				}
				json.put("tProTagItem", tagArr);
			}else{
				json.put("tProTagItem", null);
			}
			
		} catch (JSONException e) {
			// After this toast, execution continues and the request is still sent with whatever
			// fields were built.
			myApp.showLongToast("请求超时！");
		}
		// The network call runs off the UI thread, and its reply string reaches hd under "jsonMsg"
		// with what set to POSTTOPIC.
		new Thread(){
			public void run(){
				String jsonStr=HttpUtil.httpUtilPost("http://203.0.113.10:17777/sioChuNanWeb/addTopic.do", json);
				Bundle b=new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message=new Message();
				message.setData(b);
				message.what=MsgWhat.POSTTOPIC;
				hd.sendMessage(message);
			}
		}.start();
	}
	
	/**
	 * Sends every uploaded photo entry, flagged or not, so the server can handle them before the
	 * activity closes.
	 */
	private void deleteTopicPic(List<HashMap<String,Object>> topicPicList){
		final JSONObject json = new JSONObject();
		try {
			if(topicPicList!=null&&topicPicList.size()>0){
				JSONArray topicPicArr=new JSONArray();
				for(int i=0;i<topicPicList.size();i++){
					JSONObject topicPicJson=new JSONObject();
					HashMap<String,Object> topicPic=topicPicList.get(i);
					topicPicJson.put("imagePath", topicPic.get("imagePath").toString());
					topicPicJson.put("flag", topicPic.get("flag").toString());
					topicPicArr.put(topicPicJson);
				}
				json.put("tImageItem", topicPicArr);
			}else{
				json.put("tImageItem", null);
			}
			
		} catch (JSONException e) {
			myApp.showLongToast("请求超时！");
		}
		new Thread(){
			public void run(){
				String jsonStr=HttpUtil.httpUtilPost("http://203.0.113.10:17777/sioChuNanWeb/deleteTopicPic.do", json);
				Bundle b=new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message=new Message();
				message.setData(b);
				message.what=MsgWhat.DELETETOPICPIC;
				hd.sendMessage(message);
			}
		}.start();
	}
	
	/**
	 * Carries the bitmap through the message bundle so hd can display it once the server returns
	 * the stored path.
	 */
	private void uploadphoto(final File file,final Bitmap photo) {
		dialog=new SysMessage(this).showLoading("正在上传,请稍后...");
		new Thread() {
			public void run() {
				String jsonStr = HttpUtil.uploadPhoto(
						"http://203.0.113.10:17777/sioChuNanWeb/"
								+ "topicPicUpload.do", file);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				b.putParcelable("photo", photo);
				Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.UPLOADTOPICPIC;
				hd.sendMessage(message);
			}
		}.start();
	}
	
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may change
	 * views and the lists.
	 */
	private Handler hd = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b=msg.getData();
			String jsonStr=b.getString("jsonMsg");
			switch (msg.what) {
			case MsgWhat.UPLOADTOPICPIC:
				try{
					if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
					JSONObject jsonObject=new JSONObject(jsonStr);
					
					// The value is turned into a string and then parsed, so both a boolean true
					// and the string "true" count as success.
					if(Boolean.parseBoolean(jsonObject.get("success").toString())){
						Bitmap photo=b.getParcelable("photo");
						Drawable drawable=new BitmapDrawable(photo);
						// The server's pathStr becomes this entry's imagePath and is later sent by
						// addTopic and deleteTopicPic.
						final String pathStr=jsonObject.get("pathStr").toString();
						final ImageView image = new ImageView(PubPostActivity.this);
						image.setLayoutParams(lp);
						image.setImageDrawable(drawable);
						
						HashMap<String,Object> map = new HashMap<String,Object>();
						image.setTag(topicPicList.size());
						
						map.put("imagePath",pathStr);
						map.put("count", topicPicList.size());
						map.put("flag",true);
						topicPicList.add(map);
						image.setOnClickListener(new OnClickListener(){
							public void onClick(View v) {
								HashMap<String,Object> hm=topicPicList.get((Integer)image.getTag());
								hm.put("flag", false);
								photoImageLayout.removeView(image);
							}
							
						});
						photoMsgHint.setVisibility(View.GONE);
						photoImageLayout.setVisibility(View.VISIBLE);
						photoImageLayout.addView(image);
					}else{
						myApp.showLongToast("错误~");
					}
				}catch(Exception e){
					myApp.showLongToast(getResources().getString(R.string.error_msg));
				}
				break;
			case MsgWhat.POSTTOPIC:
				try{
					if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
					JSONObject jsonObject=new JSONObject(jsonStr);
					
					if(Boolean.parseBoolean(jsonObject.get("success").toString())){
						myApp.showLongToast("成功~");
						// The activity closes only on success; on failure the draft stays open for
						// another try.
						finish();
					}else{
						myApp.showLongToast("错误~");
					}
				}catch(Exception e){
					myApp.showLongToast(getResources().getString(R.string.error_msg));
				}
				break;
			case MsgWhat.DELETETOPICPIC:
				try{
					JSONObject jsonObject=new JSONObject(jsonStr);
					
					// The parsed result is not used, and finish() below runs whether deletion
					// succeeded or failed.
					Boolean.parseBoolean(jsonObject.get("success").toString());
				}catch(Exception e){
					myApp.showLongToast(getResources().getString(R.string.error_msg));
				}
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	/*
	 * 返回按钮监听
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is intercepted so uploaded photos go to the delete endpoint before closing; other
		// keys get no handling here because super is not called.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(topicPicList.size()>0){
				deleteTopicPic(topicPicList);
			}else{
				finish();
			}
		}
		return false;
	}
}
