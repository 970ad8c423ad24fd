/*
 * Lists the products of one promotion chosen by the launching Intent. init reads hdType and
 * hdTitle from the Intent, and onCreate then calls viewPro. viewPro shows a loading dialog and
 * fetches the matching product list on a background thread. The JSON reply reaches hd under HDZQ,
 * which fills proItemList for ProListAdapter. Tapping a row opens ProDetailActivity with that
 * row's proID.
 */
package com.zalvonix.chunan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.adapter.ProListAdapter;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.ManageActivity;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.common.SysMessage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

// 活动商品列表
public class HuodongActivity extends Activity implements OnClickListener,
		OnItemClickListener {

	private Dialog dialog;

	private MyApplication myApp;
	private TextView title;
	private ImageView back;

	private ListView proListView;

	private ProListAdapter proAdapter;
	private ArrayList<HashMap<String, Object>> proItemList;

	private Intent intent;
	/**
	 * Promotion kind from the hdType extra, 0 when the extra is absent. The values 1 to 4 each
	 * select a different endpoint in viewPro.
	 */
	private int type;

	private Handler hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			String jsonStr = b.getString("jsonMsg");
			switch (msg.what) {
			case MsgWhat.HDZQ:
				try {

					// Closed before parsing so the dialog goes away whether or not the reply is
					// valid.
					if (dialog != null) {
						// 隐藏进度条
						dialog.dismiss();
					}

					JSONObject jsonObject = new JSONObject(jsonStr);
					if (Boolean.parseBoolean(jsonObject.get("success")
							.toString())) {

						JSONArray proitemArray = jsonObject
								.getJSONArray("products");
						for (int i = 0; i < proitemArray.length(); i++) {

							JSONObject obj = proitemArray.getJSONObject(i);
							HashMap<String, Object> items = new HashMap<String, Object>();
							items.put("proName", obj.get("proName").toString());
							items.put("proID", obj.get("proID").toString());
							items.put("proContent", obj.get("proContent")
									.toString());
							// The row's proPrice entry is filled from the reply's proHighPrice
							// field.
							items.put("proPrice", obj.get("proHighPrice")
									.toString());
							items.put("proImage", obj.get("proImage")
									.toString());
							// km is left empty for every row on this screen.
							items.put("km", "");
							items.put("salesCount", obj.get("salesCount")
									.toString());

							// Rows are only appended, never cleared. viewPro runs only from
							// onCreate, so the list is filled once per screen.
							proItemList.add(items);
						}
						proAdapter.notifyDataSetChanged();
					} else {
						myApp.showLongToast("错误");
					}
					break;
				} catch (Exception e) {

					myApp.showLongToast(getResources().getString(
							R.string.error_msg));
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ManageActivity.push(this);
		// 不显示标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置layout布局
		setContentView(R.layout.activity_hd_pro_layout);
		init();
		// Must come after init, which reads type from the Intent; before that call type is still
		// 0.
		viewPro(type);
	}

	// 初始化方法
	private void init() {
		proItemList = new ArrayList<HashMap<String, Object>>();
		myApp = MyApplication.getInstance();

		intent = getIntent();
		type = intent.getIntExtra("hdType", 0);

		// 关联控件
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);

		proListView = (ListView) findViewById(R.id.proListView);

		proAdapter = new ProListAdapter(this, proItemList);
		proListView.setAdapter(proAdapter);

		// 设置标题
		title.setText(intent.getStringExtra("hdTitle"));

		// 添加监听器
		back.setOnClickListener(this);
		proListView.setOnItemClickListener(this);
	}

	// 查询活动商品
	private void viewPro(final int type) {
		// 提示用户处理信息
		dialog = new SysMessage(this).showLoading("正在查询,请稍后...");
		new Thread() {

			@Override
			public void run() {
				// Stays empty for any type outside 1 to 4. In hd, new JSONObject("") then throws
				// and the error_msg toast is shown.
				String jsonStr = "";
				if (type == 1) {
					jsonStr = HttpUtil.httpUtilGet("http://203.0.113.10:17777/sioChuNanWeb/"
							+ "ViewProBysalesCount.do");
				} else if (type == 2) {

					jsonStr = HttpUtil.httpUtilGet("http://203.0.113.10:17777/sioChuNanWeb/"
							+ "ViewProByRandom.do");
				} else if (type == 3) {

					jsonStr = HttpUtil.httpUtilGet("http://203.0.113.10:17777/sioChuNanWeb/"
							+ "ViewProByTH.do");
				} else if (type == 4) {
					jsonStr = HttpUtil.httpUtilGet("http://203.0.113.10:17777/sioChuNanWeb/"
							+ "ViewProByPercentage.do");
				} else {

					myApp.showShortToast("参数错误");
				}
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.HDZQ;
				hd.sendMessage(message);

			}
		}.start();

	}

	/* 监听器 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// 销毁当前class类
			ManageActivity.pop(getClass());
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The product id is read from the tapped row's proID TextView, not from proItemList, so it
		// relies on the adapter filling that view.
		TextView proID = (TextView) view.findViewById(R.id.proID);
		Intent intent = new Intent(HuodongActivity.this,
				ProDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("proID", proID.getText().toString());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 销毁当前class类
			ManageActivity.pop(getClass());

		}

		// Returning false leaves the key to default handling after the pop.
		return false;
	}
}
