/*
 * End-to-end Robolectric tests of the farm features: applying to farm, farm notices, renting land
 * step by step, the rentals list, a rental's details and orders, and giving or selling the
 * harvest. The farm home reads the farmer state from the stored FarmerState value while it sets
 * up, so tests write that value before building the screen. Each test signs a user in and takes
 * the intents that screens start with started. It waits for asynchronous loads with waitUntil and
 * then checks both the views and the records in server.store. Rows are built directly from
 * adapters with row, so their click listeners work without a laid-out list.
 */
package com.zalvonix.chunan.farmer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalvonix.chunan.JobTest;
import com.zalvonix.chunan.R;
import com.zalvonix.chunan.farmer.popupwindow.CalendarView;
import com.zalvonix.chunan.view.UserCenterActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class FarmJobTest extends JobTest {

	@Test
	public void farmHomeShowsTheFarmerStateAndTakesAnApplication() throws Exception {
		// The user record is changed before the user center loads it, and the test waits until
		// AuthorizedState holds the new value before clicking.
		server.store.find("users", "id", "1").put("rzState", "3");
		signIn("1");
		UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		waitUntil(() -> "3".equals(app().getPrePoint("AuthorizedState")));
		click(center, R.id.ll_farmer);
		Intent farm = shadowOf(center).getNextStartedActivity();
		assertEquals(FramActivity.class.getName(), farm.getComponent().getClassName());

		FramActivity home = Robolectric.buildActivity(FramActivity.class, farm).setup().get();
		assertEquals(View.VISIBLE, home.findViewById(R.id.to_be_farmer).getVisibility());
		// Without FarmerState 3 the home shows the application panel and hides the farm content.
		assertEquals(View.GONE, home.findViewById(R.id.content).getVisibility());
		TextView notice = home.findViewById(R.id.to_be_farmer_notice);
		assertEquals("申请成为农场主，即可享受种地的乐趣~", notice.getText().toString());
		click(home, R.id.to_be_farmer_icon);
		// The application request sets the user's farmerRegState to 2 on the server, and the
		// notice switches to the pending text.
		waitUntil(() -> notice.getText().toString().equals("申请正在审核中，请耐心等待哦~"));
		assertEquals("2", server.store.find("users", "id", "1").getString("farmerRegState"));

		// 申请中不能再点；申请失败可重新申请；农场主看到农场
		assertEquals("拓荒者您好,土地正在开垦中,请耐心等待~", farmText("2"));
		assertEquals("申请失败，请重新申请~", farmText("4"));
		app().putPrePoint("FarmerState", "3");
		// FarmerState 3 is the farmer state, so the farm content replaces the application panel.
		FramActivity farmer = Robolectric.buildActivity(FramActivity.class).setup().get();
		assertEquals(View.VISIBLE, farmer.findViewById(R.id.content).getVisibility());
		assertEquals(View.GONE, farmer.findViewById(R.id.to_be_farmer).getVisibility());
	}

	@Test
	public void noticesAreListedReadAndTheRenewalIsAnswered() throws Exception {
		signIn("14");
		FramActivity home = farmerHome();
		click(home, R.id.ll_notice);
		NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class, started(home)).setup().get();
		ListView list = notices.findViewById(R.id.notice_list);
		// The adapter is set only once the notices load, so its presence signals that the load is
		// done.
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());

		View first = row(list, 0);
		assertEquals("农场开放公告", text(first, R.id.title));
		// Only a renewal notice shows the renew button.
		assertEquals(View.GONE, first.findViewById(R.id.relet).getVisibility());
		click(first, R.id.ll_notice_title);
		// Opening a notice marks it read on the server with msgState 2; the row is then built
		// again so that it reflects the expanded state.
		waitUntil(() -> "2".equals(server.store.find("messages", "id", "141").optString("msgState")));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.ll_notice_content).getVisibility());
		assertEquals("厨男农场春季开放，欢迎租地种菜。", text(row(list, 0), R.id.notice_content_tv));

		View renewal = row(list, 1);
		assertEquals(View.VISIBLE, renewal.findViewById(R.id.relet).getVisibility());
		click(renewal, R.id.relet);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming answers the renewal: the message gets reply 1, it is marked read, and a
		// rebuilt row no longer shows the button.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		JSONObject msg = server.store.find("messages", "id", "142");
		waitUntil(() -> "1".equals(msg.optString("reply")));
		assertEquals("2", msg.getString("msgState"));
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.relet).getVisibility());
	}

	@Test
	public void rentingLandGoesThroughTheFiveStepsToThePayment() throws Exception {
		signIn("14");
		FramActivity home = farmerHome();
		click(home, R.id.go_tenancy);
		TenancyActivity rent = Robolectric.buildActivity(TenancyActivity.class, started(home)).setup().get();
		ListView lands = rent.findViewById(R.id.rent_land_list);
		waitUntil(() -> lands.getAdapter() != null);
		click(rent, R.id.next);
		// Next with no land chosen stops at the first step with a toast.
		assertEquals("请选择租地或预约的土地", ShadowToast.getTextOfLatestToast());

		// 预约的土地要先在月历上选开始日期
		click(row(lands, 1), R.id.order_land_bt);
		AlertDialog reserve = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming a reservation with no start date is refused.
		reserve.findViewById(R.id.alter_finsh).performClick();
		assertEquals("请选择预约的开始时间", ShadowToast.getTextOfLatestToast());
		reserve.findViewById(R.id.date_bt).performClick();
		AlertDialog month = ShadowAlertDialog.getLatestAlertDialog();
		// calendarRight moves the view one month on, which is why the expected date is the first
		// of next month.
		month.findViewById(R.id.calendarRight).performClick();
		CalendarView calendar = month.findViewById(R.id.calendar);
		Calendar next = Calendar.getInstance();
		next.add(Calendar.MONTH, 1);
		next.set(Calendar.DAY_OF_MONTH, 1);
		// A 700 px width shared by seven weekdays gives columns 100 px wide. If the first of next
		// month is a Wednesday, cell = 4 - 1 = 3 and the touch lands at x = 350, the centre of
		// that column. y = 150 is in the second 100 px band, where the test expects the first of
		// the month to sit.
		calendar.layout(0, 0, 700, 700);
		int cell = next.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		calendar.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
				cell * 100 + 50, 150, 0));
		// %tF formats the date as year-month-day with dashes, the form the date field must show.
		assertEquals(String.format("%tF", next), text(reserve.getWindow().getDecorView(), R.id.date_ed));
		reserve.dismiss();

		// 租 2 分地 1 年（最多 8 分）
		click(row(lands, 0), R.id.rent_land_bt);
		AlertDialog land = ShadowAlertDialog.getLatestAlertDialog();
		// Nine increments stop at the cap of 8, and the six decrements after them leave 2.
		for (int i = 0; i < 9; i++) {
			land.findViewById(R.id.btn_numadd).performClick();
		}
		assertEquals("8", ((TextView) land.findViewById(R.id.et_num)).getText().toString());
		for (int i = 0; i < 6; i++) {
			land.findViewById(R.id.btn_numdec).performClick();
		}
		land.findViewById(R.id.alter_finsh).performClick();
		click(rent, R.id.next);

		// 新农人：2 分地至少 1 人，选 2 人 2 个季度
		click(rent, R.id.btn_numdec);
		assertEquals("1", text(rent.getWindow().getDecorView(), R.id.et_num));
		click(rent, R.id.btn_numadd);
		((Spinner) rent.findViewById(R.id.quarter)).setSelection(1);
		click(rent, R.id.next);

		// 种子 2 包，肥料不选
		ListView seeds = rent.findViewById(R.id.rent_seed_list);
		// Seed rows are matched by name, so the test does not depend on their order; the matching
		// add opens a count dialog, where one more increment and confirming set the count.
		for (int i = 0; i < seeds.getAdapter().getCount(); i++) {
			View seed = row(seeds, i);
			if (text(seed, R.id.menu_name).equals("青菜种子")) {
				click(seed, R.id.btn_add);
			}
		}
		AlertDialog count = ShadowAlertDialog.getLatestAlertDialog();
		count.findViewById(R.id.btn_numadd).performClick();
		count.findViewById(R.id.alter_finsh).performClick();
		click(rent, R.id.next);
		// The first next passes the fertilizer step with nothing chosen, and the second reaches
		// the summary with the total.
		click(rent, R.id.next);
		assertEquals("￥1410.0", text(rent.getWindow().getDecorView(), R.id.tv_order_total_value));

		click(rent, R.id.next);
		// The order is created by a request, so the payment screen starts only after it returns;
		// peek leaves the intent in place for started to take.
		waitUntil(() -> shadowOf(rent).peekNextStartedActivity() != null);
		Intent pay = started(rent);
		assertEquals(FarmPayActivity.class.getName(), pay.getComponent().getClassName());
		JSONObject order = server.store.find("orders", "id", pay.getStringExtra("orderId"));
		assertEquals(1410.0, order.getDouble("orderPrice"), 0.001);
		assertEquals("1", order.getString("orderState"));
		assertEquals("farm", order.getString("orderType"));
		assertEquals("14", order.getString("userID"));
		// The land's alreadyRent is 4 after the 2 units rented here.
		assertEquals(4, server.store.find("lands", "id", "141").getInt("alreadyRent"));
	}

	@Test
	public void myRentalsArePaidCancelledAndStockedWithFertilizer() throws Exception {
		signIn("14");
		MyTenancyListActivity rentals = myRentals();
		ListView list = rentals.findViewById(R.id.my_tenancy_list);
		// Row 1 is the unpaid reservation, and its pay button passes the whole rental as JSON
		// under rentOrder, with orderId 142.
		View unpaid = row(list, 1);
		assertEquals("预约", text(unpaid, R.id.txt_orderList_adapter_status));
		click(unpaid, R.id.btn_pay);
		Intent pay = started(rentals);
		assertEquals(FarmPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("142", new JSONObject(pay.getStringExtra("rentOrder")).getString("orderId"));

		// A new list screen is built so the list reloads from the server after each change.
		rentals = myRentals();
		click(row(rentals.findViewById(R.id.my_tenancy_list), 1), R.id.btn_cancle);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> "3".equals(server.store.find("orders", "id", "142").optString("orderState")));
		// Cancelling sets orderState to 3 and returns the land, so alreadyRent of land 142 goes
		// back to 0.
		assertEquals(0, server.store.find("lands", "id", "142").getInt("alreadyRent"));
		rentals = myRentals();
		View voided = row(rentals.findViewById(R.id.my_tenancy_list), 1);
		assertEquals("失效", text(voided, R.id.txt_orderList_adapter_status));
		// A void rental shows no pay button.
		assertEquals(View.GONE, voided.findViewById(R.id.btn_pay).getVisibility());

		// 已付款、已买种子：补买肥料
		View paid = row(rentals.findViewById(R.id.my_tenancy_list), 0);
		assertEquals(View.GONE, paid.findViewById(R.id.btn_pay).getVisibility());
		click(paid, R.id.btn_buy);
		Intent buy = started(rentals);
		// With type 4 the rent screen opens on the fertilizer list for an existing rental.
		assertEquals(4, buy.getIntExtra("type", 0));
		TenancyActivity fert = Robolectric.buildActivity(TenancyActivity.class, buy).setup().get();
		ListView ferts = fert.findViewById(R.id.rent_fertilizer_list);
		waitUntil(() -> ferts.getAdapter() != null);
		click(fert, R.id.next);
		// Next with no fertilizer chosen is refused.
		assertEquals("选择的肥料不能为空", ShadowToast.getTextOfLatestToast());
		click(row(ferts, 0), R.id.btn_add);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alter_finsh).performClick();
		click(fert, R.id.next);
		// The first next goes to the summary, and the second creates the order and starts payment.
		click(fert, R.id.next);
		waitUntil(() -> shadowOf(fert).peekNextStartedActivity() != null);
		JSONObject order = server.store.find("orders", "id", started(fert).getStringExtra("orderId"));
		// The top-up order carries farmOrderType 3 and points to rental 141 through rentId.
		assertEquals("3", order.getString("farmOrderType"));
		assertEquals("141", order.getString("rentId"));
	}

	@Test
	public void aRentalShowsItsInfoOrdersAndGrowthPhotosAndRenewsFarmHands() throws Exception {
		signIn("14");
		MyTenancyListActivity rentals = myRentals();
		click(row(rentals.findViewById(R.id.my_tenancy_list), 0), R.id.order_list_content);
		MyTenancyDetailActivity detail = Robolectric.buildActivity(MyTenancyDetailActivity.class, started(rentals))
				.setup().get();
		View root = detail.getWindow().getDecorView();
		// The detail views exist only after the rental loads, so the test waits for land_name
		// before reading it.
		waitUntil(() -> root.findViewById(R.id.land_name) != null);
		assertEquals("土地名称：东山菜地", text(root, R.id.land_name));

		click(root, R.id.btn_buy_farmer);
		TenancyActivity renew = Robolectric.buildActivity(TenancyActivity.class, started(detail)).setup().get();
		waitUntil(() -> ((ListView) renew.findViewById(R.id.rent_land_list)).getAdapter() != null);
		click(renew, R.id.btn_numadd);
		click(renew, R.id.next);
		assertEquals("￥600.0", text(renew.getWindow().getDecorView(), R.id.tv_order_total_value));
		click(renew, R.id.next);
		waitUntil(() -> shadowOf(renew).peekNextStartedActivity() != null);
		JSONObject order = server.store.find("orders", "id", started(renew).getStringExtra("orderId"));
		// The renewal order has farmOrderType 5, and farmerNum 2 is the count after the one
		// increment.
		assertEquals("5", order.getString("farmOrderType"));
		assertEquals(2, order.getInt("farmerNum"));

		// The order tab's list appears only after the tab is clicked and its orders load.
		click(detail, R.id.tab_order_list);
		ListView orders = root.findViewById(R.id.order_list);
		waitUntil(() -> orders.getAdapter() != null);
		assertEquals("土地订单", text(row(orders, 0), R.id.txt_orderList_adapter_status));
		assertEquals("青菜种子/2包 等", text(row(orders, 0), R.id.txt_delivery_tip));

		// 生长日历：按日期排列的照片，点开看大图（行用列表自己排出的，图片各下载一次）
		click(detail, R.id.tab_growth_calendar);
		// Unlike row(), this waits for children the list has laid out itself, which also come in
		// date order.
		waitUntil(() -> root.findViewById(R.id.growth_calendar_list) != null
				&& ((ListView) root.findViewById(R.id.growth_calendar_list)).getChildCount() == 2);
		ListView growth = root.findViewById(R.id.growth_calendar_list);
		View day = growth.getChildAt(0);
		assertEquals("2025-03-05", text(day, R.id.status_time));
		assertEquals("播种完成", text(day, R.id.growth_desc));
		assertEquals("2025-04-10", text(growth.getChildAt(1), R.id.status_time));
		waitUntil(() -> isPhoto(day.findViewById(R.id.img_growth_state))
				&& isPhoto(growth.getChildAt(1).findViewById(R.id.img_growth_state)));
		click(day, R.id.ll_growth_img);
		// This is asserted without waiting, so the large-image dialog must show a loaded photo as
		// soon as it opens.
		assertTrue(isPhoto(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.growth_state_img)));
	}

	@Test
	public void anUnpaidFarmOrderIsCancelledOnce() throws Exception {
		signIn("14");
		MyTenancyListActivity rentals = myRentals();
		click(row(rentals.findViewById(R.id.my_tenancy_list), 1), R.id.order_list_content);
		MyTenancyDetailActivity detail = Robolectric.buildActivity(MyTenancyDetailActivity.class, started(rentals))
				.setup().get();
		click(detail, R.id.tab_order_list);
		waitUntil(() -> detail.findViewById(R.id.order_list) != null
				&& ((ListView) detail.findViewById(R.id.order_list)).getAdapter() != null);
		// The unpaid rental's first order opens its detail, and the intent is kept so the same
		// order can be opened again below.
		click(row(detail.findViewById(R.id.order_list), 0), R.id.order_list_content);
		Intent intent = started(detail);
		OrderDetailActivity order = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
		assertEquals("142", text(order.getWindow().getDecorView(), R.id.tv_order_id));
		assertEquals("土地订单", text(order.getWindow().getDecorView(), R.id.tv_order_type));
		// The button bar is visible for the unpaid order and must be gone after cancelling.
		assertEquals(View.VISIBLE, order.findViewById(R.id.ll_bt).getVisibility());

		click(order, R.id.btn_cancle);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("取消成功");
		assertEquals("3", server.store.find("orders", "id", "142").getString("orderState"));
		assertEquals(View.GONE, order.findViewById(R.id.ll_bt).getVisibility());

		// 已取消的订单不能再取消
		OrderDetailActivity again = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
		click(again, R.id.btn_cancle);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("取消失败");
	}

	@Test
	public void theHarvestIsSoldAndThenCannotBeGiven() throws Exception {
		signIn("14");
		FramActivity home = farmerHome();
		click(home, R.id.to_send_friend);
		View give = row(harvest(started(home)).findViewById(R.id.list), 0);
		assertEquals("送朋友", text(give, R.id.send_or_sell_bt));
		// 点一行：对话框写明这块地买的种子
		give.findViewById(R.id.send_or_sell_list_item).performClick();
		// Clicking the row opens a dialog whose description starts with the seed bought for that
		// land.
		assertTrue(text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.describe)
				.startsWith("种子作物：青菜种子\n"));
		click(home, R.id.to_sell);
		SendFriendOrSellActivity sell = harvest(started(home));
		View sellRow = row(sell.findViewById(R.id.list), 0);
		assertEquals("东山菜地", text(sellRow, R.id.land_name));
		assertEquals("出售", text(sellRow, R.id.send_or_sell_bt));
		// Selling sets the rental's saleOrSend to 1 and empties the sell list.
		click(sellRow, R.id.send_or_sell_bt);
		waitUntil(() -> "暂无可出售的菜品~".equals(text(sell.getWindow().getDecorView(), R.id.txt_empty_message)));
		assertEquals("1", server.store.find("rents", "id", "141").getString("saleOrSend"));

		// The give row was built before the sale; its button now meets the server's refusal, and
		// saleOrSend stays 1.
		click(give, R.id.send_or_sell_bt);
		waitForToast("该菜品已经处理过了");
		assertEquals("1", server.store.find("rents", "id", "141").getString("saleOrSend"));
	}

	/** shows one of the 32 px growth photos of the seed */
	private static boolean isPhoto(View view) {
		ImageView image = (ImageView) view;
		return image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 32;
	}

	private static String farmText(String state) {
		// The state is written before building because the home reads it during setup.
		app().putPrePoint("FarmerState", state);
		FramActivity home = Robolectric.buildActivity(FramActivity.class).setup().get();
		return text(home.getWindow().getDecorView(), R.id.to_be_farmer_notice);
	}

	private static FramActivity farmerHome() {
		app().putPrePoint("FarmerState", "3");
		return Robolectric.buildActivity(FramActivity.class).setup().get();
	}

	private static MyTenancyListActivity myRentals() {
		MyTenancyListActivity rentals = Robolectric.buildActivity(MyTenancyListActivity.class).setup().get();
		ListView list = rentals.findViewById(R.id.my_tenancy_list);
		// The adapter is set once the rentals load, so callers can build rows straight away.
		waitUntil(() -> list.getAdapter() != null);
		return rentals;
	}

	/** the give or sell screen the intent opens, with its list loaded */
	private static SendFriendOrSellActivity harvest(Intent intent) {
		SendFriendOrSellActivity screen = Robolectric.buildActivity(SendFriendOrSellActivity.class, intent).setup().get();
		ListView list = screen.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter() != null);
		return screen;
	}

	private static Intent started(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// A missing intent fails here with an assertion rather than as a NullPointerException
		// later; each call consumes one started intent.
		assertNotNull(intent);
		return intent;
	}

	private static View row(ListView list, int position) {
		// A fresh row from the adapter that is not attached to the list.
		return list.getAdapter().getView(position, null, list);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static void click(View root, int id) {
		root.findViewById(id).performClick();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
