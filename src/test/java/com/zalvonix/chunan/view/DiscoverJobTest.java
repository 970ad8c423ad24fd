/*
 * Exercises the discover feed: paging the pull-to-refresh list, liking a topic, and the screens a
 * topic row opens. pull fires the screen's own refresh callbacks directly, row gets a row view
 * from the list's adapter, and text reads a label from that row. After the likes the test checks
 * server.store.
 */
package com.zalvonix.chunan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvonix.chunan.JobTest;
import com.zalvonix.chunan.R;
import com.zalvonix.chunan.discover.activity.DiscoverDetailActivity;
import com.zalvonix.chunan.discover.activity.UserDiscoverActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DiscoverJobTest extends JobTest {

	/** the end of a pull on the list: the screen's refresh listener is told of it as the gesture would */
	@SuppressWarnings("unchecked")
	static void pull(PullToRefreshListView list, boolean up) throws Exception {
		// Reads the library's private listener field by reflection. If the field is renamed,
		// getDeclaredField throws NoSuchFieldException, and the cast assumes the screen registered
		// an OnRefreshListener2.
		Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		field.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<ListView> listener = (PullToRefreshBase.OnRefreshListener2<ListView>) field.get(list);
		if (up) {
			listener.onPullUpToRefresh(list);
		} else {
			listener.onPullDownToRefresh(list);
		}
	}

	/** the row the list shows at this position (0 is the pull-to-refresh header) */
	static View row(PullToRefreshListView list, int position) {
		ListView listView = list.getRefreshableView();
		// Rows come from the adapter on each call, not from the on-screen children, so the test
		// fetches row 2 again after a like to see the new count.
		return listView.getAdapter().getView(position, null, listView);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void theFeedPagesTopicsAndLikesATopicOnce() throws Exception {
		signIn("1");
		DiscoverActivity activity = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.discoverList);
		ListView listView = list.getRefreshableView();
		waitUntil(() -> listView.getAdapter().getCount() == 4); // header, two topics, footer
		assertEquals("周末去农场摘菜", text(row(list, 1), R.id.describe));
		View topic = row(list, 2);
		assertEquals("发现达人", text(topic, R.id.nickName));
		assertEquals("1", text(topic, R.id.love_num));

		// the next page is empty: the last page is said, and a further pull-up asks no more
		pull(list, true);
		waitForToast("已经是最后一页了~");
		// The toasts are cleared first, so the assertion below passes only if the second pull-up
		// raises the toast again. It is checked at once, without waiting for any answer.
		ShadowToast.reset();
		pull(list, true);
		assertEquals("已经是最后一页了~", ShadowToast.getTextOfLatestToast());
		// pull down: page 1 again
		pull(list, false);
		waitUntil(() -> listView.getAdapter().getCount() == 4);

		// like a topic; the second like is refused
		topic = row(list, 2);
		topic.findViewById(R.id.ll_love).performClick();
		waitForToast("成功~");
		assertNotNull(server.store.find("zans", "userId", "1"));
		topic = row(list, 2);
		assertEquals("2", text(topic, R.id.love_num));
		topic.findViewById(R.id.ll_love).performClick();
		waitForToast("已点赞~");
		// Two likes are stored for topic 1311: one that was already there and the one just added.
		// The refused second tap adds none.
		assertEquals(2, server.store.all("zans", "tId", "1311").size());

		// a topic opens
		listView.performItemClick(topic, 2, 2);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(DiscoverDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1311", detail.getStringExtra("tId"));
		// and its author's topics
		topic.findViewById(R.id.userImage).performClick();
		Intent author = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserDiscoverActivity.class.getName(), author.getComponent().getClassName());
		assertEquals("1301", author.getStringExtra("userId"));
	}
}
