/*
 * Drives a buyer's order flows end to end through Robolectric activities, then checks both what
 * the screens show and the records left in the server's store. Each test signs in a user and
 * builds every later screen by hand from the Intent the previous screen started; `next` waits for
 * that Intent. Each test then answers dialogs, popups and sensor events as a user would. Steps
 * depend on their order: a shake comes before ordering, an address before paying. The order detail
 * is rebuilt after each change, so what it shows comes from the server.
 */
package com.zalvonix.chunan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvonix.chunan.JobTest;
import com.zalvonix.chunan.R;
import com.zalvonix.chunan.farmer.activity.FarmPayActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import java.util.Arrays;
import java.util.List;

/** Jobs of a buyer's orders: order a product, my orders and an order's detail. */
public class OrderJobTest extends JobTest {

	/**
	 * Polls until the activity's shadow reports a started Intent and returns it. The one-element
	 * array lets the lambda hand the Intent out. `getNextStartedActivity` takes the Intent off the
	 * queue, so calling it again would give the next one or null.
	 */
	static Intent next(Activity activity) {
		Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Only the popup opened most recently is seen. If no popup has been shown, `getContentView` is
	 * called on null and throws.
	 */
	static View popupView(int id) {
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		return popup.getContentView().findViewById(id);
	}

	@Test
	public void orderAProductWithDeliveryOpensThePaymentScreen() throws Exception {
		signIn("9001");
		// Two shakes, so that one can be spent and the drop from 2 to 1 can be checked after
		// ordering.
		server.store.find("users", "id", "9001").put("shake", 2);
		ProDetailActivity detail = Robolectric.buildActivity(ProDetailActivity.class,
				new Intent().putExtra("proID", "202")).setup().get();
		// Waits until the detail shows product 202, so later clicks act on a loaded product.
		waitUntil(() -> "202".equals(text(detail, R.id.proID)));

		// 摇价：摇一摇手机
		detail.findViewById(R.id.shakePrice).performClick();
		SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer is added before ShakeActivity is set up, so a lookup of it during
		// setup finds one.
		shadowOf(sensors).addSensor(accelerometer);
		Robolectric.buildActivity(ShakeActivity.class, next(detail)).setup();
		// An x of 25 is well past the light move of 5 that ProDetailJobTest shows being ignored,
		// so it counts as a shake.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { 25, 0, 0 }).build());
		String price = text(detail, R.id.price_afterShake);
		double shaken = Double.parseDouble(price);
		// The shaken price must fall within 4.0 to 6.5 inclusive; any value in that range passes.
		assertTrue(shaken >= 4.0 && shaken <= 6.5);

		detail.findViewById(R.id.submitOrder).performClick();
		SubmitOrderActivity submit = Robolectric.buildActivity(SubmitOrderActivity.class, next(detail)).setup().get();
		// Opening the order form has spent one shake: 2 became 1.
		assertEquals(1, server.store.find("users", "id", "9001").getInt("shake"));

		// 配送上门：没有地址不能提交
		submit.findViewById(R.id.shopDelivery).performClick();
		submit.findViewById(R.id.btn_pay).performClick();
		// With delivery chosen and no address yet, pay is refused and only a toast appears.
		waitForToast("请选择配送地址");

		submit.findViewById(R.id.ll_delivery).performClick();
		Intent pick = next(submit);
		DeliveryMenuAddressActivity menu = Robolectric.buildActivity(DeliveryMenuAddressActivity.class, pick).setup().get();
		ListView addresses = menu.findViewById(R.id.addrlist);
		waitUntil(() -> addresses.getAdapter().getCount() == 1);
		addresses.getAdapter().getView(0, null, addresses).performClick();
		// The picker's result is fed back by hand with `receiveResult`, because the two activities
		// were built separately and are not linked by Robolectric. The picker lists exactly one
		// address, and clicking that row sets the result.
		shadowOf(submit).receiveResult(pick, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		assertEquals("杭州市西湖区文三路1号", text(submit, R.id.et_address));

		submit.findViewById(R.id.deliverTime).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits until the time text is filled, so pay is pressed only after the dialog's choice
		// has landed.
		waitUntil(() -> !text(submit, R.id.deliverTimeText).isEmpty());
		submit.findViewById(R.id.btn_pay).performClick();

		Intent pay = next(submit);
		assertEquals(FarmPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(1, pay.getIntExtra("payType", 0));
		JSONObject order = server.store.find("orders", "id", pay.getStringExtra("orderId"));
		assertEquals("1", order.getString("orderState"));
		assertEquals("2", order.getString("orderDeliverType"));
		assertEquals("王小明", order.getString("addrName"));
		// The sent price is the shaken price plus 5.0, the fee ProDetailJobTest sees in the order
		// Intent. For example, 5.2 gives 10.2, within 0.001.
		assertEquals(shaken + 5.0, Double.parseDouble(pay.getStringExtra("orderPrice")), 0.001);
	}

	@Test
	public void aSecondTapOnPayBeforeTheReplyMakesNoSecondOrder() throws Exception {
		signIn("9001");
		int before = server.store.all("orders", "userID", "9001").size();
		// The form is built straight from extras, skipping the detail screen, so no shake is
		// involved.
		SubmitOrderActivity submit = Robolectric.buildActivity(SubmitOrderActivity.class, new Intent().putExtra("fee", "3")
				.putExtra("userId", "9001").putExtra("proId", "202").putExtra("shopId", "101").putExtra("proName", "海南香蕉")
				.putExtra("price", "6.5")).setup().get();
		submit.findViewById(R.id.deliverTime).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> !text(submit, R.id.deliverTimeText).isEmpty());

		View pay = submit.findViewById(R.id.btn_pay);
		for (int tap = 0; tap < 2; tap++) { // a finger's taps: a disabled button takes none
			pay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
			pay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
			// Idling after each tap lets the first tap's handler run before the second tap
			// arrives, as between two real taps.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(FarmPayActivity.class.getName(), next(submit).getComponent().getClassName());
		long settled = System.currentTimeMillis() + 500; // a second order would be in by then
		waitUntil(() -> System.currentTimeMillis() > settled);
		// Exactly one new order for user 9001, whatever the count was before.
		assertEquals(before + 1, server.store.all("orders", "userID", "9001").size());
	}

	@Test
	public void myOrdersListOpensTheDetailAndDeletesOnlyCancelledOrders() throws Exception {
		signIn("9001");
		OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) orders.findViewById(R.id.orderList)).getRefreshableView();
		// Eight orders are expected. The pull-to-refresh list wraps its adapter with a header, so
		// data rows start at position 1 of the outer adapter.
		waitUntil(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 8);

		// 新的在前：第1行是9110，第5行是已取消的9104，第6行是未付款的9103
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("9110", text(first, R.id.orderID));
		list.performItemClick(first, 1, 1);
		Intent detail = next(orders);
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("9110", detail.getStringExtra("orderID"));
		// The list opens the detail with type 1, the same type the `detail` helper sends.
		assertEquals(1, detail.getIntExtra("type", 0));

		// 长按未取消的订单：没有删除弹窗；长按已取消的订单：弹出删除（长按已处理，抬手不再当作点击）
		View unpaid = list.getAdapter().getView(6, null, list);
		// The long press is consumed either way (true), but no popup is ever shown for the unpaid
		// order.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, unpaid, 6, 6));
		assertNull(shadowOf(app()).getLatestPopupWindow());
		View cancelled = list.getAdapter().getView(5, null, list);
		assertEquals("已取消", text(cancelled, R.id.orderState));
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, cancelled, 5, 5));
		popupView(R.id.deletePro).performClick();
		waitForToast("删除成功");
		assertNull(server.store.find("orders", "id", "9104"));
		// The deleted row leaves both the store and the list, so the wrapped count goes from 8 to
		// 7.
		assertEquals(7, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
	}

