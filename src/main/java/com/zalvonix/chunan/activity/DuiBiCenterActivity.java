/*
 * Balance screen that links to top-up and to top-up history. init binds the back image and the two
 * rows to onClick. onClick either leaves through ManageActivity.pop or starts TopUpActivity or
 * TopUpRecordActivity.
 */
package com.zalvonix.chunan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.ManageActivity;

/**
 * 我的兑兑换金界面
 * 
 */
public class DuiBiCenterActivity extends Activity implements View.OnClickListener {

	private ImageView back; // 返回
	private TextView balance; // 余额
	private LinearLayout ll_Topup; // 充值
	private LinearLayout ll_TopUp_record; // 充值记录
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 不显示Title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 添加到当前任务
		ManageActivity.push(this);
		// The activity is registered with ManageActivity before its layout is set, and both
		// onClick and onKeyDown close it through ManageActivity.pop.
		setContentView(R.layout.activity_mine_balance_money);
		this.init();
	}

	private void init() {
		back = (ImageView) findViewById(R.id.back);
		balance = (TextView) findViewById(R.id.balance);
		ll_Topup = (LinearLayout) findViewById(R.id.ll_Topup);
		ll_TopUp_record = (LinearLayout) findViewById(R.id.ll_TopUp_record);
		back.setOnClickListener(this);
		ll_Topup.setOnClickListener(this);
		ll_TopUp_record.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			ManageActivity.pop(getClass());
			break;
		case R.id.ll_Topup:
			// A new intent is built for each click and kept in the intent field.
			intent = new Intent(this, TopUpActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_TopUp_record:
			intent = new Intent(this, TopUpRecordActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * The back key closes the screen through ManageActivity.pop, like the back image. False is
	 * returned for every key, back included.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			ManageActivity.pop(getClass());
			break;
		}
		return false;
	}
}
