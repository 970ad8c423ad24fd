/*
 * Exercises the product lists: a home-grid category opened near a set location, with category,
 * distance and sort popups and paging. It also covers the four promotion lists of the home page,
 * keyword search of products and shops, and search requests with special characters or a failing
 * reply. Filters are chosen from the latest popup's list, and the main looper is idled after each
 * choice so its handler has run before the test waits for new rows.
 */
package com.zalvonix.chunan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvonix.chunan.JobTest;
import com.zalvonix.chunan.R;
import com.zalvonix.chunan.view.HomeIndexActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class ProductListJobTest extends JobTest {

	/**
	 * The category, distance and sort popups are all read through a list with the same id; only
	 * the most recent popup is seen.
	 */
	private static ListView popupList() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup.getContentView().findViewById(R.id.rootcategory);
	}

	/**
	 * Idling after the row click lets the selection's handler run before the caller waits on the
	 * list.
	 */
	private static void choose(ListView popupList, int position) {
		clickRow(popupList, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** a category of the home grid lists its products nearby; category, distance and sort filter them; pages end */
	@Test
	public void categoryProductsNearbyFilterSortAndPage() throws Exception {
		locateAt(30.2765, 120.158);
		HomeIndexActivity home = Robolectric.buildActivity(HomeIndexActivity.class).setup().get();
		home.findViewById(R.id.typeSelectIconDown).performClick(); // all eight categories
		GridView grid = home.findViewById(R.id.gv_type);
		// The fifth grid cell (position 4) opens the category with `typeID` "5"; no row view is
		// passed.
		grid.performItemClick(null, 4, 4);
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals("5", open.getStringExtra("typeID"));

		// before viewAllProType.do answers (here: a server that never answers) the filter opens empty
		try (ServerSocket silent = new ServerSocket(0)) {
			// The socket is bound but never accepts, so requests made through the proxy port
			// pointed at it get no answer. `finally` restores the server's port for every later
			// request.
			System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
			NearProActivity waiting = Robolectric.buildActivity(NearProActivity.class, open).setup().get();
			waiting.findViewById(R.id.text1).performClick();
			// Because the categories have not arrived, the category popup opens with no rows.
			assertEquals(0, popupList().getAdapter().getCount());
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}

		// A second list screen from the same Intent, now reaching the server, shows the two fruit
		// products of the first load.
		NearProActivity near = Robolectric.buildActivity(NearProActivity.class, open).setup().get();
		PullToRefreshListView proList = near.findViewById(R.id.proList);
		ListView rows = proList.getRefreshableView();
		List<String> fruitIn3km = Arrays.asList("红富士苹果", "海南香蕉");
		waitUntil(() -> rowTexts(rows, R.id.proName).equals(fruitIn3km));
		assertEquals("水果", ((TextView) near.findViewById(R.id.text1)).getText().toString());

		// the next page is empty: the last page is said, and said again without asking the server
		pull(proList, true);
		waitForToast("已经是最后一页了~");
		// The toasts are reset so the next wait sees a newly shown toast, not the one already
		// shown.
		ShadowToast.reset();
		pull(proList, true);
		waitForToast("已经是最后一页了~");
		pull(proList, false);
		// A refresh pull brings back the same two products after the empty next page.
		waitUntil(() -> rowTexts(rows, R.id.proName).equals(fruitIn3km));

		// Position 1 is the first product, because the pull-to-refresh header takes position 0.
		clickRow(rows, 1);
		Intent detail = shadowOf(near).getNextStartedActivity();
		assertEquals(ProDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("201", detail.getStringExtra("proID"));

		// 8 km reaches shop 103 and its cherries; sorted by the highest price they come first
		near.findViewById(R.id.text2).performClick();
		// Row 3 of the distance popup is 8 km, as the label check below confirms.
		choose(popupList(), 3);
		waitUntil(() -> rowTexts(rows, R.id.proName).size() == 3);
		assertEquals("8km", ((TextView) near.findViewById(R.id.text2)).getText().toString());
		near.findViewById(R.id.text3).performClick();
		choose(popupList(), 2);
		waitUntil(() -> rowTexts(rows, R.id.proName).equals(Arrays.asList("智利车厘子", "红富士苹果", "海南香蕉")));

		// the category filter lists the sub-categories of 水果; 进口水果 has none and applies at once
		near.findViewById(R.id.text1).performClick();
		ListView categories = popupList();
		assertEquals(Arrays.asList("时令水果", "进口水果"), rowTexts(categories, R.id.name));
		// Row 1 is the sub-category with no sub-categories of its own, so choosing it filters at
		// once without another level.
		choose(categories, 1);
		waitUntil(() -> rowTexts(rows, R.id.proName).equals(Arrays.asList("智利车厘子")));
		assertEquals("进口水果", ((TextView) near.findViewById(R.id.text1)).getText().toString());

		// within 1 km there are none: the empty view
		near.findViewById(R.id.text2).performClick();
		choose(popupList(), 0);
		// Row 0 is the nearest distance. With nothing in range, the empty view is shown instead of
		// rows.
		waitUntil(() -> near.findViewById(R.id.refresh_empty_proList).isShown());
		assertTrue(rowTexts(rows, R.id.proName).isEmpty());
	}

	/** the four promotion lists of the home page, each in its own order; a product opens its detail */
	@Test
	public void promotionListsOfTheFourKinds() {
		HomeIndexActivity home = Robolectric.buildActivity(HomeIndexActivity.class).setup().get();
		int[] buttons = { R.id.hd_rm_pro, R.id.hd_mrsj_pro, R.id.hd_thzq_pro, R.id.hd_hdzq_pro };
		String[] titles = { "爽爆食材", "每日十件", "特惠专区", "活动专区" };
		// A null entry marks the daily list, whose order is random, so only its six distinct names
		// are checked.
		List<List<String>> orders = Arrays.asList(
				Arrays.asList("土鸡蛋", "红富士苹果", "有机菠菜", "海南香蕉", "东北大米", "智利车厘子"), // by sales
				null, // ten of the day, in random order
				Arrays.asList("海南香蕉", "有机菠菜", "土鸡蛋", "红富士苹果", "东北大米", "智利车厘子"), // by discount
				Arrays.asList("有机菠菜", "红富士苹果", "东北大米")); // by activity ratio
		HuodongActivity list = null;
		for (int kind = 0; kind < 4; kind++) {
			home.findViewById(buttons[kind]).performClick();
			list = Robolectric.buildActivity(HuodongActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
			ListView rows = list.findViewById(R.id.proListView);
			// Waits for any row, because each kind loads its list separately.
			waitUntil(() -> rowTexts(rows, R.id.proName).size() > 0);
			assertEquals(titles[kind], ((TextView) list.findViewById(R.id.title)).getText().toString());
			if (orders.get(kind) == null) {
				assertEquals(6, new HashSet<>(rowTexts(rows, R.id.proName)).size());
			} else {
				assertEquals(orders.get(kind), rowTexts(rows, R.id.proName));
			}
		}
		// After the loop, `list` is the last kind's screen; its first row (no header in this list)
		// is product 203.
		clickRow((ListView) list.findViewById(R.id.proListView), 0);
		assertEquals("203", shadowOf(list).getNextStartedActivity().getStringExtra("proID"));
	}

	/** products by name or text, shops by name or address; a result opens the product or the shop; none: the empty view */
	@Test
	public void searchProductsOrShopsByKeyword() {
		HomeIndexActivity home = Robolectric.buildActivity(HomeIndexActivity.class).setup().get();
		home.findViewById(R.id.search).performClick();
		Intent openSearch = shadowOf(home).getNextStartedActivity();

		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, openSearch).setup().get();
		((EditText) search.findViewById(R.id.searchText)).setText("苹果");
		search.findViewById(R.id.buttonSearch).performClick();
		Intent byProduct = shadowOf(search).getNextStartedActivity();
		// Searching with the default type sends `searchType` 1, meaning products.
		assertEquals(1, byProduct.getIntExtra("searchType", 0));
		SearchItemActivity found = Robolectric.buildActivity(SearchItemActivity.class, byProduct).setup().get();
		ListView rows = ((PullToRefreshListView) found.findViewById(R.id.searchList)).getRefreshableView();
		waitUntil(() -> rowTexts(rows, R.id.proName).equals(Arrays.asList("红富士苹果")));
		// Row 1 is the first result, after the pull-to-refresh header.
		clickRow(rows, 1);
		assertEquals("201", shadowOf(found).getNextStartedActivity().getStringExtra("proID"));

		((Spinner) search.findViewById(R.id.searchType)).setSelection(1); // 店铺
		// Idling lets the spinner's selection take effect before the next search is started.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) search.findViewById(R.id.searchText)).setText("西湖区");
		search.findViewById(R.id.buttonSearch).performClick();
		Intent byShop = shadowOf(search).getNextStartedActivity();
		assertEquals(2, byShop.getIntExtra("searchType", 0));
		SearchItemActivity shops = Robolectric.buildActivity(SearchItemActivity.class, byShop).setup().get();
		ListView shopRows = ((PullToRefreshListView) shops.findViewById(R.id.searchList)).getRefreshableView();
		waitUntil(() -> rowTexts(shopRows, R.id.proName).equals(Arrays.asList("厨男鲜果店", "山里土货店")));
		// Row 2 is the second shop found, which opens that shop's products with id 103.
		clickRow(shopRows, 2);
		Intent shop = shadowOf(shops).getNextStartedActivity();
		assertEquals(ShopProActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("103", shop.getStringExtra("shopID"));

		((EditText) search.findViewById(R.id.searchText)).setText("榴莲");
		search.findViewById(R.id.buttonSearch).performClick();
		SearchItemActivity none = Robolectric.buildActivity(SearchItemActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
		// A keyword that matches nothing shows the empty view.
		waitUntil(() -> none.findViewById(R.id.refresh_empty_proList).isShown());
	}

	/**
	 * Builds a product search for a keyword directly, without the search screen.
	 */
	private static SearchItemActivity search(String keyword) {
		Intent intent = new Intent().putExtra("searchKeyWord", keyword).putExtra("searchType", 1);
		return Robolectric.buildActivity(SearchItemActivity.class, intent).setup().get();
	}

	/** a keyword with a space and an ampersand is searched as typed */
	@Test
	public void searchAKeywordWithASpaceAndAnAmpersand() throws Exception {
		server.store.add("products", new JSONObject().put("id", "299").put("shopID", "101").put("proName", "苹果 & 梨"));
		ListView rows = ((PullToRefreshListView) search("苹果 & 梨").findViewById(R.id.searchList)).getRefreshableView();
		// The row must come back exactly, so the keyword reached the server whole. If it were sent
		// raw in a query string, the ampersand would start a new parameter and cut the keyword
		// short.
		waitUntil(() -> rowTexts(rows, R.id.proName).equals(Arrays.asList("苹果 & 梨")));
	}

	/** a pull of the results whose reply fails ends the refresh and shows the failed view */
	@Test
	public void aFailedPullOfSearchResultsEndsTheRefresh() throws Exception {
		SearchItemActivity found = search("苹果");
		PullToRefreshListView list = found.findViewById(R.id.searchList);
		// Waits for the one result first, so the failed pull is a refresh of a loaded list.
		waitUntil(() -> rowTexts(list.getRefreshableView(), R.id.proName).size() == 1);
		pullWithTheServerDown(list);
		// After the failed reply, the failed view is shown.
		assertTrue(found.findViewById(R.id.refresh_failed_proList).isShown());
	}
}
