/*
 * Seeds two red packets for user 1, lists them in HongBaoActivity and claims them through each
 * row's button. A claim is checked on the server store: the packet's state moves from "1" to "2",
 * and its shakeCount is added to the user's shake. Rows fetched before the claim are reused to
 * show the server refusing a second claim and a packet that was removed from the store, with shake
 * left unchanged both times.
 */
package com.zalvonix.chunan.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvonix.chunan.JobTest;
import com.zalvonix.chunan.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** 我的红包: the user's red packets and claiming one. */
public class HongBaoJobTest extends JobTest {

	@Test
	public void aPacketIsClaimedOnceAndItsPointsAdded() throws Exception {
		signIn("1");
		app().putPrePoint("userName", "13800000001");
		// shake starts at 2, so claiming the 5-point packet must give 7.
		JSONObject user = server.store.find("users", "id", "1").put("shake", 2);
		// Type "1" is shown with the 新人 prefix and type "2" without it. shakeCount is stored as a
		// string.
		JSONObject newUser = packet("h1", "1", 5);
		JSONObject other = packet("h2", "2", 3);
		HongBaoActivity activity = Robolectric.buildActivity(HongBaoActivity.class).setup().get();
		ListView rows = ((PullToRefreshListView) activity.findViewById(R.id.hongbaoList)).getRefreshableView();
		waitUntil(() -> rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 2);
		View first = rows.getAdapter().getView(1, null, rows);
		View second = rows.getAdapter().getView(2, null, rows);
		assertEquals("新人爽点红包  ( 5个爽点 )", text(first, R.id.hongbao_name));
		assertEquals("爽点红包  ( 3个爽点 )", text(second, R.id.hongbao_name));

		first.findViewById(R.id.btn_receive).performClick();
		waitForToast("红包领取成功~");
		assertEquals("2", newUser.getString("state"));
		assertEquals(7, user.getInt("shake"));
		waitUntil(() -> rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 2
				&& "已领取".equals(text(rows.getAdapter().getView(1, null, rows), R.id.btn_receive)));

		// the row seen before the claim
		first.findViewById(R.id.btn_receive).performClick();
		waitForToast("该红包已领取~");
		// The second packet is removed from the store while its row stays on screen, so the server
		// finds nothing for that claim.
		server.store.remove("hongbao", other);
		second.findViewById(R.id.btn_receive).performClick();
		waitForToast("没有查到相关的红包信息");
		assertEquals(7, user.getInt("shake"));
	}

	private static JSONObject packet(String rId, String type, int shakeCount) throws Exception {
		return server.store.add("hongbao", new JSONObject().put("id", rId).put("rId", rId).put("type", type).put("state", "1")
				.put("shakeCount", String.valueOf(shakeCount)).put("sendUserId", "").put("receiveUserId", "1"));
	}

	private static String text(View row, int id) {
		TextView view = (TextView) row.findViewById(id);
		// Returns null when the row has no view with that id, so a comparison with equals fails
		// instead of throwing.
		return view == null ? null : view.getText().toString();
	}
}
