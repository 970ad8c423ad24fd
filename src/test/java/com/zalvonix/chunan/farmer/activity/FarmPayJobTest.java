/*
 * Drives the payment screen end to end against the test server. Each test signs in user 9001 and
 * opens the screen either through an order's detail screen (payFromDetail) or straight from an
 * intent (open). It then taps a method and the confirm button, waits for the toast, and reads the
 * order and the user back from server.store. The helpers depend on one order of steps: open waits
 * for the method list's adapter before returning, so list, choose and the count checks always see
 * rows. Balance payment is traced through a refusal, a success and a 爽点 order, and Alipay and
 * WeChat are shown to leave the order unpaid.
 */
package com.zalvonix.chunan.farmer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvonix.chunan.JobTest;
import com.zalvonix.chunan.R;
import com.zalvonix.chunan.activity.OrderDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The payment screen: by balance, by Alipay and by WeChat, for shop, 爽点 and top-up orders. */
public class FarmPayJobTest extends JobTest {

	/** the payment screen of an unpaid order, opened by the order's detail screen (立即付款) */
	private static FarmPayActivity payFromDetail(String orderID) {
		// The extras match what the detail screen is started with. The wait below holds the pay
		// tap until the detail screen has loaded this order's ID, so the tap acts on the loaded
		// order.
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("orderID", orderID).putExtra("pic", "").putExtra("type", 1)).setup().get();
		waitUntil(() -> orderID.equals(((TextView) detail.findViewById(R.id.orderID)).getText().toString()));
		detail.findViewById(R.id.pay_order).performClick();
		// Takes the intent the detail screen started and builds the payment screen from it, so the
		// payment screen gets exactly the extras the app passes.
		return open(shadowOf(detail).getNextStartedActivity());
	}

	private static FarmPayActivity open(Intent intent) {
		FarmPayActivity pay = Robolectric.buildActivity(FarmPayActivity.class, intent).setup().get();
		waitUntil(() -> list(pay).getAdapter() != null);
		return pay;
	}

	private static ListView list(FarmPayActivity pay) {
		return (ListView) pay.findViewById(R.id.list_pay_type);
	}

	/** taps the row of a payment method */
	private static void choose(FarmPayActivity pay, int position) {
		ListView list = list(pay);
		// Asks the adapter for a fresh row and clicks its layout_pay_type, which runs the click
		// handler attached in getView without needing a laid-out ListView.
		list.getAdapter().getView(position, null, list).findViewById(R.id.layout_pay_type).performClick();
	}

	private static JSONObject user() {
		return server.store.find("users", "id", "9001");
	}

	@Test
	public void payByBalanceTakesTheMoneyAndRefusesAShortBalance() throws Exception {
		signIn("9001");
		user().put("balance", 5.0);
		FarmPayActivity pay = payFromDetail("9103");
		// With a balance of 5.0 against this order's 9.5, the balance checkbox starts unchecked.
		// Confirming is refused with 余额不足, and neither the order state nor the balance moves.
		assertFalse(((CheckBox) pay.findViewById(R.id.ckb_use_credit)).isChecked());
		pay.findViewById(R.id.btn_pay_confirm).performClick();
		waitForToast("余额不足");
		assertEquals("1", server.store.find("orders", "id", "9103").getString("orderState"));
		assertEquals(5.0, user().getDouble("balance"), 0.001);

		user().put("balance", 100.0);
		pay = payFromDetail("9103");
		// At 100.0 the box starts checked. Success takes 9.5 (100 - 9.5 = 90.5) and finishes the
		// screen.
		assertTrue(((CheckBox) pay.findViewById(R.id.ckb_use_credit)).isChecked());
		pay.findViewById(R.id.btn_pay_confirm).performClick();
		waitForToast("付款成功！");
		assertTrue(pay.isFinishing());
		JSONObject order = server.store.find("orders", "id", "9103");
		assertEquals("2", order.getString("orderState"));
		assertEquals("余额支付", order.getString("pay"));
		assertEquals(90.5, user().getDouble("balance"), 0.001);
		// 自提订单付款后有提货二维码
		assertTrue(server.store.file("/sioChuNanWeb/" + order.getString("orderEwm")).length > 0);

		// 爽点订单（购买爽点页的订单）：余额付款后爽点到账
		pay = open(new Intent().putExtra("orderId", "9107").putExtra("orderPrice", "5").putExtra("type", 2)
				.putExtra("payType", 3));
		// The 爽点 order is opened straight from an intent. The expected 85.5 is 90.5 minus its
		// price of 5, and the same 5 arrives as shake. The test polls the order state because no
		// toast is awaited here.
		pay.findViewById(R.id.btn_pay_confirm).performClick();
		waitUntil(() -> "2".equals(server.store.find("orders", "id", "9107").optString("orderState")));
		assertEquals(85.5, user().getDouble("balance"), 0.001);
		assertEquals(5, user().getInt("shake"));
	}

	@Test
	public void alipayAndWeChatLeaveTheOrderUnpaid() throws Exception {
		signIn("9001");
		// 充值订单（充值页的订单）：不能用余额付，默认支付宝；支付宝未付款
		FarmPayActivity pay = open(new Intent().putExtra("orderId", "9108").putExtra("orderPrice", "20")
				.putExtra("type", 2).putExtra("payType", 4).putExtra("searchType", 1));
		// Only two methods are listed for a top-up order, since balance is not offered. The
		// fixture balance of 100 must stay untouched after the Alipay failure.
		assertEquals(2, list(pay).getAdapter().getCount());
		pay.findViewById(R.id.btn_pay_confirm).performClick();
		waitForToast("支付失败");
		assertTrue(pay.isFinishing());
		assertEquals("1", server.store.find("orders", "id", "9108").getString("orderState"));
		assertEquals(100.0, user().getDouble("balance"), 0.001);

		// 微信：手机上没有微信
		pay = payFromDetail("9103");
		// Position 2 is the row this test taps for WeChat. Without a WeChat client the screen
		// toasts, and the order stays in state 1.
		choose(pay, 2);
		pay.findViewById(R.id.btn_pay_confirm).performClick();
		waitForToast("请安装微信客户端");
		assertEquals("1", server.store.find("orders", "id", "9103").getString("orderState"));
		assertEquals(100.0, user().getDouble("balance"), 0.001);
	}
}
