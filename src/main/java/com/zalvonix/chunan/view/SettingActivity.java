/*
 * Shows the app's "more" settings screen: tapping a list row opens another screen, clears caches
 * or starts a version check, and the share icon opens a popup for sending a web page to WeChat.
 * The version check reads the installed version code in onCreate. A background thread then fetches
 * the latest version and hands the JSON to the main-thread handler hd. The handler parses it and
 * calls check(), which compares the two codes and either offers a download or reports that the app
 * is current. The share popup's two buttons arrive back in onClick, and each calls sendToWeinxin
 * with a different scene.
 */
package com.zalvonix.chunan.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.activity.AboutActivity;
import com.zalvonix.chunan.activity.ApplicationTJActivity;
import com.zalvonix.chunan.activity.ErweimaActivity;
import com.zalvonix.chunan.activity.FeedBackActivity;
import com.zalvonix.chunan.adapter.GengduoAdapter;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.dialog.DownloadDialog;
import com.zalvonix.chunan.popupwindow.SharePopUpWindow;
import com.zalvonix.chunan.util.ImageFileCache;
import com.zalvonix.chunan.util.WeiXinUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.File;

import org.json.JSONObject;

/**
 * 类名称：SettingActivity 
 * 类描述： 更多
 */

public class SettingActivity extends Activity  implements
		AdapterView.OnItemClickListener,View.OnClickListener{
	
	private ListView lv;
	private GengduoAdapter adapter;
	private MyApplication myApp;
	private Intent intent;
	private ImageView share;
	private SharePopUpWindow sharePopUpWindow;
	
	//微信
	private IWXAPI api;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		myApp = MyApplication.getInstance();
		// The shared WeChat API object held by the application; sendToWeinxin relies on it.
		api = myApp.api;
		// Runs before any check so PastVersion holds the installed code; if the package lookup
		// fails it stays 0, which check() treats as no update.
		load();
		share = (ImageView) findViewById(R.id.share);
		lv = (ListView)findViewById(R.id.lv_tasks);
		
		//注册监听
		share.setOnClickListener(this);
		
		adapter = new GengduoAdapter(SettingActivity.this);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.d("geek", "当前item"+position);
		// Positions must match the row order of GengduoAdapter; positions not listed (0, 2, 6 and
		// above 9) do nothing.
		switch(position){
		case 1:
			//二维码
			intent = new Intent(SettingActivity.this,ErweimaActivity.class);
			startActivity(intent);
			break;
		case 3:
			// Passing the current time makes every file modified before now eligible, so in effect
			// the whole cache directory is emptied; the toast reflects only the ImageFileCache
			// result.
			clearCacheFolder(myApp.getCacheDir(),System.currentTimeMillis()); 
			boolean flag =ImageFileCache.removeAllCache();
			if(flag)
			{
				myApp.showShortToast("缓存清理成功！");
			}
			else
			{
				myApp.showShortToast("缓存清理失败！");
			}
			break;
		case 4:
			myApp.showShortToast("暂无需求调查");
			break;
		case 5:
			intent = new Intent(SettingActivity.this,FeedBackActivity.class);
			startActivity(intent);
			break;
		case 7:
			intent = new Intent(SettingActivity.this,AboutActivity.class);
			startActivity(intent);
			break;
		case 8:
			intent = new Intent(SettingActivity.this,ApplicationTJActivity.class);
			startActivity(intent);
			break;	
		case 9:
			// 检查当前版本
			getVersion();
			break;
		}
	}
	
	// 清除cache目录下修改时间早于给定时刻的文件
		private int clearCacheFolder(File dir, long before) {
			int deletedFiles = 0;
			// Directories are recursed into before their own delete attempt, so a directory is
			// removed only if its contents were all deleted. The count includes nested files, and
			// any exception during the walk ends it with the count so far.
			if (dir != null && dir.isDirectory()) {
				try {
					for (File child : dir.listFiles()) {
						if (child.isDirectory()) {
							deletedFiles += clearCacheFolder(child, before);
						}
						if (child.lastModified() < before) {
							if (child.delete()) {
								deletedFiles++;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return deletedFiles;
		}
	
	/**
	 * 取得版本号
	 */
	private void getVersion(){

		// The request runs off the main thread; its result reaches hd through a Message whose
		// bundle key "jsonMsg" must match the handler.
		new Thread() {
			public void run() {
				String resultVersion = "http://203.0.113.10:17777/sioChuNanWeb/getVersion.do";// 获取最新版本号
				String jsonStr = HttpUtil.httpUtilGet(resultVersion);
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
	 * Raw version string from the server, read by check().
	 */
	private String version;
	//当前版本号
	private int PastVersion = 0;
	//最新版本号
	private int NowVersion = 0;
	/**
	 * 处理检查版本消息
	 */
	private Handler hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			JSONObject jsonObject;
            String jsonStr = msg.getData().getString("jsonMsg");
			switch (msg.what) {
			//获取版本号
			case MsgWhat.VERSION:
				try {
					jsonObject = new JSONObject(jsonStr);
					if (Boolean.parseBoolean(jsonObject.get("success")
							.toString())) {
						version = jsonObject.get("version").toString();
						check();
					}
				} catch (Exception e) {
					// Covers unparsable or missing JSON as well as a non-numeric version thrown
					// from check().
					myApp.showLongToast(getResources().getString(
							R.string.error_msg));
				}

				break;
				
			default:
				break;

			}
		}
	};
	
	public void load() {
		try {
			PackageInfo pi;
			pi = getPackageManager().getPackageInfo(getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			PastVersion = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	public void check() {
		// 判断是否有更新数据
		NowVersion=Integer.parseInt(version);
		if (PastVersion != 0 && PastVersion < NowVersion) {
			// 跳转到更新界面
			DownloadDialog dialog = new DownloadDialog(
					SettingActivity.this,
					"http://203.0.113.10:17777/sioChuNanWeb/app/chunanandroid.apk",
					"");
			// Static setting, assigned after construction but before show.
			DownloadDialog.DOWNLOAD_TYPE = 1;
			dialog.show();
		} else {
			myApp.showLongToast(getResources().getString(
					R.string.checkVersionNowMsg));
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.share:
				//弹出分享窗口
				sharePopUpWindow = new SharePopUpWindow(SettingActivity.this,SettingActivity.this, 1);
				// Anchored to the bottom centre of the root layout; the share_hy and share_pyq
				// cases below handle the popup's buttons.
				sharePopUpWindow.showAtLocation((View) findViewById(R.id.setting),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.share_hy:
				sendToWeinxin(false);
				break;
			case R.id.share_pyq:
				sendToWeinxin(true);
				break;
			default:
				break;
		}
	}
	
	/**
	 * 发送网页消息到朋友圈或好友
	 * @param timeLineCb
	 */
	private void sendToWeinxin(boolean timeLineCb){
		// Both the app and API support must be present; otherwise only a toast is shown.
		boolean sIsWXAppInstalledAndSupported = api.isWXAppInstalled()
				&& api.isWXAppSupportAPI();
		
		if (sIsWXAppInstalledAndSupported) {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = getResources().getString(R.string.weixin_share_url);
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = getResources().getString(R.string.weixin_share_title);
			msg.description = getResources().getString(R.string.weixin_share_description);
			//创建Bitmap对象，此处用到了BitmapFactory类
			Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.share_logo); 	
			msg.thumbData = WeiXinUtils.bmpToByteArray(thumb, true);
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			// true shares to the timeline, false to a chat session.
			req.scene =  timeLineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
		} else {
			myApp.showLongToast(getResources().getString(R.string.weixin_check_install_enable));
		}
		// Dismissed in both branches, so this method expects the popup to have been created by a
		// share click first.
		sharePopUpWindow.dismiss();
	}
	
	private String buildTransaction(final String type) {
		// Example: "webpage" followed by the current millisecond count; a null type yields just
		// the count.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}
}
