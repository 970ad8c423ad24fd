/*
 * Drives the shop owner's wallet screens under Robolectric and checks both the toasts they raise
 * and the records server.store keeps. openWallet only proves that the merchant centre launches the
 * wallet. withdrawForm builds the wallet-info screen itself, waits for the balance, and builds the
 * withdrawal form from the intent that screen started. Balances chain within a test, so the second
 * form in the bank test sees what the first withdrawal left.
 */
package com.zalvonix.chunan.tixian;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvonix.chunan.JobTest;
import com.zalvonix.chunan.R;
import com.zalvonix.chunan.activity.MerchantJobTest;
import com.zalvonix.chunan.activity.PayAccountActivity;
import com.zalvonix.chunan.activity.ShopCenterActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The wallet of a shop's sales: cash, withdrawal records, withdrawals; the withdrawal account. */
public class WalletJobTest extends JobTest {

	/**
	 * Reads a TextView's text as a String; the cast throws ClassCastException if the id names
	 * another kind of view.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** the shop owner opens 提现管理 in the merchant centre */
	private static void openWallet() {
		// Only the launched activity's class is checked; the wallet screen itself is never built
		// here.
		ShopCenterActivity centre = MerchantJobTest.shopCenter();
		centre.findViewById(R.id.ll_draw_order).performClick();
		assertEquals(MyWalletActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
	}

	/** the withdrawal form, opened by the wallet's tab 提现账户 once the cash is known */
	private static WithdrawDepositActivity withdrawForm(String cash) {
		WalletInfoActivity info = Robolectric.buildActivity(WalletInfoActivity.class).setup().get();
		waitUntil(() -> text(info, R.id.balance).equals(cash));
		info.findViewById(R.id.btn_withdraw_deposit).performClick();
		// Building the form from the intent the info screen started keeps whatever extras that
		// screen put on it.
		return Robolectric.buildActivity(WithdrawDepositActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
	}

	@Test
	public void theShopWithdrawsToABankCardOnceADayAndSeesItsRecords() throws Exception {
		openWallet();

		// Each submit below stops on the first rule it breaks: 30 is more than the 21.00 balance,
		// 3 is under the 5.0 minimum, and 10 passes the amount checks but is refused until a bank
		// is chosen in the spinner.
		WithdrawDepositActivity form = withdrawForm("21.00(元)");
		type(form, R.id.withdraw_deposit_money, "30");
		form.findViewById(R.id.submit).performClick();
		waitForToast("金额不足，请重新填写提取金额");
		type(form, R.id.withdraw_deposit_money, "3");
		form.findViewById(R.id.submit).performClick();
		waitForToast("提取金额低于最低提现额度(5.0)元");
		type(form, R.id.bank_business, "店主");
		type(form, R.id.bank_number, "6222000000000002");
		type(form, R.id.withdraw_deposit_money, "10");
		form.findViewById(R.id.submit).performClick();
		waitForToast("请选择开户行名称");
		((Spinner) form.findViewById(R.id.bank_name)).setSelection(2, false);
		form.findViewById(R.id.submit).performClick();
		waitForToast("提现申请成功！");
		// Index 1 is the second withdrawal of user 1, so one record came before this one. Spinner
		// position 2 is stored as 中国建设银行, and the requested 10 is kept as oldmoney while money is
		// 9.9, one percent less.
		JSONObject withdrawal = server.store.all("withdrawals", "userId", "1").get(1);
		assertEquals(2, withdrawal.getInt("tType"));
		assertEquals("中国建设银行", withdrawal.getString("bankName"));
		assertEquals(10.0, withdrawal.getDouble("oldmoney"), 0.001);
		assertEquals(9.9, withdrawal.getDouble("money"), 0.001);

		// 今天已申请：表单换成提示（不限星期时列出每一天）
		WithdrawDepositActivity again = withdrawForm("11.00(元)");
		assertEquals(View.GONE, again.findViewById(R.id.withdraw_content).getVisibility());
		assertEquals("正在审核中", text(again, R.id.txt_is_apply));
		assertEquals("-请在星期日、星期一、星期二、星期三、星期四、星期五、星期六提现且每天只能提一次", text(again, R.id.txt_notice_contect_1));

		RecordActivity records = Robolectric.buildActivity(RecordActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) records.findViewById(R.id.record)).getRefreshableView();
		// Two rows are expected, the earlier record and this one; position 1 of the wrapping
		// adapter, just past its header, shows the new request.
		waitUntil(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2);
		View newest = list.getAdapter().getView(1, null, list);
		assertEquals("正在审核中", ((TextView) newest.findViewById(R.id.record_status)).getText().toString());
		assertEquals("提现方式：银行提现", ((TextView) newest.findViewById(R.id.record_notice_type)).getText().toString());
	}

	@Test
	public void theShopWithdrawsToAnAlipayAccount() throws Exception {
		openWallet();
		WithdrawDepositActivity form = withdrawForm("21.00(元)");
		// The Alipay choice reuses bank_number for the account and bank_business for the nickname,
		// and the nickname is required.
		form.findViewById(R.id.searchRadioAlipay).performClick();
		type(form, R.id.withdraw_deposit_money, "20");
		type(form, R.id.bank_number, "shop@example.com");
		form.findViewById(R.id.submit).performClick();
		waitForToast("请输入支付宝昵称");
		type(form, R.id.bank_business, "鲜果店");
		form.findViewById(R.id.submit).performClick();
		waitForToast("提现申请成功！");
		JSONObject withdrawal = server.store.all("withdrawals", "userId", "1").get(1);
		assertEquals(1, withdrawal.getInt("tType"));
		assertEquals("shop@example.com", withdrawal.getString("account"));
		// The requested 20 is stored as 19.8, the same one-percent cut as in the bank case.
		assertEquals(19.8, withdrawal.getDouble("money"), 0.001);
	}

	@Test
	public void theWithdrawalAccountIsSetWithTheTextedCode() throws Exception {
		// The checkCodes record is looked up further down by this same phone number.
		signIn("1");
		app().putPrePoint("userName", "13800000001");
		PayAccountActivity account = Robolectric.buildActivity(PayAccountActivity.class).setup().get();
		type(account, R.id.payAccount, "shop@example.com");
		account.findViewById(R.id.getVerifyCode).performClick();
		// 倒计时开始时验证码已发出
		waitUntil(() -> text(account, R.id.getVerifyCode).startsWith("重新发送("));
		type(account, R.id.verifyCode, "abc");
		// A wrong code is refused before any account is stored.
		account.findViewById(R.id.set).performClick();
		waitForToast("验证码输入错误");
		type(account, R.id.verifyCode, server.store.find("checkCodes", "phoneNumber", "13800000001").getString("code"));
		account.findViewById(R.id.set).performClick();
		waitForToast("设置成功");
		assertEquals("shop@example.com", server.store.find("users", "id", "1").getString("drawPayAccount"));
	}
}
