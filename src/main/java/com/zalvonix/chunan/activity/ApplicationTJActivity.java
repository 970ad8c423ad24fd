/*
 * Shows a list of recommended apps fetched from the server. onCreate registers the activity with
 * ManageActivity, builds the views in init, then calls getAppsList, which shows a loading dialog
 * and posts an empty JSON body from a background thread. The reply string comes back in a Message
 * to the Handler hd, which runs on the main thread. hd parses the reply, fills the ListView
 * through RecommendAppAdapter and closes the dialog. Leaving by the back key or the back image
 * goes through ManageActivity.pop.
 */
package com.zalvonix.chunan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.adapter.RecommendAppAdapter;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.ManageActivity;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.common.SysMessage;
import com.zalvonix.chunan.entity.AppInfo;
import com.zalvonix.chunan.manager.ImageManger;
import com.zalvonix.chunan.manager.RecommendAppManger;

import java.util.List;

import org.json.JSONObject;

/**
 *  说明:APP推荐页面.
 */
public class ApplicationTJActivity extends Activity implements OnClickListener{

	private ImageView back;//返回按钮

	private ImageManger imageManger;

	/**
	 * Turns the server's appInfo JSON array into the AppInfo list that the adapter shows.
	 */
	private RecommendAppManger manager;

	private ListView appInfos;

	private MyApplication myApp;

	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ManageActivity.push(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_recommend_app);
		init();
		// Runs after init, because the handler needs manager, myApp and appInfos to be set before
		// a reply can arrive.
		getAppsList();
	}

	/**
	 * 初始化控件及事件
	 */
	private void init() {
		myApp = MyApplication.getInstance();
		manager = new RecommendAppManger(this);
		imageManger = new ImageManger(this);
		back = (ImageView)findViewById(R.id.recommend_app_back);

		appInfos = (ListView)findViewById(R.id.recommend_app_list);

		back.setOnClickListener(this);
	}

	/**
	 * 获取推荐APP列表
	 */
	private void  getAppsList() {
		// Kept in a field so the Handler can dismiss it once the reply has been handled.
		dialog = new SysMessage(this).showLoading("正在查询,请稍后...");
		JSONObject parameter = new JSONObject();
		// The POST blocks, so it runs off the main thread; its result reaches the views only
		// through hd, since views may be touched only on the main thread.
		new Thread(){
			public void run() {
				String jsonStr = HttpUtil.httpUtilPost("http://203.0.113.10:17777/appWeb/getApplicationInfo.do", parameter);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				final Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.APPLICATIONINFO;
				hd.sendMessage(message);
			}
		}.start();
	}
	
	/**
	 * Created with the activity instance on the main thread, so it is bound to the main looper and
	 * handleMessage runs there.
	 */
	private Handler hd=new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			Bundle b=msg.getData();
			final String jsonStr = b.getString("jsonMsg");
			switch(msg.what)
			{
			case MsgWhat.APPLICATIONINFO:
				try {
					final JSONObject jsonObject=new JSONObject(jsonStr);
					// The success value is read as text, so only a value whose string form is
					// "true", in any case, counts as success.
					if(Boolean.parseBoolean(jsonObject.get("success").toString())){
						// An empty appInfo array gives a toast instead of a list, so the ListView
						// keeps whatever adapter it had.
						if(jsonObject.getJSONArray("appInfo").length()!=0){
							List<AppInfo> data  = manager.getAppInfos(manager.getAppInfos(jsonObject.getJSONArray("appInfo")));
							appInfos.setAdapter(new RecommendAppAdapter(ApplicationTJActivity.this,data));
						}
						else{
							myApp.showShortToast("没有推荐的APP");
						}

					}else{
						myApp.showLongToast("错误");
					}
				} catch (Exception e) {
					// A null reply, bad JSON or a missing "success" or "appInfo" key all end here.
					myApp.showLongToast(getResources().getString(R.string.error_msg));
				}
				// Runs on every path through this case, so the loading dialog closes whether or
				// not the list loaded.
				dialog.dismiss();
				break;
			}


		}

	};



	/**
	 * 返回按钮事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			ManageActivity.pop(this.getClass());
		}
		// Returns false for every key, so no key is reported as handled here; for back, the pop is
		// the only action this method takes.
		return false;
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.recommend_app_back:
			ManageActivity.pop(this.getClass());
			break;

		}
	}
}
