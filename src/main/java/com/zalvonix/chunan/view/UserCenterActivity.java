/*
 * Shows the signed-in user's profile center and routes its menu taps to other screens. Each
 * onStart reads the stored userID and shows either the login layout or the profile layouts, then
 * fetches the profile. Every server call runs on a new Thread and posts the raw JSON reply, under
 * bundle key "jsonMsg", to the handler hd, which updates the views on the main thread according to
 * msg.what. Changing the avatar chains camera or gallery, then crop, then a Base64 upload, then
 * onStart again to reload the profile. The profile reply can also raise a one-time red-packet
 * popup with sound or vibration, and the share popup sends a link through the WeChat SDK.
 */
package com.zalvonix.chunan.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.activity.FavoriteActivity;
import com.zalvonix.chunan.activity.HongBaoActivity;
import com.zalvonix.chunan.activity.MyPurchaseActivity;
import com.zalvonix.chunan.activity.MyShakeCenterActivity;
import com.zalvonix.chunan.activity.OrderActivity;
import com.zalvonix.chunan.activity.RegRightsActivity;
import com.zalvonix.chunan.activity.ShopCenterActivity;
import com.zalvonix.chunan.activity.UserAdminActivity;
import com.zalvonix.chunan.activity.UserAuthenticateActivity;
import com.zalvonix.chunan.common.Accesspath;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.common.PhotoUtil;
import com.zalvonix.chunan.common.SysMessage;
import com.zalvonix.chunan.discover.activity.UserDiscoverActivity;
import com.zalvonix.chunan.downloadutil.DownLoadImage;
import com.zalvonix.chunan.farmer.activity.FramActivity;
import com.zalvonix.chunan.popupwindow.HongbaoPopUpWindow;
import com.zalvonix.chunan.popupwindow.SelectPicPopUpWindow;
import com.zalvonix.chunan.popupwindow.SharePopUpWindow;
import com.zalvonix.chunan.util.ToastUtil;
import com.zalvonix.chunan.util.WeiXinUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户中心
 * 
 */

