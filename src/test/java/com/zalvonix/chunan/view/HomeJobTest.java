/*
 * Checks the home tab against the stored ads and products, with the device placed by locateAt. It
 * covers what is listed, where each tap leads, the carousel after the screen closes, and the
 * update prompt. ReflectionHelpers reaches the activity's private mImageViewList, the carousel
 * pages, so taps and drawables can be checked on them directly.
 */
package com.zalvonix.chunan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvonix.chunan.JobTest;
import com.zalvonix.chunan.R;
import com.zalvonix.chunan.activity.ADWebActivity;
import com.zalvonix.chunan.activity.ProDetailActivity;
import com.zalvonix.chunan.activity.ShopProActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

public class HomeJobTest extends JobTest {

	/** the home page shows the nearby ads, links and products of SearchAD.do; taps open product, shop or page */
	@Test
	public void homePageShowsNearbyAdsLinksAndProducts() {
		locateAt(30.2765, 120.158);
		HomeIndexActivity home = Robolectric.buildActivity(HomeIndexActivity.class).setup().get();
		LinearLayout showPro = home.findViewById(R.id.showPro);
		// Product rows are added only after the server answers, so the count checks below first
		// wait for one row to appear.
		waitUntil(() -> showPro.getChildCount() > 0);

		// products of the shops within 3 km (shop 103 is 6 km away), nearest first
		assertEquals(4, showPro.getChildCount());
		// The nearest product comes first: the first row is product 201, and the detail screen
		// receives it as proID.
		View first = showPro.getChildAt(0);
		assertEquals("红富士苹果", ((TextView) first.findViewById(R.id.proName)).getText().toString());
		assertEquals("12.8", ((TextView) first.findViewById(R.id.proPrice)).getText().toString());
		// tv_load_info is hidden once products have been shown.
		assertEquals(View.GONE, home.findViewById(R.id.tv_load_info).getVisibility());
		first.performClick();
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(ProDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("201", detail.getStringExtra("proID"));

		// the carousel: one page and one dot per ad, pictures from adPicUpload/
		List<ImageView> pages = ReflectionHelpers.getField(home, "mImageViewList");
		// Three ads give three pages and three dots in custom_space. The first page's drawable
		// appearing shows that its picture has loaded.
		assertEquals(3, pages.size());
		assertEquals(3, ((LinearLayout) home.findViewById(R.id.custom_space)).getChildCount());
		waitUntil(() -> pages.get(0).getDrawable() != null);

		pages.get(0).performClick(); // linkType 1: the product
		Intent ad = shadowOf(home).getNextStartedActivity();
		assertEquals(ProDetailActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals("201", ad.getStringExtra("proID"));
		pages.get(1).performClick(); // linkType 2: the shop
		ad = shadowOf(home).getNextStartedActivity();
		assertEquals(ShopProActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals("102", ad.getStringExtra("shopID"));
		pages.get(2).performClick(); // linkType 3: the page, titled 厨男活动 when the ad has no title
		ad = shadowOf(home).getNextStartedActivity();
		assertEquals(ADWebActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals("http://203.0.113.10:17777/shopWeb/app/about.htm", ad.getStringExtra("url"));
		assertEquals("厨男活动", ad.getStringExtra("titleName"));

		// the one-yuan and lucky links open their pages
		home.findViewById(R.id.hd_one_yuan).performClick();
		Intent link = shadowOf(home).getNextStartedActivity();
		assertEquals("http://203.0.113.10:17777/shopWeb/app/oneyuan.htm", link.getStringExtra("url"));
		assertEquals("一元购", link.getStringExtra("titleName"));
		home.findViewById(R.id.hd_xingyun).performClick();
		assertEquals("幸运转盘", shadowOf(home).getNextStartedActivity().getStringExtra("titleName"));
	}

	/** once the home page is closed, its banner carousel turns no more pages */
	@Test
	public void theCarouselStopsWhenTheHomePageCloses() {
		locateAt(30.2765, 120.158);
		ActivityController<HomeIndexActivity> controller = Robolectric.buildActivity(HomeIndexActivity.class).setup();
		List<ImageView> pages = ReflectionHelpers.getField(controller.get(), "mImageViewList");
		// Waiting for the pictures ensures the ads have arrived and the carousel is built before
		// the screen is torn down.
		waitUntil(() -> pages.size() == 3 && pages.get(0).getDrawable() != null);
		ViewPager pager = controller.get().findViewById(R.id.viewpager);
		controller.pause().stop().destroy();
		int page = pager.getCurrentItem();
		// Ten seconds of main-looper time would let any page turn that is still scheduled run; the
		// page index must stay where destroy left it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(page, pager.getCurrentItem());
	}

	/** a newer version on the server brings the update prompt; the same version does not */
	@Test
	public void newerServerVersionPromptsUpdate() throws Exception {
		HomeIndexActivity home = Robolectric.buildActivity(HomeIndexActivity.class).setup().get();
		// serverVersion on the application holds what the server answered; reaching 1 with no
		// dialog means an equal version brings no prompt.
		waitUntil(() -> app().serverVersion == 1);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		home.finish();

		// A newer version record is added, then a fresh home screen is built, which checks again
		// when it starts.
		server.store.add("versions", new JSONObject().put("version", "2"));
		Robolectric.buildActivity(HomeIndexActivity.class).setup();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, app().serverVersion);
		assertEquals("软件升级", shadowOf(prompt).getTitle().toString());
		assertTrue(prompt.isShowing());
	}
}
