/*
 * Runs the shop screens against the test server: a shop's product list with its info popup, a
 * failing pull, the favourites tabs, and the seller form taking a position from the location
 * screen. openShop builds ShopProActivity from an Intent carrying the shop ID and type, and popup
 * reads whichever popup window the application saw last, so each lookup must follow the click that
 * showed it. rowTexts, clickRow, pull, pullWithTheServerDown, locateAt and waitForToast come from
 * JobTest. The shops 101 and 102 and products 201 and 202 are read from rows already in the store.
 */
package com.zalvonix.chunan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvonix.chunan.JobTest;
import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.MsgWhat;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

public class ShopJobTest extends JobTest {

	private static View popup() {
		// Only the latest popup is reachable, which is why every lookup comes right after the
		// click that opened it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static ShopProActivity openShop(String shopID) {
		// Sign-in is not part of the Intent, so the same helper opens the shop both for a guest
		// and for a signed-in user.
		Intent intent = new Intent(app(), ShopProActivity.class).putExtra("shopID", shopID).putExtra("type", "1");
		return Robolectric.buildActivity(ShopProActivity.class, intent).setup().get();
	}

	/** a shop's products page; its info popup keeps the shop among the favourites, calls it and shows it on the map */
	@Test
	public void shopProductsInfoFavouriteAndCall() throws Exception {
		ShopProActivity guest = openShop("101");
		// The info button is shown only once the shop's data has loaded.
		waitUntil(() -> guest.findViewById(R.id.shopCenter).isShown());
		guest.findViewById(R.id.shopCenter).performClick();
		popup().findViewById(R.id.shoucang).performClick();
		// Without sign-in the favourite request is refused.
		waitForToast("尚未登录，请先登录！");

		signIn("1");
		ShopProActivity shop = openShop("101");
		PullToRefreshListView list = shop.findViewById(R.id.proList);
		ListView rows = list.getRefreshableView();
		// Shop 101's two products, in the order the server sends them.
		waitUntil(() -> rowTexts(rows, R.id.proName).equals(Arrays.asList("红富士苹果", "海南香蕉")));
		pull(list, true);
		// Pulling up for another page finds none beyond these two products.
		waitForToast("已经是最后一页了~");
		clickRow(rows, 1);
		// Row 1 is the second product, and the tap passes its ID.
		assertEquals("201", shadowOf(shop).getNextStartedActivity().getStringExtra("proID"));

		shop.findViewById(R.id.shopCenter).performClick();
		View info = popup();
		assertEquals("厨男鲜果店", ((TextView) info.findViewById(R.id.shopName)).getText().toString());
		assertEquals("杭州市西湖区延安路100号", ((TextView) info.findViewById(R.id.shopLocation)).getText().toString());
		info.findViewById(R.id.shoucang).performClick();
		waitForToast("收藏成功");
		JSONObject kept = server.store.find("collections", "psID", "101");
		assertEquals("1", kept.getString("userID"));
		// A kept shop has type "2", while the favourite products seeded in the next test use "1".
		assertEquals("2", kept.getString("type"));
		shop.findViewById(R.id.shopCenter).performClick();
		popup().findViewById(R.id.shoucang).performClick();
		// A second favourite of the same shop is answered with the already-kept toast.
		waitForToast("已收藏");

		Button call = popup().findViewById(R.id.shopContact);
		// The contact button shows the shop's phone number, which the tap then dials.
		assertEquals("0571-88001001", call.getText().toString());
		call.performClick();
		Intent dial = shadowOf(shop).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0571-88001001", dial.getDataString());

		shop.findViewById(R.id.shopCenter).performClick();
		popup().findViewById(R.id.shangInfo_pop_layout).performClick();
		// Tapping the popup's body opens the map with the shop's two coordinates as param1 and
		// param2.
		Intent map = shadowOf(shop).getNextStartedActivity();
		assertEquals(BasicMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(30.2765, map.getDoubleExtra("param1", 0), 1e-9);
		assertEquals(120.158, map.getDoubleExtra("param2", 0), 1e-9);
	}

	/** a pull of a shop's products whose reply fails ends the refresh and shows the failed view */
	@Test
	public void aFailedPullOfAShopsProductsEndsTheRefresh() throws Exception {
		ShopProActivity shop = openShop("101");
		PullToRefreshListView list = shop.findViewById(R.id.proList);
		waitUntil(() -> rowTexts(list.getRefreshableView(), R.id.proName).size() == 2);
		// The pull whose reply fails must still end and show the failed view.
		pullWithTheServerDown(list);
		assertTrue(shop.findViewById(R.id.refresh_failed_proList).isShown());
	}

	/** the favourite products and shops in two tabs; a tap opens one, a long press offers to delete it (and nothing else) */
	@Test
	public void favouritesOpenAndDelete() throws Exception {
		// Two products (type "1") and one shop (type "2") for user 1, added before the screen
		// opens so its first load sees them.
		server.store.add("collections", new JSONObject().put("userID", "1").put("psID", "201").put("type", "1"));
		server.store.add("collections", new JSONObject().put("userID", "1").put("psID", "202").put("type", "1"));
		server.store.add("collections", new JSONObject().put("userID", "1").put("psID", "102").put("type", "2"));
		signIn("1");
		FavoriteActivity favourites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		ViewPager tabs = favourites.findViewById(R.id.vPager);
		// Each tab's list is found by tag "1" or "2"; waiting for the second makes sure both pages
		// exist.
		waitUntil(() -> tabs.findViewWithTag("2") != null);
		ListView products = tabs.findViewWithTag("1");
		ListView shops = tabs.findViewWithTag("2");
		// The two lists fill from separate replies, so wait for both.
		waitUntil(() -> rowTexts(products, R.id.proName).size() == 2 && rowTexts(shops, R.id.proName).size() == 1);
		assertEquals(Arrays.asList("红富士苹果", "海南香蕉"), rowTexts(products, R.id.proName));
		assertEquals(Arrays.asList("绿园蔬菜铺"), rowTexts(shops, R.id.proName));

		clickRow(products, 0);
		Intent product = shadowOf(favourites).getNextStartedActivity();
		assertEquals(ProDetailActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("201", product.getStringExtra("proID"));
		favourites.findViewById(R.id.shopTitle).performClick();
		// Tapping the shop title moves the pager to its second page.
		assertEquals(1, tabs.getCurrentItem());
		clickRow(shops, 0);
		Intent shop = shadowOf(favourites).getNextStartedActivity();
		assertEquals(ShopProActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("102", shop.getStringExtra("shopID"));

		View row = products.getAdapter().getView(1, null, products);
		// The long-press listener is called directly with the row for position 1; true means it
		// consumed the press.
		assertTrue(products.getOnItemLongClickListener().onItemLongClick(products, row, 1, 1));
		popup().findViewById(R.id.deletePro).performClick();
		waitForToast("删除成功");
		// The list drops the deleted row without reopening the screen, and the store row for 202
		// is gone.
		assertEquals(Arrays.asList("红富士苹果"), rowTexts(products, R.id.proName));
		assertNull(server.store.find("collections", "psID", "202"));
	}

	/** the seller form takes the shop's place from the location screen, once it has a fix */
	@Test
	public void shopPlaceFromTheLocationScreen() {
		signIn("1");
		RegShangActivity form = Robolectric.buildActivity(RegShangActivity.class).setup().get();
		form.findViewById(R.id.getLocation).performClick();
		// The form starts the location screen for a result with GET_LOCATION, so the answer comes
		// back through onActivityResult.
		ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(MsgWhat.GET_LOCATION, asked.requestCode);
		GetLocationActivity locate = Robolectric.buildActivity(GetLocationActivity.class, asked.intent).setup().get();
		locate.findViewById(R.id.confirm).performClick();
		// Confirming before any position is known only shows a wait toast and leaves the screen
		// open.
		waitForToast("正在定位，请稍候…");

		locateAt(30.29, 120.165);
		locate.findViewById(R.id.confirm).performClick();
		assertTrue(locate.isFinishing());
		// The location screen finishes with result code 80, and the form is handed that same code
		// below.
		assertEquals(80, shadowOf(locate).getResultCode());
		// The two activities were built separately, so the result is handed to the form by hand,
		// together with the Intent that asked for it.
		shadowOf(form).receiveResult(asked.intent, 80, shadowOf(locate).getResultIntent());
		assertEquals("30.29", ((EditText) form.findViewById(R.id.latitude)).getText().toString());
		assertEquals("120.165", ((EditText) form.findViewById(R.id.longitude)).getText().toString());
	}
}
