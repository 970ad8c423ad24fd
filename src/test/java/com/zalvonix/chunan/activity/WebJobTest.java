/*
 * Robolectric tests that open the app's web-page screens and check which URL each WebView loaded
 * and which title the screen shows. The ad page test changes the active network of the shadowed
 * ConnectivityManager between building screens, so one intent yields first the online page and
 * then the offline page. The other tests reach their pages by clicking on the home or About screen
 * and building the activity from the intent that the click started. The referral and survey URLs
 * carry the id that signIn set.
 */
package com.zalvonix.chunan.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalvonix.chunan.JobTest;
import com.zalvonix.chunan.R;
import com.zalvonix.chunan.view.HomeIndexActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The runner, app(), signIn and waitForToast come from JobTest.
 */
public class WebJobTest extends JobTest {

	private static String loaded(Activity page, int webViewId) {
		// Robolectric records the last URL passed to loadUrl on the WebView shadow, so this reads
		// it without any page really loading.
		return shadowOf((WebView) page.findViewById(webViewId)).getLastLoadedUrl();
	}

	private static String title(Activity page) {
		return ((TextView) page.findViewById(R.id.title)).getText().toString();
	}

	/** an ad's page is loaded when the phone is online; offline the error page shows until a refresh finds the network */
	@Test
	public void adPageOrOfflinePage() {
		String url = "http://203.0.113.10:17777/shopWeb/app/oneyuan.htm";
		Intent open = new Intent(app(), ADWebActivity.class).putExtra("url", url).putExtra("titleName", "一元购");
		// setup runs the screen through create and resume, and that is where it checks the network
		// and picks a page.
		ADWebActivity page = Robolectric.buildActivity(ADWebActivity.class, open).setup().get();
		assertEquals(url, loaded(page, R.id.tutorialView));
		assertEquals("一元购", title(page));

		ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The online network is kept so it can be put back before the refresh; once it is set to
		// null, screens built afterwards see no active network.
		NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		// A second activity from the same intent is needed because the first one already chose its
		// page during setup.
		ADWebActivity offline = Robolectric.buildActivity(ADWebActivity.class, open).setup().get();
		assertEquals("file:///android_asset/www/error.html", loaded(offline, R.id.tutorialView));
		assertEquals("加载失败", title(offline));
		// While offline the back button is gone, and it comes back only after a refresh succeeds.
		assertEquals(View.GONE, offline.findViewById(R.id.back).getVisibility());

		shadowOf(network).setActiveNetworkInfo(online);
		// The refresh click checks the network again, which is now online, so it loads the ad URL
		// into the same WebView.
		offline.findViewById(R.id.refresh).performClick();
		assertEquals(url, loaded(offline, R.id.tutorialView));
		assertEquals(View.VISIBLE, offline.findViewById(R.id.back).getVisibility());
	}

	/** the home page's QR icon opens the signed-in user's referral page; the survey page is the user's too */
	@Test
	public void referralAndSurveyPagesOfTheUser() {
		HomeIndexActivity home = Robolectric.buildActivity(HomeIndexActivity.class).setup().get();
		home.findViewById(R.id.erweima).performClick();
		// With no user signed in, the click only shows this toast and starts no screen.
		waitForToast("尚未登录，请先登录");

		signIn("1");
		home.findViewById(R.id.erweima).performClick();
		TuijianErweimaActivity referral = Robolectric.buildActivity(TuijianErweimaActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		// The userID query value is the id that was passed to signIn.
		assertEquals("http://203.0.113.10:17777/sioChuNanWeb/tuijianErweima.html?userID=1", loaded(referral, R.id.tutorialView));
		assertEquals("推荐二维码", title(referral));

		// No intent is passed, yet the survey URL still carries the signed-in user's id.
		ResearchActivity survey = Robolectric.buildActivity(ResearchActivity.class).setup().get();
		assertEquals("http://203.0.113.10:17777/sioChuNanWeb/ResearchQuestion.jsp?userID=1", loaded(survey, R.id.tutorialView));
	}

	/** the user agreement and the about page of the About screen, from the server's app/ folder */
	@Test
	public void agreementAndAboutPages() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.gouquan_terms).performClick();
		// Each getNextStartedActivity call takes one started intent, so each page's intent is read
		// right after its own click.
		WebActivity agreement = Robolectric.buildActivity(WebActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
		assertEquals("http://203.0.113.10:17777/sioChuNanWeb/app/protocol.htm", loaded(agreement, R.id.aboutWeb));
		assertEquals("用户协议", title(agreement));

		about.findViewById(R.id.about_gouquan).performClick();
		WebActivity aboutPage = Robolectric.buildActivity(WebActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
		assertEquals("http://203.0.113.10:17777/sioChuNanWeb/app/about.htm", loaded(aboutPage, R.id.aboutWeb));
		assertEquals("关于厨男", title(aboutPage));
	}
}