	@Test
	public void myOrdersStateFilterKeepsTheChosenStateWhenPulled() throws Exception {
		signIn("9001");
		OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
		PullToRefreshListView pullList = orders.findViewById(R.id.orderList);
		ListView list = pullList.getRefreshableView();
		waitUntil(() -> rowTexts(list, R.id.orderID).size() == 8);

		orders.findViewById(R.id.select).performClick();
		ListView states = (ListView) popupView(R.id.catgoryList);
		// Row 1 of the state popup is the paid state; the expected rows are the four paid orders,
		// newest first.
		states.performItemClick(states.getAdapter().getView(1, null, states), 1, 1);
		List<String> paid = Arrays.asList("9109", "9106", "9102", "9101");
		waitUntil(() -> paid.equals(rowTexts(list, R.id.orderID)));
		pull(pullList, false);
		waitUntil(() -> paid.equals(rowTexts(list, R.id.orderID)));
		// A refresh pull and then a next-page pull must both keep the chosen state. The next page
		// is empty, so the list stays as it was.
		pull(pullList, true);
		waitForToast("已经是最后一页了~");
		assertEquals(paid, rowTexts(list, R.id.orderID));
	}

	/**
	 * Builds the detail of one order with an empty picture and type 1. It waits until the order id
	 * is shown, so the returned screen already holds the server's reply.
	 */
	static OrderDetailActivity detail(String orderID) {
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("orderID", orderID).putExtra("pic", "").putExtra("type", 1)).setup().get();
		waitUntil(() -> orderID.equals(text(detail, R.id.orderID)));
		return detail;
	}

	@Test
	public void orderDetailCancelsEvaluatesAsksARefundAndConfirmsReceipt() throws Exception {
		signIn("9001");
		OrderDetailActivity unpaid = detail("9103");
		assertEquals("未付款", text(unpaid, R.id.order_state));
		unpaid.findViewById(R.id.del_order).performClick();
		waitForToast("订单取消成功");
		// Cancelling an unpaid order sets its state to "3".
		assertEquals("3", server.store.find("orders", "id", "9103").getString("orderState"));

		OrderDetailActivity done = detail("9105");
		assertEquals(View.VISIBLE, done.findViewById(R.id.evaluation_layout).getVisibility());
		done.findViewById(R.id.evaluation).performClick();
		((EditText) popupView(R.id.evaluationContext)).setText("苹果很脆");
		popupView(R.id.evaluation_btn).performClick();
		waitForToast("评论成功！");
		assertEquals("苹果很脆", server.store.find("evaluations", "orderID", "9105").getString("evaluateContext"));
		// A freshly built detail of the same order hides the evaluation part once it has been
		// evaluated.
		assertEquals(View.GONE, detail("9105").findViewById(R.id.evaluation_layout).getVisibility());

		// 已付款的自提订单：申请退货，再取消退货
		OrderDetailActivity paid = detail("9101");
		assertEquals(View.VISIBLE, paid.findViewById(R.id.tongzhi_layout).getVisibility());
		paid.findViewById(R.id.request_refund).performClick();
		((EditText) popupView(R.id.orderRefundReason)).setText("买多了");
		popupView(R.id.request_refund_order_btn).performClick();
		waitForToast("订单已成功申请退货");
		JSONObject order = server.store.find("orders", "id", "9101");
		assertEquals(1, order.getInt("orderRefund"));
		assertEquals("买多了", order.getString("refundReason"));
		detail("9101").findViewById(R.id.cancel_refund).performClick();
		waitForToast("订单取消退货操作");
		// `order` is not fetched again after cancelling the refund. The check relies on `find`
		// returning the stored object itself, which the cancel changes in place.
		assertEquals(-2, order.getInt("orderRefund"));

		// 已付款的配送订单：确认收货；提货二维码只给自提订单
		OrderDetailActivity delivered = detail("9102");
		assertEquals(View.VISIBLE, delivered.findViewById(R.id.ordercommit_layout).getVisibility());
		assertEquals(View.GONE, delivered.findViewById(R.id.ll_orderEwm).getVisibility());
		delivered.findViewById(R.id.commitOrder).performClick();
		waitForToast("成功收货 完成交易！");
		assertEquals("4", server.store.find("orders", "id", "9102").getString("orderState"));
		// Confirming receipt sets the state to "4" and `evaluationState` to 1.
		assertEquals(1, server.store.find("orders", "id", "9102").getInt("evaluationState"));
	}
}
