/*
 * Shows the signed-in user's profile screen: it loads the profile from the server on every start,
 * fills the header views, toggles rows by role, and routes taps on screen rows and popup buttons
 * to one click handler. Each network call runs on a short-lived background thread, which puts the
 * response string into a Bundle under "jsonMsg" and sends it to the single Handler `hd`. That
 * Handler branches on the message code and updates views, stored preferences and popups on the
 * main thread. An avatar change goes from camera or gallery to a crop, then to JPEG compression
 * and a Base64 upload, and ends by reloading the profile. The hongbao popup appears at most once
 * per fragment instance, with a sound or a vibration chosen by the ringer mode read when the view
 * was created.
 */
package com.zalvonix.chunan.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.Service;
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
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class UserCenterFragment extends Fragment implements View.OnClickListener{
	//微信分享
	private IWXAPI api;
	//总布局
	private View center_view;
	/**
	 * Every row below is bound in init and handled in onClick. ll_reg_shang and ll_enter_shang are
	 * never visible together; roleName from the profile response decides which one shows.
	 */
	private LinearLayout layout_userAdmin;//用户管理
	private LinearLayout ll_mine_evaluation;//我的评论
	private LinearLayout ll_mine_sign;//我的签到
	private LinearLayout ll_mine_order;//我的订单
	private LinearLayout ll_mine_money;//我的消费
	private LinearLayout ll_shake_center;//摇奖中心
	private LinearLayout ll_mine_favorite;//我的收藏
	private LinearLayout ll_reg_shang;//成为生产商
	private LinearLayout ll_enter_shang;//生产商中心
	private LinearLayout ll_farmer;//个体户认证
	private LinearLayout ll_send_hongbao;//送红包
	private LinearLayout ll_receive_hongbao;//收红包
	/**
	 * Shared by the navigation cases in onClick, so it only ever holds the last Intent started.
	 */
	private Intent intent;
	/**
	 * Read from preferences in onCreateView, before onStart sends the first request. It is reused
	 * by every request and appended to the share link.
	 */
	private String userID = "";//用户ID
	/**
	 * Set only by the profile response. Until that arrives it is "", so a CHECK_REG_SHANG result
	 * can never open registration and shows the pending-approval toast instead.
	 */
	private String roleName = "";//角色名
	private String shake = "";//摇奖数量

	private ImageView userImage;//用户头像
	private TextView nickName;//用户昵称
	private TextView sign;//签名
	private TextView userAccount;//用户账户
	
	private TextView evaluation_num;//评论数
	private TextView shake_num;//摇奖数

	private MyApplication myApp;
	/**
	 * Created only by uploadUserImage and dismissed only by the UPLOADUSERIMAGE branch of the
	 * handler.
	 */
	private ProgressDialog progressBar;
	//创建临时文件 拍照上传临时文件
	private File tempFile ;
	/**
	 * Set by takePhoto and read again in onActivityResult. The camera writes its picture to this
	 * Uri because it is passed as EXTRA_OUTPUT, so it must keep its value until the camera result
	 * returns.
	 */
	private Uri tempuri;
	private String temppath;
	/**
	 * Created on demand in takePhoto if it does not exist.
	 */
	private File photo_dir = Accesspath.PHOTO_DIR;
	//从相册或相机获取 上传照片弹出窗
	private SelectPicPopUpWindow menuWindow;
	//分享微信 分享菜单窗口
	private SharePopUpWindow sharePopUpWindow;
	//提醒 收红包 窗口
	private HongbaoPopUpWindow hongbaoWindow;
	/**
	 * Cleared the first time the server reports hongbaoFlag true. onStart fetches the profile on
	 * every start, so without this flag the popup would reappear each time.
	 */
	private boolean hongbaoShowFlag = true;
	//声音和振动
	private SoundPool sp;
	/**
	 * Only one of sp and mVibrator is created, chosen by the ringer mode in onCreateView. music
	 * holds the sample ID that sp.load returns and that sp.play later needs.
	 */
	private AudioManager mAudioManager;
	private Vibrator mVibrator;
	private int music;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		center_view = inflater.inflate(R.layout.center_layout, container,false);
		// init must run first because it sets myApp, which the next line reads.
		init(center_view);
		userID = myApp.getPrePoint("userID");
	    mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);  
		// The ringer mode is sampled once here. The handler checks the mode again and tests sp and
		// mVibrator for null, because the mode may have changed since.
		if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)  
            { 
                // Allows up to 10 simultaneous streams on the system audio stream.
                sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
                music = sp.load(getActivity(), R.raw.shake, 1);
            } else {  
            	mVibrator =  (Vibrator) getActivity().getSystemService(Service.VIBRATOR_SERVICE);  
            } 
		return center_view;
	}
	@Override
	public void onStart() {
		super.onStart();
		// Runs each time the fragment becomes visible. The upload and sign-in branches also call
		// it directly to refresh the profile after a change.
		checkUserInfo(userID);
	}
	/**
	 * 初始化
	 */
	private void init(View view){
		// myApp and api are taken from the application singleton, and every later request, toast
		// and share depends on them.
		myApp = MyApplication.getInstance();
		api = myApp.api;
		layout_userAdmin = (LinearLayout) view.findViewById(R.id.layout_userAdmin);
		ll_mine_evaluation = (LinearLayout) view.findViewById(R.id.ll_mine_evaluation);
		ll_mine_sign = (LinearLayout) view.findViewById(R.id.ll_mine_sign);
		ll_mine_order = (LinearLayout) view.findViewById(R.id.ll_mine_order);
		ll_mine_money = (LinearLayout) view.findViewById(R.id.ll_mine_money);
		ll_shake_center = (LinearLayout) view.findViewById(R.id.ll_shake_center);
		ll_mine_favorite = (LinearLayout) view.findViewById(R.id.ll_mine_favorite);
		ll_reg_shang = (LinearLayout) view.findViewById(R.id.ll_reg_shang);
		ll_enter_shang = (LinearLayout) view.findViewById(R.id.ll_enter_shang);
		ll_farmer = (LinearLayout) view.findViewById(R.id.ll_farmer);
		userImage = (ImageView) view.findViewById(R.id.userImage);
		nickName = (TextView) view.findViewById(R.id.nickName);
		sign = (TextView) view.findViewById(R.id.sign);
		userAccount = (TextView) view.findViewById(R.id.userAccount);
		evaluation_num = (TextView) view.findViewById(R.id.evaluation_num);
		shake_num = (TextView) view.findViewById(R.id.shake_num);
		ll_send_hongbao = (LinearLayout) view.findViewById(R.id.ll_send_hongbao);
		ll_receive_hongbao = (LinearLayout) view.findViewById(R.id.ll_receive_hongbao);
		
		layout_userAdmin.setOnClickListener(this);
		ll_mine_evaluation.setOnClickListener(this);
		ll_mine_sign.setOnClickListener(this);
		ll_mine_order.setOnClickListener(this);
		ll_mine_money.setOnClickListener(this);
		ll_shake_center.setOnClickListener(this);
		ll_mine_favorite.setOnClickListener(this);
		ll_reg_shang.setOnClickListener(this);
		ll_enter_shang.setOnClickListener(this);
		ll_farmer.setOnClickListener(this);
		userImage.setOnClickListener(this);
		ll_send_hongbao.setOnClickListener(this);
		ll_receive_hongbao.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Popup buttons also arrive here (btn_take_photo, btn_pick_photo, receive_hongbao,
		// share_hy, share_pyq, alter_colse), because each popup is built with this fragment as its
		// listener. An id with no case falls into default and does nothing.
		switch (v.getId()) {
		case R.id.layout_userAdmin:
			intent = new Intent(getActivity(), UserAdminActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_mine_sign:
			userSign(userID);
			break;
		case R.id.ll_mine_order:
			intent = new Intent(getActivity(), OrderActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_mine_money:
			intent = new Intent(getActivity(), MyPurchaseActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_shake_center:
			intent = new Intent(getActivity(), MyShakeCenterActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_mine_favorite:
			intent = new Intent(getActivity(), FavoriteActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_reg_shang:
			checkShopState(userID);
			break;
		case R.id.ll_enter_shang:
			intent = new Intent(getActivity(), ShopCenterActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_farmer:
			// The value was stored from rzState by the last successful profile response. "1" opens
			// authentication, "2" and "4" show toasts, "3" opens FramActivity, and any other
			// non-empty value does nothing.
			String state = myApp.getPrePoint("AuthorizedState");
			if("".equals(state) || state == null){
				myApp.showLongToast("未知错误");
			}else{
				if(state.equals("1")){
					Intent mIntent = new Intent(getActivity(),UserAuthenticateActivity.class);
					startActivity(mIntent);
				}else if(state.equals("2")){
					myApp.showLongToast("认证正在审核中，请耐心等待哦！");
				}else if(state.equals("3")){
					Intent mIntent = new Intent(getActivity(),FramActivity.class);
					startActivity(mIntent);
				}else if(state.equals("4")){
					myApp.showLongToast("认证失败，请重新认证！");
				}
			}
			break;
		case R.id.userImage:
			// A new popup is built on each avatar tap and anchored to the bottom of R.id.main. Its
			// two buttons come back as btn_take_photo and btn_pick_photo.
			menuWindow = new SelectPicPopUpWindow(getActivity(), this);
			menuWindow.showAtLocation((View) center_view.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); 
			break;
		case R.id.ll_send_hongbao:
			sharePopUpWindow =new SharePopUpWindow(getActivity(), this, 2);
			sharePopUpWindow.showAtLocation((View) center_view.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); 
			break;
		case R.id.ll_receive_hongbao:
			Intent mIntent = new Intent(getActivity(), HongBaoActivity.class);
			startActivity(mIntent);
			break;
		// These two cases come from buttons inside menuWindow, which exists only after the avatar
		// tap above has created it.
		case R.id.btn_take_photo:
			takePhoto();
			menuWindow.dismiss();
			break;
		case R.id.btn_pick_photo:
			// Asks for any image from external media. The result returns as PHOTO_PICKED_WITH_DATA
			// and is passed on to the crop step.
			Intent inIntent = new Intent(Intent.ACTION_PICK, null);
			inIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(inIntent, MsgWhat.PHOTO_PICKED_WITH_DATA);
			menuWindow.dismiss();
			break;
		// Opens HongBaoActivity first, then closes the hongbao popup only if it exists and is
		// showing.
		case R.id.receive_hongbao:
			Intent mIntentHongbao = new Intent(getActivity(), HongBaoActivity.class);
			startActivity(mIntentHongbao);
			if(hongbaoWindow == null || !hongbaoWindow.isShowing()){
			}else{
				hongbaoWindow.dismiss();
			}
			break;
		case R.id.share_hy: // 分享给朋友
			sendToWeinxin(false);
			break;
		case R.id.share_pyq: // 分享朋友圈
			sendToWeinxin(true);
			break;
		case R.id.alter_colse:
			if(hongbaoWindow == null || !hongbaoWindow.isShowing()){
			}else{
				hongbaoWindow.dismiss();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Posts {"userID": id} to the profile endpoint. The CHECKUSERINFO branch of hd handles the
	 * reply.
	 */
	private void checkUserInfo(final String userID){
		JSONObject json = new JSONObject();
		try {
			json.put("userID", userID);
		} catch (JSONException e) {
			myApp.showLongToast("请求超时！");
		}
		final JSONObject jsonObject = json;
		// The blocking HTTP call runs off the main thread. Views are touched only after hd
		// delivers the result.
		new Thread() {
			@Override
			public void run() {
				String strurl = "http://203.0.113.10:17777/shopWeb/consumerViewInfo.do";
				String jsonStr = HttpUtil.httpUtilPost(strurl,jsonObject);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.CHECKUSERINFO;
				hd.sendMessage(message);
			}
		}.start();
	}
	/**
	 * One handler serves every request and dispatches on msg.what. Each branch parses the JSON,
	 * reads "success", and turns any exception (bad JSON, missing key, null body) into the generic
	 * error toast.
	 */
	private Handler hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Drops replies that arrive after the fragment is detached, because getActivity() and
			// getResources() need an attached fragment.
			if (!isAdded()) return;
			Bundle b = msg.getData();
			String jsonStr = b.getString("jsonMsg");
			switch (msg.what) {
			case MsgWhat.CHECKUSERINFO:
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					// The value goes through toString and then parseBoolean, so both a JSON true
					// and the string "true" count as success. Anything else is false, and the
					// branch leaves the views unchanged.
					boolean success = Boolean.parseBoolean(jsonObject.get("success").toString());
					if (success) {
						// The user object is read under the key "uesrInfo" as it stands. Any
						// missing field below throws and ends in the catch.
						JSONObject user = jsonObject.getJSONObject("uesrInfo");
						// The popup opens only when the server sets hongbaoFlag and this instance
						// has not shown it yet.
						if(Boolean.parseBoolean(jsonObject.get("hongbaoFlag").toString()) && hongbaoShowFlag){
							hongbaoShowFlag = false;
							if(hongbaoWindow == null){
								hongbaoWindow = new HongbaoPopUpWindow(getActivity(), UserCenterFragment.this);
							}
							if(!hongbaoWindow.isShowing()){
								hongbaoWindow.showAtLocation((View) center_view.findViewById(R.id.title), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
								//响铃模式播放声音，否则振动 -1不循环
								if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL && sp != null) { 
									// Plays the loaded sample at full left and right volume,
									// priority 0, no loop, normal rate.
									sp.play(music, 1, 1, 0, 0, 1);
								}else if(mVibrator != null){
									// The pattern alternates off and on: wait 100 ms, vibrate 10
									// ms, wait 100 ms, vibrate 1000 ms.
									mVibrator.vibrate(new long[]{100,10,100,1000},-1);  
								}
							}
						}
						// Stored in preferences so that the ll_farmer tap can decide without
						// making a request.
						myApp.putPrePoint("FarmerState", user.getString("farmerRegState"));
						myApp.putPrePoint("AuthorizedState", user.getString("rzState"));
						
						userAccount.setText(user.getString("userAccount").toString());
						// An empty value, or the literal "null" that getString returns for a JSON
						// null, falls back to the default image. Any other value is an ID passed
						// to getImage, whose reply arrives as GETPIC.
						if(user.getString("userImage") == null || user.getString("userImage").equals("") || user.getString("userImage").equals("null")){
							userImage.setImageResource(R.drawable.default_user_image);
						}else{
							//从服务器获取图片并显示
							getImage(user.getString("userImage"));
						}
						if(user.getString("personalSignature") == null || user.getString("personalSignature").equals("") || user.getString("personalSignature").equals("null")){
							sign.setText("未设置签名");
						}else{
							sign.setText(user.getString("personalSignature"));
						}
						if(user.getString("nickName") == null || user.getString("nickName").equals("") || user.getString("nickName").equals("null")){
							nickName.setText("未设置昵称");
						}else{
							nickName.setText("昵称："+user.getString("nickName"));
						}
						roleName = user.getString("roleName");
						// Role "1" shows the register row. Every other role shows the
						// producer-center row.
						if(roleName.equals("1"))//普通消费者-成为生产商
						{
							ll_reg_shang.setVisibility(View.VISIBLE);
							ll_enter_shang.setVisibility(View.GONE);
						}else{
							ll_enter_shang.setVisibility(View.VISIBLE);
							ll_reg_shang.setVisibility(View.GONE);
						}
						shake = user.getString("shake");
						evaluation_num.setText(user.getString("evaluationCount"));
						shake_num.setText(shake);
					}
				} catch (Exception e) {
					myApp.showLongToast(getResources().getString(R.string.error_msg));
				}
				break;
			// Closes the dialog before parsing, so it also goes away on failure. On success,
			// onStart reloads the profile and fetches the new avatar.
			case MsgWhat.UPLOADUSERIMAGE:
				progressBar.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					boolean success = Boolean.parseBoolean(jsonObject.get("success").toString());
					if (success) {
						myApp.showLongToast("上传成功！");
						onStart();
					}
				} catch (Exception e) {
					myApp.showLongToast(getResources().getString(R.string.error_msg));
				}
				break;
			// 16 is the code userSign attaches. Success shows the returned shakeCount and
			// refreshes the profile; success=false shows the sign_already_msg text.
			case 16:
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					boolean success = Boolean.parseBoolean(jsonObject.get("success").toString());
					if (success) {
						String shakeCount = jsonObject.get("shakeCount").toString();
						ToastUtil.signToastShow(getActivity(), shakeCount);
						onStart();
					}else{
						myApp.showLongToast(getResources().getString(R.string.sign_already_msg));
					}
				} catch (Exception e) {
					myApp.showLongToast(getResources().getString(R.string.error_msg));
				}
				break;
			case MsgWhat.GETPIC:
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					boolean success = Boolean.parseBoolean(jsonObject.get("success").toString());
					if (success) {
						// The reply's "pic" value is tried with getBitmap first. If that returns
						// null, the same name is downloaded from the upload folder; otherwise the
						// bitmap is made circular at 160 and shown.
						DownLoadImage dlImgae = new DownLoadImage(getActivity(), userImage, 1, 0);
						String s = jsonObject.getString("pic");
						Bitmap bitmap = dlImgae.getBitmap(s);
						if(bitmap == null){
							dlImgae.execute(new String[] {"http://203.0.113.10:17777/shopWeb/userPictureUpload/"+s});
						}else{
							Drawable drawable = new BitmapDrawable(PhotoUtil.createCircleImage(bitmap, 160));
							userImage.setImageDrawable(drawable);
						}
					}
				} catch (Exception e) {
					myApp.showLongToast(getResources().getString(R.string.error_msg));
				}
				break;
			case MsgWhat.CHECK_REG_SHANG:
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					boolean success = Boolean.parseBoolean(jsonObject.get("success").toString());
					if (success) {
						// RegRightsActivity opens only when shopState is "0" and roleName is "1".
						// Every other combination gets the pending-approval toast.
						if("0".equals(jsonObject.get("shopState").toString()) && "1".equals(roleName)){
							Intent mIntent = new Intent(getActivity(), RegRightsActivity.class);
							startActivity(mIntent);
						}else{
							myApp.showLongToast("您已提交申请，请等待管理员审批！");
						}
					}
				} catch (Exception e) {
					myApp.showLongToast(getResources().getString(R.string.error_msg));
				}
				break;
			}
		}
	};	
	/**
	 * 上传用户图片
	 * @param userID 用户ID
	 * @param userImage 头像图片
	 */
	private void uploadUserImage(String userID,String userImage){
		// The dialog is shown before the thread starts. It can be dismissed with Back, but the
		// upload continues.
		progressBar = ProgressDialog.show(getActivity(), "", "正在上传，请稍后...");
		progressBar.setCancelable(true);
		JSONObject json = new JSONObject();
		try {
			json.put("userID", userID);
			// userImage here is the Base64 JPEG text that setPicToView built.
			json.put("userImage", userImage);
		} catch (JSONException e) {
			myApp.showLongToast("请求超时！");
		}
		final JSONObject jsonObject = json;
		new Thread() {
			@Override
			public void run() {
				String strurl = "http://203.0.113.10:17777/shopWeb/editUserImage.do";
				String jsonStr = HttpUtil.httpUtilPost(strurl,jsonObject);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.UPLOADUSERIMAGE;
				hd.sendMessage(message);
			}
		}.start();
	}
	/**
	 * 获取用户图片
	 * @param imageID
	 */
	private void getImage(final String imageID){
		new Thread() {
			@Override
			public void run() {
				// The ID goes straight into the query string and asks for the "high" picture type.
				// The reply comes back as GETPIC.
				String strurl = "http://203.0.113.10:17777/shopWeb/getPicture.do?pictureId="+imageID+"&picType=high";
				String jsonStr = HttpUtil.httpUtilGet(strurl);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.GETPIC;
				hd.sendMessage(message);
			}
		}.start();
	}
	/**
	 * 检查是否具有生产商权限
	 * @param userID 用户ID
	 */
	private void checkShopState(final String userID){
		new Thread() {
			@Override
			public void run() {
				// Sends userID as a GET query parameter. The reply comes back as CHECK_REG_SHANG.
				String strurl = "http://203.0.113.10:17777/shopWeb/CheckShopState.do?userID="+userID;
				String jsonStr = HttpUtil.httpUtilGet(strurl);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.CHECK_REG_SHANG;
				hd.sendMessage(message);
			}
		}.start();
	}
    /**
     * Posts {"userID": id} to the sign-in endpoint and tags the reply with 16 for the handler.
     */
    private void userSign(final String userID){
		JSONObject json = new JSONObject();
		try {
			json.put("userID", userID);
		} catch (JSONException e) {
			
		}
		final JSONObject jsonObject = json;
		new Thread() {
			@Override
			public void run() {
				String strurl = "http://203.0.113.10:17777/shopWeb/SignGetShake.do";
				String jsonStr = HttpUtil.httpUtilPost(strurl,jsonObject);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(b);
				message.what = 16;
				hd.sendMessage(message);
			}
		}.start();
	}
	/**
	 * 启动手机相机插件拍照
	 */
	private void takePhoto(){
		// Each call creates a new file named by PhotoUtil and replaces tempFile, temppath and
		// tempuri. A later camera result therefore crops the most recent file.
		Intent inTent =new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if(!photo_dir.exists()){
			photo_dir.mkdirs();
		}
		tempFile = new File(photo_dir,PhotoUtil.getPhotoFileName());
		temppath = tempFile.getAbsolutePath();
		tempuri = Uri.fromFile(tempFile);
		inTent.putExtra(MediaStore.EXTRA_OUTPUT, tempuri);
		startActivityForResult(inTent, MsgWhat.CAMERA_WITH_DATA);
	}
	/**
	 * 启动手机裁剪插件 剪切相片
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {  
		// Asks for a square 1:1 crop scaled to 200 by 200. return-data true makes the crop
		// activity return the bitmap in the extras under "data", which is where setPicToView reads
		// it.
		Intent intent = new Intent("com.android.camera.action.CROP");  
		intent.setDataAndType(uri, "image/*");   
		intent.putExtra("crop", "true");  
		intent.putExtra("aspectX", 1);  
		intent.putExtra("aspectY", 1);  
		intent.putExtra("outputX", 200);  
		intent.putExtra("outputY", 200);  
		intent.putExtra("return-data", true);   
		startActivityForResult(intent, MsgWhat.CUT_PHOTO);  
	}  
	@Override  
	public void onActivityResult(int requestCode, int resultCode, Intent data) {  
		// The chain runs camera then crop, or gallery then crop, and CUT_PHOTO leads to upload.
		// The camera case reads tempuri because EXTRA_OUTPUT results usually carry no data Intent.
		switch (requestCode) {
		case MsgWhat.CAMERA_WITH_DATA:
			if (resultCode != Activity.RESULT_CANCELED) {  
				startPhotoZoom(tempuri);
			} else {
				// A cancelled camera returns here, so the super call below is skipped for that
				// case only.
				return;
			}
			break;
		case MsgWhat.PHOTO_PICKED_WITH_DATA:
			if (data != null) {  
				if(data.getData() != null){
					startPhotoZoom(data.getData()); 
				}
			}  
			break;
		case MsgWhat.CUT_PHOTO:
			if (data != null) {  
				setPicToView(data);  
			}
			break;
		default:
			break;
		}
	    super.onActivityResult(requestCode, resultCode, data);  
	}
	/*******************************************************************
	 * 微信分享到好友和朋友圈
	 */
	private void sendToWeinxin(boolean timeLineCb) {
		// Sends only when the WeChat app is installed and supports the API; otherwise a toast is
		// shown. Either way the share popup is dismissed at the end.
		boolean sIsWXAppInstalledAndSupported = api.isWXAppInstalled()
				&& api.isWXAppSupportAPI();
		if (sIsWXAppInstalledAndSupported) {
			WXWebpageObject webpage = new WXWebpageObject();
			// The link is the configured URL with userID appended; for example, a user ID of "42"
			// ends the link with "42".
			webpage.webpageUrl = getResources().getString(R.string.weixin_share_send_hongbao_url)+userID;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = getResources().getString(R.string.weixin_share_send_hongbao_title);
			msg.description = getResources().getString(R.string.weixin_share_send_hongbao_description);
			Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.share_logo);
			msg.thumbData = WeiXinUtils.bmpToByteArray(thumb, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			// true posts to the timeline, false sends to a chat session.
			req.scene = timeLineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
		} else {
			myApp.showLongToast(getResources().getString(R.string.weixin_check_install_enable));
		}
		sharePopUpWindow.dismiss();
	}
	private String buildTransaction(final String type) {
		// Appends the current millisecond time so each request gets its own transaction string,
		// e.g. "webpage" followed by the millis. A null type yields just the millis.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	/**
	 * 设置头像
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {  
		// The cropped bitmap comes in the extras under "data". With no extras or no bitmap,
		// nothing is uploaded.
		Bundle extras = picdata.getExtras();  
		if (extras != null) {  
			Bitmap photo = extras.getParcelable("data");  
			if (photo == null) return;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// Compresses at JPEG quality 60. Base64.DEFAULT then wraps the text in lines before it
			// is posted as userImage.
			photo.compress(Bitmap.CompressFormat.JPEG, 60, stream);          
			String imageStr = Base64.encodeToString(stream.toByteArray(),Base64.DEFAULT);
			uploadUserImage(userID, imageStr);
		}  
	}  
}
