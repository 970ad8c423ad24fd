/*
 * Covers the points centre: buying points, exchanging them through a bound external account, the
 * exchange records, and binding and unbinding that account. Tests change the JSONObject rows held
 * by server.store directly, so a put on the user row is what the server sees next, and they read
 * the same rows back to check what the server did. Each activity is built from the Intent the
 * previous screen started. The helpers at the bottom read the latest popup and wait for activities
 * that are started only after a server reply.
 */
package com.zalvonix.chunan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 我的摇币: the points, buying points, exchanging them for 兑币, the records, the 兑兑换 account. */
public class ShakeJobTest extends JobTest {

	@Test
	public void buyingPointsMakesAnUnpaidOrderAndOpensThePayment() throws Exception {
		// The purchase order below is created for this user.
		signIn("1");
		// only whole 元 buy points
		BuyShakeActivity part = Robolectric.buildActivity(BuyShakeActivity.class).setup().get();
		((EditText) part.findViewById(R.id.money)).setText("2.5");
		part.findViewById(R.id.buy).performClick();
		// A fractional amount is refused with an error toast, and no order or payment screen
		// follows.
		waitForToast("错误");

		// A fresh screen, so the refused attempt leaves nothing behind.
		BuyShakeActivity activity = Robolectric.buildActivity(BuyShakeActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.money)).setText("3");
		activity.findViewById(R.id.buy).performClick();
		// nextStarted waits because the payment screen starts only after the server has made the
		// order.
		Intent pay = nextStarted(activity);
		assertEquals(FarmPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(3, pay.getIntExtra("payType", 0));
		// The orderId extra names the stored order, so its row can be checked directly.
		JSONObject order = server.store.find("orders", "id", pay.getStringExtra("orderId"));
		assertEquals("shake", order.getString("orderType"));
		assertEquals(3, order.getInt("shakeCount"));
		// 3 points for a price of 3.0, matching the whole amount typed above.
		assertEquals(3.0, order.getDouble("orderPrice"), 0);
		assertEquals("1", order.getString("orderState"));
	}

	@Test
	public void pointsAreShownAndExchangedForDuiBiOnlyWithABoundAccountAndWithinThePointsHeld() throws Exception {
		signIn("1");
		// put returns the very row the store holds, so later puts on user change what the server
		// sees, and server changes show up in user.
		JSONObject user = server.store.find("users", "id", "1").put("shake", 23);
		MyShakeCenterActivity center = Robolectric.buildActivity(MyShakeCenterActivity.class).setup().get();
		// The balance arrives from the server, so wait for the text instead of asserting at once.
		waitUntil(() -> "23".equals(((TextView) center.findViewById(R.id.balance)).getText().toString()));
		center.findViewById(R.id.ll_rechange).performClick();
		// Without a bound account the tap is refused on the spot.
		assertEquals("您尚未关联绑定兑兑换账号，请先关联兑兑换账号！", ShadowToast.getTextOfLatestToast());

		user.put("duiduiAccount", "duidui01").put("duiduiAccountID", "9001");
		// The screen checks the account ID kept on the device as well as the server row, so both
		// are set.
		app().putPrePoint("duiduiAccountID", "9001");
		center.findViewById(R.id.ll_rechange).performClick();
		Intent open = shadowOf(center).getNextStartedActivity();
		// The points held travel to the exchange screen as a string extra.
		assertEquals("23", open.getStringExtra("totalShake"));
		ReChangeActivity activity = Robolectric.buildActivity(ReChangeActivity.class, open).setup().get();
		EditText count = activity.findViewById(R.id.shake_num);
		count.setText("7");
		activity.findViewById(R.id.rechange).performClick();
		// 7 is not a multiple of 5, so it is refused on the device before any popup.
		assertEquals("兑换数量不能5个，并且必须是5的倍数！", ShadowToast.getTextOfLatestToast());

		count.setText("25");
		// 25 passes the multiple-of-5 rule but is more than the 23 held; the server refuses it and
		// the balance stays.
		exchange(activity);
		waitForToast("错误");
		assertEquals(23, user.getInt("shake"));

		count.setText("20");
		exchange(activity);
		waitForToast("兑换成功");
		// 20 of the 23 points are taken, leaving 3; the account row then holds 16, which the
		// record row below also shows.
		assertEquals(3, user.getInt("shake"));
		assertEquals(16, server.store.find("ddhuanUsers", "userId", "9001").getInt("duibi"));

		ReChangeRecordActivity records = Robolectric.buildActivity(ReChangeRecordActivity.class).setup().get();
		ListView rows = ((PullToRefreshListView) records.findViewById(R.id.topup_record)).getRefreshableView();
		// The pull-to-refresh list counts its header and footer views, so they are subtracted to
		// leave only data rows.
		waitUntil(() -> rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1);
		// Adapter position 1 skips the header placed before the data rows.
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("爽点：20点", ((TextView) row.findViewById(R.id.shake)).getText().toString());
		assertEquals("兑币：16个", ((TextView) row.findViewById(R.id.duibi)).getText().toString());
	}

