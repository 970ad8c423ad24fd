/*
 * Drives the balance screens against the test server. MyPurchaseActivity shows the balance from
 * the stored user record and opens TopUpActivity. TopUpActivity sends an amount, which the server
 * stores as a topup order before the app opens FarmPayActivity. TopUpRecordActivity pages through
 * the balanceRecords seeded by record(). Each test signs in as user 1 first, and assertions read
 * the server's store back to check what the requests wrote.
 */
package com.zalvonix.chunan.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvonix.chunan.JobTest;
import com.zalvonix.chunan.R;
import com.zalvonix.chunan.farmer.activity.FarmPayActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/** 我的余额: the balance, a top-up, the income and spending records. */
public class BalanceJobTest extends JobTest {

	@Test
	public void balanceIsShownAndOpensTopUp() throws Exception {
		signIn("1");
		// The balance is set on the stored user before the screen is built, so the screen's
		// request reads 88.5 and shows it with two decimals as 88.50元.
		server.store.find("users", "id", "1").put("balance", 88.5);
		MyPurchaseActivity activity = Robolectric.buildActivity(MyPurchaseActivity.class).setup().get();
		TextView balance = activity.findViewById(R.id.balance);
		waitUntil(() -> "88.50元".equals(balance.getText().toString()));

		activity.findViewById(R.id.ll_Topup).performClick();
		assertEquals(TopUpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void topUpMakesAnUnpaidOrderAndOpensThePayment() throws Exception {
		signIn("1");
		// no amount: the server refuses
		TopUpActivity empty = Robolectric.buildActivity(TopUpActivity.class).setup().get();
		empty.findViewById(R.id.topup).performClick();
		waitForToast("错误");

		TopUpActivity activity = Robolectric.buildActivity(TopUpActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.topup_money)).setText("50");
		activity.findViewById(R.id.topup).performClick();
		// nextStarted waits because the payment screen is started only after the server has
		// answered the top-up request.
		Intent pay = nextStarted(activity);
		assertEquals(FarmPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("50", pay.getStringExtra("orderPrice"));
		// getIntExtra's default of 0 would show the extra was missing, so the value 4 proves the
		// top-up passed its own payType.
		assertEquals(4, pay.getIntExtra("payType", 0));
		JSONObject order = server.store.find("orders", "id", pay.getStringExtra("orderId"));
		assertEquals("1", order.getString("userID"));
		assertEquals("topup", order.getString("orderType"));
		assertEquals(50.0, order.getDouble("orderPrice"), 0);
		assertEquals("1", order.getString("orderState"));
	}

	@Test
	public void recordsArePagedUpToTheLastPage() throws Exception {
		signIn("1");
		// what payments wrote: ten points purchases, then the newest, a top-up
		for (int i = 0; i < 10; i++) {
			// The times run 10:00 through 10:09, all older than the top-up added next, so the
			// top-up must sort first.
			record("2", "2", "3.00", "2016-06-01 10:0" + i + ":00");
		}
		record("1", "0", "50.00", "2016-06-02 09:00:00");
		TopUpRecordActivity activity = Robolectric.buildActivity(TopUpRecordActivity.class).setup().get();
		PullToRefreshListView list = activity.findViewById(R.id.topup_record);
		ListView rows = list.getRefreshableView();
		// The first page holds ten rows, so of the eleven records the oldest is left for the next
		// page. Adapter position 1 is the first row after the pull-to-refresh header, and the
		// top-up sitting there shows the list is newest first.
		waitUntil(() -> items(rows) == 10);
		View newest = rows.getAdapter().getView(1, null, rows);
		// The row with bType "1" and use "0" shows as income with a plus sign, while bType "2"
		// with use "2" shows as spending. The doubled backslash in the Java literal is a single
		// backslash in the label.
		assertEquals("收入\\充值(元)", ((TextView) newest.findViewById(R.id.record_type)).getText().toString());
		assertEquals("+ 50.00", ((TextView) newest.findViewById(R.id.record_money)).getText().toString());
		View older = rows.getAdapter().getView(2, null, rows);
		assertEquals("支出\\爽点支出(元)", ((TextView) older.findViewById(R.id.record_type)).getText().toString());

		// The first pull up fetches the eleventh record. The second finds nothing more and toasts
		// that this is the last page, so the count stays at 11.
		pullUp(list);
		waitUntil(() -> items(rows) == 11);
		pullUp(list);
		waitForToast("已经是最后一页了~");
		assertEquals(11, items(rows));
	}

	private static void record(String bType, String use, String money, String time) throws Exception {
		server.store.add("balanceRecords", new JSONObject().put("userID", "1").put("bType", bType).put("use", use)
				.put("money", money).put("recordTime", time));
	}

	/** rows of the list without the pull-to-refresh header and footer */
	private static int items(ListView rows) {
		// For example, ten records plus one header and one footer give getCount 12 and 10 items.
		return rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
	}

	/** what the list does when the user pulls up at its end */
	@SuppressWarnings("unchecked")
	private static void pullUp(PullToRefreshListView list) throws Exception {
		// The library keeps its OnRefreshListener2 in the private field mOnRefreshListener2.
		// Reading it by reflection lets the test call onPullUpToRefresh directly instead of
		// simulating a drag. If the field is absent, getDeclaredField throws NoSuchFieldException.
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		listener.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) listener.get(list)).onPullUpToRefresh(list);
	}

	private static Intent nextStarted(Activity activity) {
		// A one-element array lets the lambda keep the intent, because lambdas capture only
		// effectively final locals. getNextStartedActivity consumes the intent, so it must be
		// saved from the call that found it.
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}
}
