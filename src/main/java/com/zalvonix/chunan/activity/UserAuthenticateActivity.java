/*
 * Collects a user's identity verification details and submits them. Sex comes from a spinner, and
 * the ID photo comes from the camera or the gallery and is kept as Base64 JPEG text. Submitting
 * builds a JSON body on the main thread, posts it on a background thread, and the Handler closes
 * the screen when the reply reports success. A u_id passed in the intent marks a resubmission and
 * is sent as _id. The camera target Uri is saved across recreation so the capture result can still
 * be found.
 */
package com.zalvonix.chunan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.adapter.ShopTypeAdapter;
import com.zalvonix.chunan.common.Accesspath;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.ManageActivity;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.common.PhotoUtil;
import com.zalvonix.chunan.common.SysMessage;
import com.zalvonix.chunan.popupwindow.SelectPicPopUpWindow;
import com.zalvonix.chunan.util.ListStringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAuthenticateActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener  {

	private ImageView back;
	private ImageView submit;
	private EditText userAge;
	private EditText trueName;
	private EditText identitifyID;
	private EditText userPhone;
	private Spinner userSex;
	private Intent intent;
	private MyApplication myApp;
	
	private String userID="";	
	
	private SelectPicPopUpWindow picPopUpWindow;
	private File photo_dir = Accesspath.PHOTO_DIR;
	private File tempFile;//拍照后所先临时放置的路径
	private Uri tempuri;//当前的路径
	private String temppath;//File转成String的路径
	private ImageView userIDImage;//用户身份证照片
	
	private ShopTypeAdapter sexAdapter;
	private String sexSelect = "";
	/**
	 * Null when the screen was opened for a first submission without the "u_id" extra; otherwise
	 * it is the id of the existing record.
	 */
	private String u_id;
	
	/**
	 * Shown by submitUserAuthenticate and dismissed when the reply arrives.
	 */
	private Dialog dialog;//数据请求框
	/**
	 * Stays empty until setPicToView encodes a photo; userAuthenticate will not submit while it is
	 * empty.
	 */
	private String imageStr = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_authenticate_layout);
		
		ManageActivity.push(this);
		
		myApp = MyApplication.getInstance();	
		
		userID = myApp.getPrePoint("userID");
		
		intent = getIntent();
		
		u_id = intent.getStringExtra("u_id");
		
		if (savedInstanceState != null) {
			// Restores the camera target saved in onSaveInstanceState, so onActivityResult can
			// load the photo after the activity was recreated.
			tempuri = savedInstanceState.getParcelable("tempuri");
		}
		
		init();
		
	}
	
	private void init(){
		back = (ImageView) findViewById(R.id.back);
		submit = (ImageView) findViewById(R.id.submit);
		userIDImage = (ImageView) findViewById(R.id.userIDImage);
		trueName = (EditText) findViewById(R.id.trueName);
		userAge = (EditText) findViewById(R.id.userAge);
		identitifyID = (EditText) findViewById(R.id.identitifyID);
		userPhone = (EditText) findViewById(R.id.userPhone);
		userSex = (Spinner) findViewById(R.id.userSex);
		userIDImage.setOnClickListener(this);
		userSex.setOnItemSelectedListener(this);
		
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
		
		// Each adapter item is a Map; onItemSelected reads its "typeID" value into sexSelect.
		sexAdapter = new ShopTypeAdapter(this, ListStringUtil.sex());
		userSex.setAdapter(sexAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				ManageActivity.pop(getClass());
				break;
				
			case R.id.submit:
				userAuthenticate();
				break;
				
			case R.id.userIDImage:
				// The popup gets this activity as its click listener, so its take-photo and
				// pick-photo buttons arrive in this onClick; those cases need picPopUpWindow to be
				// set here first.
				picPopUpWindow = new SelectPicPopUpWindow(UserAuthenticateActivity.this,UserAuthenticateActivity.this);
				//显示窗口
				picPopUpWindow.showAtLocation((View) UserAuthenticateActivity.this.findViewById(R.id.main), //设置布局 
						Gravity.BOTTOM|Gravity.CENTER, 0, 0);
				break;
				
			case R.id.btn_take_photo: 
				takePhoto();
				picPopUpWindow.dismiss();
				
				
				break;
				
			case R.id.btn_pick_photo:
				// Opens the gallery; the chosen image's Uri comes back in onActivityResult under
				// PHOTO_PICKED_WITH_DATA.
				Intent intent=new Intent(Intent.ACTION_PICK,null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
				startActivityForResult(intent, MsgWhat.PHOTO_PICKED_WITH_DATA);
				
				picPopUpWindow.dismiss();
				
				break;
				
			default:
				break;
		}
	}
	/**
	 * 用户认证
	 */
	private void userAuthenticate(){
		String age = userAge.getText().toString();
		String userTrueName = trueName.getText().toString();
		String phone = userPhone.getText().toString();
		String id = identitifyID.getText().toString();
		
		
		// Only emptiness is checked, so a value made only of spaces counts as filled; the photo
		// and the sex choice must also be present.
		if("".equalsIgnoreCase(age) || "".equalsIgnoreCase(userTrueName) || "".equalsIgnoreCase(phone) || "".equalsIgnoreCase(id) || "".equalsIgnoreCase(imageStr) || "".equalsIgnoreCase(sexSelect)){
			myApp.showShortToast("信息未完善，请完善认证信息！");
		}else{
			submitUserAuthenticate(u_id,userID,age,sexSelect,userTrueName,phone,id,imageStr);
			
		}
	}
	
	/** 
     * 验证身份证号码 
     * @param identitifyID 
     * @return 
     */  
	public boolean isIdentitifyID(String identitifyID){
		// Accepts 15 digits, or 17 digits followed by a digit, x or X; matches() tests the whole
		// string, so 18 digits pass, 16 digits fail, and so does a longer string.
		String pattern = "(^\\d{15}$)|(\\d{17}(?:\\d|x|X)$)";	
		Pattern p = Pattern.compile(pattern);
		Matcher m=p.matcher(identitifyID);
		
		return m.matches();
		
	}
	
	/**
	 * 提交用户认证数据
     */
	private void submitUserAuthenticate(final String u_id,final String userID,final String userAge,final String userSex,final String userTrueName,final String userPhone,final String identitifyID,final String userIDImage){
		dialog = new SysMessage(UserAuthenticateActivity.this).showLoading("正在提交,请稍后...");
		JSONObject json = new JSONObject();
		try {
			// The id is added only for a resubmission, so a first submission sends no "_id" key.
			if(u_id != null && !"".equalsIgnoreCase(u_id)){
				json.put("_id", u_id);
			}
			
			json.put("userID", userID);
			json.put("userAge", userAge);
			json.put("userSex", userSex);
			json.put("userTrueName", userTrueName);
			json.put("userPhone", userPhone);
			json.put("identitifyID", identitifyID);
			json.put("userIDImage", userIDImage);
			// Always submitted as state "2", the same value UserAdminActivity reports as pending
			// review.
			json.put("rzState", "2");
			
		} catch (JSONException e) {
			
			// After this toast, execution goes on and the thread below still posts whatever the
			// json object holds.
			myApp.showLongToast("请求超时！");
		}
		new Thread(){
			@Override
			public void run() {
				String url = "http://203.0.113.10:17777/sioChuNanWeb/userAuthenticate.do";
				// The thread posts the same JSONObject that was filled in above, on the main
				// thread, before start().
				String jsonStr = HttpUtil.httpUtilPost(url, json);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message msg = new Message();
				msg.setData(b);
				msg.what = MsgWhat.USERAUTHENTICATE;
				hd.sendMessage(msg);						
			}
		}.start();
	}
	
	private Handler hd = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String jsonStr = msg.getData().getString("jsonMsg");
			switch (msg.what) {
			case MsgWhat.USERAUTHENTICATE : 
				if (dialog != null) {
					// Dismissed before parsing, so the loading dialog closes on every reply, even
					// a null or malformed one.
					dialog.dismiss();
				}
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					boolean boo = Boolean.parseBoolean(jsonObject.get("success").toString());
					if(boo){
						myApp.showShortToast("认证信息提交成功，请等待审核！");
						// The screen closes only on success; on failure the form stays open for
						// another try.
						ManageActivity.pop(UserAuthenticateActivity.this.getClass());
					}else{
						myApp.showShortToast("错误");
					}
				} catch (Exception e) {
					myApp.showShortToast(getResources().getString(R.string.error_msg));
				}
				break;
		}
		};
	};

	
	/**
	 * 拍照方法
	 */
	private void takePhoto() {
		
		// Because EXTRA_OUTPUT is set below, the camera writes to tempFile, and onActivityResult
		// loads the photo from tempuri rather than from the result data.
		Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 调用android的照相功能
		
		if (!photo_dir.exists()) {// 如果文件目录不存在,则先创建文件目录
			photo_dir.mkdirs();
		}
		
		tempFile = new File(photo_dir, PhotoUtil.getPhotoFileName());//创建临时的文件
		temppath = tempFile.getAbsolutePath();//得到临时的文件的路径
		tempuri = Uri.fromFile(tempFile);//文件路径转成URI
		
		intent.putExtra(MediaStore.EXTRA_OUTPUT, tempuri);
		startActivityForResult(intent, MsgWhat.CAMERA_WITH_DATA);
	}
	
	/**
	 * 接口被调用完毕执行的方法、数据返回
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch (requestCode) {
			case MsgWhat.CAMERA_WITH_DATA:
				
				// Any result other than a cancel is taken as a captured photo; a cancel returns
				// early and also skips the super call below.
				if (resultCode != RESULT_CANCELED) {
					setPicToView(tempuri);
				} else {
					return;
				}
				break;
				
			case MsgWhat.PHOTO_PICKED_WITH_DATA:
				// The gallery hands back the picked image's content Uri in the result data; no
				// data leaves the current photo unchanged.
				if (data != null && data.getData() != null) {
					// 得到图片的全路径
					Uri uri = data.getData();
					setPicToView(uri);
				}
				
				break;

			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("tempuri", tempuri);//拍照期间页面被回收，返回时仍需此路径
	}
	
	// 当图片被选择时候掉用，得到选择图片的路径，显示到图图片控件上
	private void setPicToView(Uri u) {
		// The preview is set before decoding, so if decoding throws, the preview shows the new
		// image while imageStr keeps its earlier value, either "" or a previous photo.
		userIDImage.setImageURI(u);
		
		Bitmap photo;
		try {
			photo = MediaStore.Images.Media.getBitmap(
			        this.getContentResolver(), u);
			ByteArrayOutputStream baos=new ByteArrayOutputStream();//新建一个字节数组输出流  
			// JPEG quality 60 out of 100; Base64.DEFAULT also puts line breaks in the encoded
			// text.
			photo.compress(Bitmap.CompressFormat.JPEG, 60, baos);//压缩图片  
			byte[] imgbyte = baos.toByteArray();//得到byte二进制数据  
			String encodeImage = Base64.encodeToString(imgbyte, Base64.DEFAULT);
			
			imageStr = encodeImage;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads the selected item's "typeID", taken from the adapter's own data rather than the
		// item view.
		sexSelect = ((Map<?, ?>) parent.getItemAtPosition(position)).get("typeID").toString();//页面重建后恢复选择时view为null
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
		
	}
	
	/**
	 * 按下返回键
	 * 
	 * @param keyCode
	 * @param event
	 * @return
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Same exit path as the back button: ManageActivity pops this screen, and false is
			// returned for every key.
			ManageActivity.pop(getClass());
		}
		return false;
	}
}