public class UserCenterActivity extends Activity implements OnClickListener{

	
	/**
	 * Empty string means nobody is signed in, and every click branch checks for it; onStart
	 * reloads it from preferences each time.
	 */
	private String userID="";//用户ID
	private MyApplication myApp;
	private ImageView userImage;
	private TextView userAccount;
	private TextView nickName,sign;
	private TextView evaluation_num,shake_num;
	/**
	 * Set from each profile reply. "1" shows the shop-registration entry, and CHECK_REG_SHANG
	 * opens RegRightsActivity only when it is "1". It stays "" until the first reply arrives.
	 */
	private String roleName="";//角色名称
	private String shake="";
	private LinearLayout layout_userAdmin,layout_login,mineInfoLayout;
	private LinearLayout ll_mine_evaluation,ll_mine_sign,ll_mine_order,ll_mine_money,ll_mine_discover,ll_shake_center,ll_mine_favorite,ll_reg_shang,ll_enter_shang,ll_farmer;
	/**
	 * Created on each avatar tap; the take-photo and pick-photo branches dismiss it, so they rely
	 * on it having been built there.
	 */
	private SelectPicPopUpWindow menuWindow;
	private File tempFile;// 创建临时file文件对象
	/**
	 * Camera output URI, kept between takePhoto and the CAMERA_WITH_DATA result so it can be
	 * handed to the crop step.
	 */
	private Uri tempuri;
	private File photo_dir = Accesspath.PHOTO_DIR;
	/**
	 * Shared by several click branches; other branches declare a local Intent that shadows it.
	 */
	private Intent intent;
	/**
	 * Loading dialog shown by uploadUserImage; the UPLOADUSERIMAGE branch dismisses it and sets it
	 * back to null.
	 */
	private Dialog dialog;
	private Button btnLogin;
	private HongbaoPopUpWindow hongbaoWindow;
	/**
	 * Only one of sp and mVibrator is created in onCreate, chosen by ringer mode, so the handler
	 * null-checks both before use.
	 */
	private SoundPool sp;
	private AudioManager mAudioManager;
	private Vibrator mVibrator;
	/**
	 * Sound ID returned by SoundPool.load and passed to play when the red-packet popup opens.
	 */
	private int music;
	private SharePopUpWindow sharePopUpWindow;
	private IWXAPI api;
	private LinearLayout ll_send_hongbao,ll_receive_hongbao;
	/**
	 * Cleared the first time the popup is shown, so later profile reloads by onStart in the same
	 * activity instance never show it again.
	 */
	private boolean hongbaoShowFlag = true;
	boolean falg = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features once content
		// has been added; init must follow setContentView, because it looks views up by ID.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.center_layout);
		init();
		//红包
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	    // The sound-or-vibrate choice is made once here. For example, in silent mode only the
	    // vibrator exists for the life of the activity.
	    if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
	    	sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
			music = sp.load(this, R.raw.shake, 1); 
		} else {
			mVibrator = (Vibrator) getSystemService(this.VIBRATOR_SERVICE);
		}
	}
	@Override
	public void onStart() {
		super.onStart();
		// Re-read on every start, so returning from login (request 8888), a successful upload or a
		// sign-in shows the current account. It is also called directly for those refreshes.
		userID = myApp.getPrePoint("userID");
		if(userID.equals("")){
			layout_userAdmin.setVisibility(View.GONE);
			mineInfoLayout.setVisibility(View.GONE);
			layout_login.setVisibility(View.VISIBLE);
		}else{
			layout_userAdmin.setVisibility(View.VISIBLE);
			mineInfoLayout.setVisibility(View.VISIBLE);
			layout_login.setVisibility(View.GONE);
			checkUserInfo(userID);
		}

	}
	/**
	 * Binds the views of center_layout and sends all their clicks to onClick; api is taken from
	 * the application for the share branches.
	 */
	private void init(){
		myApp = MyApplication.getInstance();
		api = myApp.api;
		layout_userAdmin = (LinearLayout) findViewById(R.id.layout_userAdmin);
		layout_login = (LinearLayout) findViewById(R.id.layout_login);
		mineInfoLayout = (LinearLayout) findViewById(R.id.mineInfoLayout);
		ll_mine_evaluation = (LinearLayout) findViewById(R.id.ll_mine_evaluation);
		ll_mine_sign = (LinearLayout) findViewById(R.id.ll_mine_sign);
		ll_mine_order = (LinearLayout) findViewById(R.id.ll_mine_order);
		ll_mine_money = (LinearLayout) findViewById(R.id.ll_mine_money);
		ll_mine_discover = (LinearLayout) findViewById(R.id.ll_mine_discover);
		ll_shake_center = (LinearLayout) findViewById(R.id.ll_shake_center);
		ll_mine_favorite=(LinearLayout) findViewById(R.id.ll_mine_favorite);
		ll_reg_shang = (LinearLayout) findViewById(R.id.ll_reg_shang);
		ll_enter_shang = (LinearLayout) findViewById(R.id.ll_enter_shang);
		ll_farmer = (LinearLayout) findViewById(R.id.ll_farmer);
		userImage=(ImageView) findViewById(R.id.userImage);
		nickName=(TextView) findViewById(R.id.nickName);
		sign=(TextView) findViewById(R.id.sign);
		userAccount=(TextView) findViewById(R.id.userAccount);
		evaluation_num=(TextView) findViewById(R.id.evaluation_num);
		shake_num=(TextView) findViewById(R.id.shake_num);
		ll_send_hongbao = (LinearLayout)findViewById(R.id.ll_send_hongbao);
		ll_receive_hongbao = (LinearLayout)findViewById(R.id.ll_receive_hongbao);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		layout_userAdmin.setOnClickListener(this);
		ll_mine_evaluation.setOnClickListener(this);
		ll_mine_sign.setOnClickListener(this);
		ll_mine_order.setOnClickListener(this);
		ll_mine_money.setOnClickListener(this);
		ll_mine_discover.setOnClickListener(this);
		ll_shake_center.setOnClickListener(this);
		ll_mine_favorite.setOnClickListener(this);
		ll_reg_shang.setOnClickListener(this);
		ll_enter_shang.setOnClickListener(this);
		ll_farmer.setOnClickListener(this);
		userImage.setOnClickListener(this);
		ll_send_hongbao.setOnClickListener(this);
		ll_receive_hongbao.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Besides the views bound in init, this also receives the popup buttons (photo, share,
		// red-packet close), since each popup is built with this activity as its listener.
		switch(v.getId()){
		case R.id.layout_userAdmin:
			if (userID.equals("")) {

			}else {
				intent = new Intent(UserCenterActivity.this, UserAdminActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.btnLogin: {
			Intent intent = new Intent(UserCenterActivity.this, UserActivity.class);
			// The 8888 result is handled in onActivityResult by running onStart, which reloads
			// userID after login.
			startActivityForResult(intent, 8888);
			break;
		}
		case R.id.ll_mine_evaluation:
			break;
		case R.id.ll_mine_sign:
			if (!userID.equals("")) {
				// The reply arrives in hd as message 16.
				userSign(userID);
			}
			break;
		case R.id.ll_mine_order:
			if (userID.equals("")) {
				
			}else {
				intent = new Intent(UserCenterActivity.this, OrderActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.ll_mine_money:
			if (userID.equals("")) {
				
			}else {
				intent = new Intent(UserCenterActivity.this, MyPurchaseActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.ll_mine_discover:
			if (userID.equals("")) {
				
			}else {
				intent = new Intent(UserCenterActivity.this, UserDiscoverActivity.class);
				intent.putExtra("userId", userID);
				startActivity(intent);
			}
			break;
		case R.id.ll_shake_center:
			if (userID.equals("")) {
				
			}else {
				intent =new Intent(UserCenterActivity.this,MyShakeCenterActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.ll_mine_favorite:
			if (userID.equals("")) {
				
			}else {
				intent = new Intent(UserCenterActivity.this, FavoriteActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.ll_reg_shang:
			if (!userID.equals("")) {
				// The reply is handled under CHECK_REG_SHANG, which decides between opening
				// registration and a pending notice.
				checkShopState(userID);
			}
			
			break;
		case R.id.ll_enter_shang:
			if (userID.equals("")) {
				
			}else {
				intent =new Intent(UserCenterActivity.this,ShopCenterActivity.class);
				startActivity(intent);
			}
			
			break;
		case R.id.ll_farmer:
			if (!userID.equals("")) {
				// Written from rzState by the last profile reply. "1" opens authentication, "2"
				// and "4" only show a toast, and "3" opens FramActivity; any other value does
				// nothing. An empty value, for example before the first reply, gives the
				// unknown-error toast.
				String state=myApp.getPrePoint("AuthorizedState");
				if ("".equals(state) || !(state!=null)) {
					myApp.showLongToast("未知错误");
				}else {
					if (state.equals("1")) {
						Intent intent =new Intent(UserCenterActivity.this,UserAuthenticateActivity.class);
						startActivity(intent);
					}else if (state.equals("2")) {
						myApp.showLongToast("认证正在审核中，请耐心等待哦！");
					}else if (state.equals("3")) {
						Intent intent =new Intent(UserCenterActivity.this,FramActivity.class);
						startActivity(intent);
					}else if (state.equals("4")) {
						myApp.showLongToast("认证失败，请重新认证！");
					}
				}
			}

			break;
		case R.id.userImage:
			if (!userID.equals("")) {
				menuWindow = new SelectPicPopUpWindow(UserCenterActivity.this, this);
				// The popup's take-photo and pick-photo buttons call back into onClick under
				// btn_take_photo and btn_pick_photo.
				menuWindow.showAtLocation((View) findViewById(R.id.main),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			
			break;
		case R.id.ll_receive_hongbao:
			if (!userID.equals("")) {
				Intent intent1 = new Intent(UserCenterActivity.this,HongBaoActivity.class);
				startActivity(intent1);
			}
			break;
		case R.id.ll_send_hongbao:
			if (!userID.equals("")) {
				// Its share_hy and share_pyq buttons come back here and call sendToWeinxin, which
				// dismisses this popup.
				sharePopUpWindow = new SharePopUpWindow(UserCenterActivity.this, this,2);
				sharePopUpWindow.showAtLocation((View) findViewById(R.id.main),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.receive_hongbao:
			if (!userID.equals("")) {
				Intent intent2 = new Intent(
						UserCenterActivity.this, HongBaoActivity.class);
				startActivity(intent2);
				if(hongbaoWindow!=null || hongbaoWindow.isShowing())
					hongbaoWindow.dismiss();
			}
			break;
		case R.id.btn_take_photo:// 拍照上传
			// The camera result returns to onActivityResult as CAMERA_WITH_DATA and goes on to
			// cropping.
			takePhoto();
			menuWindow.dismiss();
			break;
		case R.id.btn_pick_photo: {// 本地上传
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			// The chosen image's URI returns in the result data and is passed to startPhotoZoom.
			startActivityForResult(intent, MsgWhat.PHOTO_PICKED_WITH_DATA);
			menuWindow.dismiss();
			break;
		}
		case R.id.share_hy:
			// false sends to a chat session and true to the timeline; see the scene choice in
			// sendToWeinxin.
			sendToWeinxin(false);
			break;
		case R.id.share_pyq:
			sendToWeinxin(true);
			break;
		case R.id.alter_colse:
			if(hongbaoWindow==null && !hongbaoWindow.isShowing()){
				return;
			}
			hongbaoWindow.dismiss();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 查询用户的基本信息
	 * @param userID
	 */
	private void checkUserInfo(final String userID){
		// A JSONException here only shows a toast, and the request still goes out with whatever
		// the object holds.
		JSONObject json=new JSONObject();
		try {
			json.put("userID", userID);
		} catch (JSONException e) {
			myApp.showLongToast("请求超时！");
		}
		// The network call runs off the main thread, and the reply reaches the UI only through hd.
		new Thread(){
			public void run() {
				String jsonStr=HttpUtil.httpUtilPost("http://203.0.113.10:17777/sioChuNanWeb/consumerViewInfo.do", json);
				Bundle b=new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
	    		message.setData(b);
	    		message.what=MsgWhat.CHECKUSERINFO;
	    		hd.sendMessage(message);
			};
		}.start();
	}
	/**
	 * Built as a field while the activity is constructed, so it is bound to the main looper and
	 * handleMessage may touch views. Each branch parses the reply and turns any exception,
	 * including a null or non-JSON body, into the error_msg toast.
	 */
	private Handler hd=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonStr=msg.getData().getString("jsonMsg");
			switch (msg.what) {
			case MsgWhat.CHECKUSERINFO:
				try {
					JSONObject jsonObject=new JSONObject(jsonStr);
					// Going through toString then parseBoolean accepts both a JSON boolean and the
					// string "true"; every other value counts as false.
					boolean success=Boolean.parseBoolean(jsonObject.get("success").toString());
					if (success) {
						JSONObject user=jsonObject.getJSONObject("uesrInfo");
						boolean hongbaoFlag = Boolean.parseBoolean(jsonObject.get("hongbaoFlag").toString());
						// The popup appears only when the server flag is true and it has not yet
						// been shown by this activity instance.
						if(hongbaoFlag&&hongbaoShowFlag){
							hongbaoShowFlag=false;
							if(hongbaoWindow ==null)
								hongbaoWindow = new HongbaoPopUpWindow(UserCenterActivity.this, UserCenterActivity.this);
							if(!hongbaoWindow.isShowing()){
								hongbaoWindow.showAtLocation((View) findViewById(R.id.title), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
								// The ringer mode is read again here. If it became normal after
								// onCreate chose the vibrator, sp is null and the vibrator branch
								// runs instead. The pattern waits 100 ms, vibrates 10, pauses 100,
								// vibrates 1000, and -1 means no repeat.
								if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL && sp != null) {
						    		sp.play(music, 1, 1, 0, 0, 1);
								} else if (mVibrator != null) {
									mVibrator.vibrate(new long[] { 100, 10, 100, 1000 },-1);
								}
							}
							
						}
						
						// These stored states are what the ll_farmer click reads later.
						myApp.putPrePoint("FarmerState",user.getString("farmerRegState"));//农民注册状态
						myApp.putPrePoint("AuthorizedState",user.getString("rzState"));//农民认证状态
						userAccount.setText(user.getString("userAccount").toString());
						
						// Null, empty and the literal text "null" all mean no avatar. Any other
						// value is a picture ID that getImage resolves through the GETPIC branch.
						if (user.getString("userImage")==null || user.getString("userImage").equals("") || user.getString("userImage").equals("null")) {
							userImage.setImageResource(R.drawable.default_user_image);
						}else {
							getImage(user.getString("userImage"));
						}
						if (user.getString("personalSignature")==null || user.getString("personalSignature").equals("") || user.getString("personalSignature").equals("null")) {
							sign.setText("未设置签名");
						}else {
							sign.setText(user.getString("personalSignature"));
						}
						if (user.getString("nickName")==null || user.getString("nickName").equals("") || user.getString("nickName").equals("null")) {
							nickName.setText("未设置昵称");
						}else {
							nickName.setText("昵称："+user.getString("nickName"));
						}
						// "1" shows the register-shop entry; every other role shows the enter-shop
						// entry instead.
						roleName=user.getString("roleName");
						if (roleName.equals("1")) {//1普通购买者
							ll_reg_shang.setVisibility(View.VISIBLE);
							ll_enter_shang.setVisibility(View.GONE);
						}else{
							ll_enter_shang.setVisibility(View.VISIBLE);
							ll_reg_shang.setVisibility(View.GONE);
						}
						shake =user.getString("shake");
						evaluation_num.setText(user.getString("evaluationCount"));
						shake_num.setText(shake);
					}

				} catch (Exception e) {
					myApp.showLongToast(getResources().getString(R.string.error_msg));
				}
				break;
			case MsgWhat.UPLOADUSERIMAGE:
				// The loading dialog is closed before parsing, so it goes away even when the reply
				// is an error.
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
					dialog=null;
				}
				try {
					JSONObject jsonObject=new JSONObject(jsonStr);
					boolean success=Boolean.parseBoolean(jsonObject.get("success").toString());
					if (success) {
						myApp.showLongToast("上传成功！");
						// Reloading the profile brings back the new picture ID, which then goes
						// through GETPIC.
						onStart();
					}
				} catch (Exception e) {
					myApp.showLongToast(getResources().getString(R.string.error_msg));
				}
				break;
				
			// 16 is the code userSign posts. Success shows the shakeCount toast and reloads the
			// counts; a false success is reported as already signed in.
			case 16://签到
				try {
					JSONObject jsonObject=new JSONObject(jsonStr);
					boolean success=Boolean.parseBoolean(jsonObject.get("success").toString());
					if (success) {
						String shakeCount =jsonObject.get("shakeCount").toString();
						ToastUtil.signToastShow(UserCenterActivity.this, shakeCount);
						onStart();
					}else {
						myApp.showLongToast(getResources().getString(R.string.sign_already_msg));
					}
				} catch (Exception e) {
					myApp.showLongToast(getResources().getString(R.string.error_msg));
				}
				break;
				
			case MsgWhat.GETPIC:
				try {
					JSONObject jsonObject=new JSONObject(jsonStr);
					boolean success=Boolean.parseBoolean(jsonObject.get("success").toString());
					if (success) {
						// If getBitmap already returns a bitmap for the name, it is made circular
						// at 160 and shown directly; otherwise the DownLoadImage task fetches it
						// from the server's upload folder into userImage.
						DownLoadImage dlImgae = new DownLoadImage(UserCenterActivity.this,userImage,1,0);
						String s = jsonObject.getString("pic");
						Bitmap bitmap = dlImgae.getBitmap(s);
						if (bitmap==null) {
							dlImgae.execute("http://203.0.113.10:17777/sioChuNanWeb/userPictureUpload/"+ s);
						}else{
							Drawable drawable = new BitmapDrawable(PhotoUtil.createCircleImage(bitmap,160));
							userImage.setImageDrawable(drawable);
						}
						
					}
				} catch (Exception e) {
					myApp.showLongToast(getResources().getString(R.string.error_msg));
				}
				break;
			case MsgWhat.CHECK_REG_SHANG:
				try {
					JSONObject jsonObject=new JSONObject(jsonStr);
					boolean success=Boolean.parseBoolean(jsonObject.get("success").toString());
					if (success) {
						String state=jsonObject.get("shopState").toString();
						// Registration opens only for shopState "0" together with role "1"; every
						// other combination, such as "0" with role "2", gets the pending-approval
						// toast.
						if ("0".equals(state) && "1".equals(roleName)) {//新用户提交申请
							Intent intent1=new Intent(UserCenterActivity.this,RegRightsActivity.class);
							startActivity(intent1);
						}else {//正在审核
							myApp.showLongToast("您已提交申请，请等待管理员审批！");
						}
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
	
	/**
	 * 上传用户头像
	 * @param userImage
	 */
	private void uploadUserImage(final String userID,final String userImage){
		// Shown before the thread starts; the UPLOADUSERIMAGE branch closes it.
		dialog=new SysMessage(this).showLoading("正在上传，请稍后...");
		JSONObject json=new JSONObject();
		try {
			json.put("userID", userID);
			json.put("userImage", userImage);
		} catch (JSONException e) {
			myApp.showLongToast("请求超时！");
		}
		new Thread(){
			public void run() {
				// The body carries the userID and the Base64 JPEG text from setPicToView.
				String j=HttpUtil.httpUtilPost("http://203.0.113.10:17777/sioChuNanWeb/editUserImage.do", json);
				Bundle b=new Bundle();
				b.putString("jsonMsg", j);
				Message m=new Message();
				m.setData(b);
				m.what=MsgWhat.UPLOADUSERIMAGE;
				hd.sendMessage(m);
			};
		}.start();
	}
	/** 获取用户头像*/
	private void getImage(final String imageID){
		new Thread(){
			public void run() {
				// Asks for the high-resolution variant of the picture; the reply's "pic" name is
				// used by the GETPIC branch.
				String j=HttpUtil.httpUtilGet("http://203.0.113.10:17777/sioChuNanWeb/getPicture.do?pictureId="+imageID+"&picType=high");
				Bundle b=new Bundle();
				b.putString("jsonMsg", j);
				Message m=new Message();
				m.setData(b);
				m.what=MsgWhat.GETPIC;
				hd.sendMessage(m);
			};
		}.start();
	}
	//检测商户状态
	private void checkShopState(final String userID){
		new Thread(){
			public void run() {
				// The reply's shopState, combined with roleName, drives the CHECK_REG_SHANG
				// branch.
				String j=HttpUtil.httpUtilGet("http://203.0.113.10:17777/sioChuNanWeb/CheckShopState.do?userID="+userID);
				Bundle b=new Bundle();
				b.putString("jsonMsg", j);
				Message m=new Message();
				m.setData(b);
				m.what=MsgWhat.CHECK_REG_SHANG;
				hd.sendMessage(m);
			};
		}.start();
	}
	
	/**
	 * Unlike the other requests, a JSONException here is ignored silently.
	 */
	private void userSign(final String userID){
		JSONObject json=new JSONObject();
		try {
			json.put("userID", userID);
		} catch (JSONException e) {
		}
		new Thread(){
			@Override
			public void run() {
				String jsonStr=HttpUtil.httpUtilPost("http://203.0.113.10:17777/sioChuNanWeb/SignGetShake.do", json);
				Bundle b=new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
	    		message.setData(b);
	    		// Must match the case 16 in hd, or the reply is dropped by the default branch.
	    		message.what=16;
	    		hd.sendMessage(message);
			}
		}.start();
		
	}
	/**
	 * 拍照上传图片
	 */
	private String temppath;
	/**
	 * Passing EXTRA_OUTPUT makes the camera write the full image to tempFile, so the result intent
	 * may carry no data; that is why the CAMERA_WITH_DATA branch checks only resultCode.
	 */
	private void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (!photo_dir.exists()) {
			photo_dir.mkdirs();// 创建照片的存储目录
		}
		// PhotoUtil.getPhotoFileName supplies the name; the directory is created first, because
		// the camera cannot write into a missing folder.
		tempFile = new File(photo_dir, PhotoUtil.getPhotoFileName());
		temppath=tempFile.getAbsolutePath();
		tempuri = Uri.fromFile(tempFile);// 从文件中创建uri
		intent.putExtra(MediaStore.EXTRA_OUTPUT, tempuri);
		startActivityForResult(intent, MsgWhat.CAMERA_WITH_DATA);
	}
	// 裁切照片
	public void startPhotoZoom(Uri uri) {
		// Asks for a 1:1 crop scaled to 200 by 200. return-data true returns the cropped bitmap in
		// the result's "data" extra, which setPicToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");// 长宽1:1
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, MsgWhat.CUT_PHOTO);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera and gallery results both feed startPhotoZoom, and the crop result feeds
		// setPicToView, so an avatar change passes through this method twice.
		switch (requestCode) {
		case MsgWhat.CAMERA_WITH_DATA:// 拍照修改头像
			if (resultCode != RESULT_CANCELED) {
				startPhotoZoom(tempuri);
			}
			break;
		case MsgWhat.PHOTO_PICKED_WITH_DATA:// 选择本地头像
			if(data!=null && data.getData()!=null){
				startPhotoZoom(data.getData());
			}
			break;		
		case MsgWhat.CUT_PHOTO:// 裁切
			if(data != null){
				setPicToView(data);
			}
			break;
		// After login, onStart re-reads userID and switches layouts; it then falls into default,
		// which only breaks.
		case 8888:
			onStart();
		default:
			break;
		}
	}
	
	/**
	 * 将相片转换成bitmap、Bytearray、Base64格式
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			// The crop result holds a bitmap of about 200 by 200 pixels, which is compressed at
			// JPEG quality 60 before encoding.
			Bitmap photo = extras.getParcelable("data");
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.JPEG, 60, stream);
			//转换成字符串
			String imageStr = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
			uploadUserImage(userID,imageStr);
		}
	}
	//发送链接
	private void sendToWeinxin(boolean timeLineCb) {
		// The share goes ahead only when WeChat is both installed and supports the API; otherwise
		// a toast explains why.
		boolean sIsWXAppInstalledAndSupported = api.isWXAppInstalled() && api.isWXAppSupportAPI();
		if (sIsWXAppInstalledAndSupported) {
			WXWebpageObject webpage = new WXWebpageObject();
			// The link is the configured share URL followed directly by the userID, so the landing
			// page knows who sent it.
			webpage.webpageUrl =getResources().getString(R.string.weixin_share_send_hongbao_url)+userID;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = getResources().getString(R.string.weixin_share_send_hongbao_title);
			msg.description = getResources().getString(R.string.weixin_share_send_hongbao_description);
			Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.share_logo);
			msg.thumbData = WeiXinUtils.bmpToByteArray(thumb, true); // 设置缩略图

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The time suffix makes each request's transaction string distinct.
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = timeLineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
		} else {
			myApp.showLongToast(getResources().getString(R.string.weixin_check_install_enable));
		}
		// Runs in both branches, so the share popup closes even when WeChat is unavailable.
		sharePopUpWindow.dismiss();
		
	}
	/**
	 * Returns the type followed by the current millisecond count, for example "webpage" plus the
	 * millis; a null type gives the millis alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

}
