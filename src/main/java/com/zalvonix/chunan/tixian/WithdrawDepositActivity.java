/*
 * Lets a user request a cash withdrawal to a bank card or to Alipay, within limits passed in
 * through the launching Intent. init reads the extras, wires the views and hands the bank list and
 * flags to initValues, which shows either the entry form or a notice explaining why no new request
 * is allowed. Pressing submit runs a chain of checks (submit, withdrawDeposit, chooseType), and
 * each one shows a toast and stops on failure. submitWithdraw then posts the request on a
 * background thread, and the Handler hd receives the reply on the UI thread, closes the loading
 * dialog and finishes the activity.
 */
package com.zalvonix.chunan.tixian;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.common.SysMessage;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class WithdrawDepositActivity extends Activity {

	private MyApplication myApp;
	ImageView back, submit;
	EditText bank_business, bank_number, withdraw_deposit_money;
	TextView title, notice_bank_name,notice_bank_business,notice_bank_number;
	private TextView notice_limit_money;
	RadioButton searchRadioCard, searchRadioAlipay;
	/**
	 * Holds the radio button that is currently checked. chooseType reads its tag ("1" for bank
	 * card, "2" for Alipay) to decide which fields to validate and which tType to send.
	 */
	private RadioButton checkRadioButton;
	RadioGroup searchRadioGroup;
	Spinner bank_name;
	/**
	 * Loading dialog shown by submitWithdraw and dismissed in hd once the reply arrives.
	 */
	private Dialog dialog;
	Calendar calendar;
	/**
	 * Today's weekday, where 0 is Sunday and 6 is Saturday, matching getWeedDay and the numbers in
	 * the limit list. It is computed once in onCreate and not refreshed afterwards.
	 */
	int weekDay;
	LinearLayout ll_bank_name,withdraw_content;
	RelativeLayout notice_withdraw_deposit;
	private TextView txt_notice_contect_1,txt_notice_contect_2,txt_notice_contect_3,txt_notice_state,txt_is_apply;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myApp = MyApplication.getInstance();
		setContentView(R.layout.activity_withdraw_deposit);
		calendar = Calendar.getInstance();
		// The weekday is taken in GMT+8, whatever time zone the device is set to.
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so subtracting 1 gives 0 to 6. For
		// example, a Wednesday (4) becomes 3.
		int weekDays = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		weekDay = weekDays;
		init();
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WithdrawDepositActivity.this.finish();
			}
		});
	}

	private void init() {
		// The extras are final so the click listener can capture them. When an extra is missing,
		// the numbers default to 0 and limit is null.
		final double allow = getIntent().getDoubleExtra("allow", 0.0);
		final String limit = getIntent().getStringExtra("limit");
		final double rate = getIntent().getDoubleExtra("rate", 0.0);
		final double withdrawMinValue = getIntent().getDoubleExtra(
				"withdrawMinValue", 0.0);
		final int requestAllow = getIntent().getIntExtra(
				"requestAllow", 0);
		final int status = getIntent().getIntExtra(
				"status", 0);
		bank_business = (EditText) findViewById(R.id.bank_business);
		bank_name = (Spinner) findViewById(R.id.bank_name);
		bank_number = (EditText) findViewById(R.id.bank_number);
		withdraw_deposit_money = (EditText) findViewById(R.id.withdraw_deposit_money); // 提取金额
		back = (ImageView) findViewById(R.id.back); // 返回按钮
		title = (TextView) findViewById(R.id.title); // 标题
		searchRadioCard = (RadioButton) findViewById(R.id.searchRadioCard); // 银行卡
		searchRadioAlipay = (RadioButton) findViewById(R.id.searchRadioAlipay);// 支付宝
		searchRadioGroup = (RadioGroup) findViewById(R.id.searchRadioGroup); // 选择类型
		notice_bank_name = (TextView) findViewById(R.id.notice_bank_name); // 开户行名称
		notice_bank_number = (TextView) findViewById(R.id.notice_bank_number); // 银行账号
		ll_bank_name = (LinearLayout) findViewById(R.id.ll_bank_name);
		withdraw_content = (LinearLayout)findViewById(R.id.withdraw_content);  //提取内容
		notice_withdraw_deposit = (RelativeLayout)findViewById(R.id.rr_notice_withdraw_deposit);  //提现提示
		txt_notice_contect_1 = (TextView)findViewById(R.id.txt_notice_contect_1);   //提现规则1
		txt_notice_contect_2 = (TextView)findViewById(R.id.txt_notice_contect_2);   //提现规则2
		txt_notice_contect_3 = (TextView)findViewById(R.id.txt_notice_contect_3);   //提现规则3
		txt_notice_state = (TextView) findViewById(R.id.txt_notice_state);    //提现状态
		txt_is_apply = (TextView) findViewById(R.id.txt_is_apply);    //提现状态
		notice_bank_business = (TextView) findViewById(R.id.notice_bank_business);  //开户姓名
		submit = (ImageView) findViewById(R.id.submit);  //提现按钮
		notice_limit_money = (TextView) findViewById(R.id.notice_limit_money);
		submit.setBackgroundResource(R.drawable.finish);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit(allow, limit, rate, withdrawMinValue);
			}
		});
		// Card is checked before the change listener is registered in initValues, so this initial
		// selection does not trigger the restyling and field clearing.
		searchRadioGroup.check(R.id.searchRadioCard);
		checkRadioButton = (RadioButton) searchRadioGroup
				.findViewById(searchRadioGroup.getCheckedRadioButtonId());
		title.setText("用户提现");
		try {
			// The "bank" extra must be a JSON array string. If parsing fails, initValues is never
			// called, so the form keeps its layout defaults and has no bank adapter.
			JSONArray bankInfo = new JSONArray(getIntent().getStringExtra("bank"));
			initValues(bankInfo,limit,allow,requestAllow,status,rate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the list of days on which withdrawal is allowed by taking the complement of limit, a
	 * comma-separated list of blocked weekday numbers. For example, "0,6" leaves days 1 to 5,
	 * giving Monday through Friday joined with "、". Empty entries such as the middle of "1,,3" are
	 * skipped. k counts the days added so far, so only the first day goes in without a separator.
	 */
	private String noticeDate(String limit){
		String notice = "";
		// 遍历星期
		int k =0;
		for (int j = 0; j < 7; j++) {
			boolean flag = false;
			for (int i = 0; i < limit.split(",").length; i++) {
				if (limit.split(",")[i].length() == 0) continue;
				if (j == Integer.parseInt(limit.split(",")[i])) {
					flag = true;
					break;
				}
			}
			if (!flag) {
				if(k==0){
					notice = getWeedDay(j);
				}else{
					notice = notice+"、"+getWeedDay(j);
				}
				k++;
			}
		}
		return notice;
	}

	
	private void initValues(JSONArray bankInfo, final String limit,final double allow,int requestAllow,int status, final double rate){
		// requestAllow 0 shows the entry form. 1 hides it and shows a notice saying why no new
		// request can be made today. For any other value, neither branch changes visibility.
		if(requestAllow == 0){
			// "#.00" formats 12.5 as "12.50", but 0 would come out as ".00", so the zero case
			// below writes "0" directly.
			DecimalFormat df = new DecimalFormat("#.00");
			submit.setVisibility(View.VISIBLE);
			withdraw_content.setVisibility(View.VISIBLE);
			notice_withdraw_deposit.setVisibility(View.GONE);
			BankInfoAdapter adapter = new BankInfoAdapter(
					WithdrawDepositActivity.this, bankInfo);
			bank_name.setAdapter(adapter);
			notice_limit_money.setVisibility(View.VISIBLE);
			// 判断可提现金额为0时，提现金额写死
			if(allow==0){
				withdraw_deposit_money.setHint("输入提现金额" + "(可提现金额" + "0" + ")");
			}else{
				withdraw_deposit_money.setHint("输入提现金额" + "(可提现金额"
						+ df.format(allow) + ")");
			}
			// rate is a percentage. For example, a rate of 2 displays as "2.0%" with a charge of
			// 2.0 per 100.
			notice_limit_money.setText("当前费率为" + rate + "%" + "(每100元提取"
					+ (100 * (rate / 100)) + "元的费率)");
			// Switching between card and Alipay relabels the two input fields and clears them
			// along with the amount, so a value typed for one type is never submitted as the
			// other. The bank-name spinner is shown only for cards.
			searchRadioGroup
			.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							if (checkedId == R.id.searchRadioCard) {
								checkRadioButton = (RadioButton) searchRadioGroup
										.findViewById(checkedId);
								searchRadioCard.setTextColor(getResources()
										.getColor(R.color.main_bg_color));
								searchRadioAlipay.setTextColor(getResources()
										.getColor(R.color.gray));
								searchRadioCard
										.setBackgroundResource(R.drawable.tabhost_select);
								searchRadioAlipay
										.setBackgroundResource(R.drawable.tabhost_unselect);
								ll_bank_name.setVisibility(View.VISIBLE);
								notice_bank_business.setText("开户姓名");
								notice_bank_number.setText("开户行账号");
								bank_business.setHint("请输入户名");
								bank_number.setHint("请输入银行卡号");
								bank_business.setText("");
								bank_number.setText("");
								withdraw_deposit_money.setText("");
							} else if (checkedId == R.id.searchRadioAlipay) {
								checkRadioButton = (RadioButton) searchRadioGroup
										.findViewById(checkedId);
								searchRadioCard.setTextColor(getResources()
										.getColor(R.color.gray));
								searchRadioAlipay.setTextColor(getResources()
										.getColor(R.color.main_bg_color));
								searchRadioCard
										.setBackgroundResource(R.drawable.tabhost_unselect);
								searchRadioAlipay
										.setBackgroundResource(R.drawable.tabhost_select);
								ll_bank_name.setVisibility(View.GONE);
								notice_bank_business.setText("支付宝昵称");
								notice_bank_number.setText("支付宝账号");
								bank_business.setHint("请输入支付宝昵称");
								bank_number.setHint("请输入支付宝账号");
								bank_business.setText("");
								bank_number.setText("");
								withdraw_deposit_money.setText("");
							}
						}
					});
		}else if(requestAllow == 1){
			submit.setVisibility(View.GONE);
			withdraw_content.setVisibility(View.GONE);
			notice_withdraw_deposit.setVisibility(View.VISIBLE);
			// 提现提示：可提现日,不可提现日,状态实现
		    // 可提现日：取反不可提现日
			String noticeNow = noticeDate(limit);
			txt_notice_contect_1.setText("-请在"+noticeNow+"提现且每天只能提一次");
			txt_notice_contect_2.setVisibility(View.GONE);
			txt_notice_contect_3.setText("-提现审核通过后，预计3-7个工作日到账");
			// status 0 means pending, 1 approved and 2 failed. Other values leave the status texts
			// unchanged.
			if(status == 0){
				txt_is_apply.setText("正在审核中");
				txt_notice_state.setText("您的上次提现正在审核中，今天不能继续申请，具体的规则如下：");
			}else if(status == 1){
				txt_is_apply.setText("审核通过");
				txt_notice_state.setText("您的上次提现已审核通过，今天不能继续申请，具体的规则如下：");
			}else if(status == 2){
				txt_is_apply.setText("审核失败");
				txt_notice_state.setText("您的上次提现审核失败，今天不能继续申请，具体的规则如下：");
			}
		}
	}

	// 我要提现
	private void withdrawDeposit(final double allow, final String limit,
			final double rate) {
		// The amount may not exceed allow. For example, with allow 100.0, entering 100 passes and
		// 100.01 is rejected with a toast.
		if (Double.parseDouble(withdraw_deposit_money.getText().toString()) <= allow) {
			// 判断是否是提现日
			if (limit != null && !limit.equals("")) {
				// 遍历不可提现日
				 boolean isLimit = false;
				 int i;
				 // Compares today's weekDay, as a string, against each entry of limit. A match
				 // means today is blocked.
				 for (i = 0; i < limit.split(",").length; i++) {
					if (limit.split(",")[i].equals(new StringBuilder(String
							.valueOf(weekDay)).toString())) {
						isLimit = true;
						break;
					}
				}
				// 可以提现
				if (!isLimit) {
					// 判断选择提现类型
					chooseType(rate);
				} else {
					String notice = "";
					// When today is blocked, the toast lists every blocked day in the order given
					// in limit.
					for (i = 0; i < limit.split(",").length; i++) {
						if (i == 0) {
							notice = getWeedDay(Integer
									.parseInt(limit.split(",")[i]));
						} else {
							notice = notice
									+ "、"
									+ getWeedDay(Integer.parseInt(limit
											.split(",")[i]));
						}
					}
					Toast.makeText(getApplicationContext(),
							"不能在" + notice + "提现", 10).show();
					// 今天是不可提现日，不能进行提现
				}
			} else {
				// 判断选择提现类型
				chooseType(rate);
			}
		} else {
			Toast.makeText(getApplicationContext(), "金额不足，请重新填写提取金额",
					10).show();
		}

	}

	// 判断选择提现类型
	private void chooseType(final double rate) {
		// Converts the percentage to a fraction. The net amount sent is money minus money*rateP,
		// so 500 at rate 2 gives 490, while the gross 500 is sent as oldmoney.
		double rateP = rate/100;
		String userId = myApp.getPrePoint("userID");
		// 提现金额
		double money = Double.parseDouble(withdraw_deposit_money.getText()
				.toString());
		// For cards, the account name, a bank other than the placeholder entry, and a card number
		// are all required. The request is sent with tType 2.
		if (checkRadioButton.getTag().equals("1")) { // 银行卡
			String selectText = bank_name.getSelectedItem().toString();
			if (!bank_business.getText().toString().equals("")) {
				if (selectText != null && !selectText.equals("未选择")
						&& !selectText.equals("")) {
					if (!bank_number.getText().toString().equals("")) {
						submitWithdraw(2, bank_number.getText().toString(),
								bank_business.getText().toString(), selectText,
								userId, (money-(money*rateP)), rate, money);
					} else {
						Toast.makeText(getApplicationContext(), "请输入银行卡号",
								10).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "请选择开户行名称", 10)
							.show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "请输入户名", 10).show();
			}
		} else if (checkRadioButton.getTag().equals("2")) {
			if (!bank_business.getText().toString().equals("")) {
				if (!bank_number.getText().toString().equals("")) {
					submitWithdraw(1, bank_number.getText().toString(),
							bank_business.getText().toString(), "", userId,
							(money-(money*rateP)), rate, money);
				} else {
					Toast.makeText(getApplicationContext(), "请输入支付宝账号", 10)
							.show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "请输入支付宝昵称", 10).show();
			}
		}
	}

	// 提交
	private void submit(final double allow, final String limit,
			final double rate, final double withdrawMinValue) {
		// The empty check comes first, so the parses that follow only ever see non-empty text.
		if (withdraw_deposit_money.getText().toString() != null
				&& !withdraw_deposit_money.getText().toString().equals("")) {
			// 判断提现金额大于最低提现金额
			if (withdrawMinValue > Double.parseDouble(withdraw_deposit_money
					.getText().toString())) {
				Toast.makeText(getApplicationContext(), "提取金额低于最低提现额度("
						+ withdrawMinValue + ")元", 10).show();
			} else {
				withdrawDeposit(allow, limit, rate);
			}
		} else {
			Toast.makeText(getApplicationContext(), "提取金额不能为空", 10).show();
		}
	}

	/**
	 * Maps 0 to 6 to Sunday through Saturday. Any other number yields an empty string.
	 */
	private String getWeedDay(int i) {
		String weedDay = "";
		switch (i) {
		case 0:
			weedDay = "星期日";
			break;
		case 1:
			weedDay = "星期一";
			break;
		case 2:
			weedDay = "星期二";
			break;
		case 3:
			weedDay = "星期三";
			break;
		case 4:
			weedDay = "星期四";
			break;
		case 5:
			weedDay = "星期五";
			break;
		case 6:
			weedDay = "星期六";
			break;
		}
		return weedDay;
	}

	// 提交用户提现
	// account 账号, name 用户名, bankName 开户行名称, money 扣除费率后的提现金额, rate 费率, oldmoney 原提现金额, tType 1支付宝，2银行卡
	private void submitWithdraw(int tType, String account, String name,
			String bankName, String userId, double money,double rate, double oldmoney) {
		// The dialog is kept in a field so that hd, running later on the UI thread, can dismiss
		// it.
		dialog = new SysMessage(WithdrawDepositActivity.this)
				.showLoading("正在提交提现申请,请稍后...");
		JSONObject json = new JSONObject();
		try {
			json.put("tType", tType);
			json.put("account", account);
			json.put("name", name);
			json.put("bankName", bankName);
			json.put("money", money);
			json.put("userId", userId);
			json.put("rate",rate);
			json.put("oldmoney", oldmoney);
		} catch (JSONException e) {
			myApp.showLongToast("请求超时！");
		}
		// The HTTP POST runs off the UI thread. Its raw response string is passed back through hd
		// with what set to MsgWhat.SUBMITWITHDRAW.
		new Thread() {
			@Override
			public void run() {
				String backUrl = "http://203.0.113.10:17777/sioChuNanWeb/submitWithdraw.do";
				String jsonStr = HttpUtil.httpUtilPost(backUrl, json);
				Bundle bundle = new Bundle();
				bundle.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(bundle);
				message.what = MsgWhat.SUBMITWITHDRAW;
				hd.sendMessage(message);
			}
		}.start();
	}

	/**
	 * Created on the main thread while the activity is constructed, so handleMessage runs on the
	 * UI thread and can touch views and dialogs.
	 */
	Handler hd = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String jsonStr = msg.getData().getString("jsonMsg");
			// The dialog is dismissed before the reply is parsed, so it closes whether the reply
			// succeeds or fails.
			if (dialog != null) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case MsgWhat.SUBMITWITHDRAW:
				try {
					// The reply must be a JSON object with "success". When that is false, its
					// "msg" is shown. The activity finishes in both cases.
					JSONObject jsonObject = new JSONObject(jsonStr);
					if (Boolean.parseBoolean(jsonObject.get("success")
							.toString())) {
						myApp.showShortToast("提现申请成功！");
					} else {
						myApp.showShortToast(jsonObject.get("msg").toString());
					}
					WithdrawDepositActivity.this.finish();
				} catch (Exception e) {
					myApp.showShortToast(getResources().getString(
							R.string.error_msg));
				}
				break;
			}
		}
	};
}