	@Test
	public void ddhuanAccountLogsInBindsAndUnbinds() throws Exception {
		signIn("1");
		JSONObject user = server.store.find("users", "id", "1");
		MyShakeCenterActivity center = Robolectric.buildActivity(MyShakeCenterActivity.class).setup().get();
		center.findViewById(R.id.ll_mine_duidui).performClick();
		Intent open = nextStarted(center);
		// bindState false opens the account screen in login mode.
		assertFalse(open.getBooleanExtra("bindState", true));
		DDHuanAccountActivity login = Robolectric.buildActivity(DDHuanAccountActivity.class, open).setup().get();
		((EditText) login.findViewById(R.id.ddhAccout)).setText("duidui01");
		EditText password = login.findViewById(R.id.ddhPassWord);
		login.findViewById(R.id.loginDDH).performClick();
		// An empty password is refused on the device.
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		password.setText("wrong");
		login.findViewById(R.id.loginDDH).performClick();
		// A wrong password reaches the server and is refused there.
		waitForToast("账号或密码错误！");

		password.setText("dd123456");
		login.findViewById(R.id.loginDDH).performClick();
		// The bind offer appears in a popup only after the login reply.
		waitUntil(() -> latestPopup() != null && latestPopup().isShowing());
		latestPopup().getContentView().findViewById(R.id.btn_bind).performClick();
		waitForToast("绑定成功！");
		// Binding keeps the account ID on the device and the account name on the user row.
		assertEquals("9001", app().getPrePoint("duiduiAccountID"));
		assertEquals("duidui01", user.getString("duiduiAccount"));

		center.findViewById(R.id.ll_mine_duidui).performClick();
		open = nextStarted(center);
		DDHuanAccountActivity bound = Robolectric.buildActivity(DDHuanAccountActivity.class, open).setup().get();
		// With an account bound, the screen opens showing it and offers unbinding.
		assertEquals("您已绑定兑兑换账号：duidui01", ((TextView) bound.findViewById(R.id.ddhBindText)).getText().toString());
		bound.findViewById(R.id.cancelBinding).performClick();
		waitForToast("解除绑定！");
		// Unbinding leaves empty strings both on the device and in the user row.
		assertEquals("", app().getPrePoint("duiduiAccountID"));
		assertEquals("", user.getString("duiduiAccountID"));
	}

	/**
	 * Exchanging takes two taps: the button opens a confirming popup, and its btn_bind sends the
	 * request.
	 */
	private static void exchange(ReChangeActivity activity) {
		activity.findViewById(R.id.rechange).performClick();
		latestPopup().getContentView().findViewById(R.id.btn_bind).performClick();
	}

	private static PopupWindow latestPopup() {
		// Popup windows are tracked by the application shadow, so the latest one is found without
		// a reference from the activity.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static Intent nextStarted(Activity activity) {
		// A one-element array lets the lambda keep the Intent it found, since a local captured by
		// a lambda must be effectively final.
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the Intent from the queue, so it is kept when found
		// instead of being fetched again.
		waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}
}
