/*
 * Drives the screens opened from the settings list through Robolectric, against the in-process
 * server that JobTest exposes as server.store. Each test opens a settings row with
 * openFromSettings, which checks that the tap started the expected activity and then builds that
 * activity from the very Intent started, so its extras reach it as in the app. Checks then read
 * stored tables, toasts and started Intents, with waitUntil and waitForToast covering the
 * asynchronous server replies. The recommended-apps test relies on the downloaded file staying on
 * storage across the screens it opens within one test.
 */
package com.zalvonix.chunan.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvonix.chunan.JobTest;
import com.zalvonix.chunan.R;
import com.zalvonix.chunan.view.SettingActivity;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The screens the settings rows open: feedback, about and the recommended apps. */
public class SettingPagesJobTest extends JobTest {

	/** taps a row of the settings list and opens the screen it starts */
	private static <T extends Activity> T openFromSettings(int position, Class<T> screen) {
		// A fresh SettingActivity on every call, so neither its rows nor its queue of started
		// activities carry over between opens.
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ListView list = (ListView) setting.findViewById(R.id.lv_tasks);
		// position serves as both position and id, and getChildAt(position) assumes the row is on
		// screen with the list at the top, as it is right after setup.
		list.performItemClick(list.getChildAt(position), position, position);
		Intent started = shadowOf(setting).getNextStartedActivity();
		// Fails here, not later, if a row's position comes to open a different screen.
		assertEquals(screen.getName(), started.getComponent().getClassName());
		// Building from the started Intent hands its extras to the screen as the app would.
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	private static View row(ListView list, int position) {
		// getChildAt indexes only the views on screen, so the adapter position is shifted by the
		// first visible one; e.g. with rows 5 to 11 shown, position 11 maps to child 6. An
		// off-screen row gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	@Test
	public void feedbackNeedsATitleAndContentAndIsKeptByTheServer() throws Exception {
		// The feedback is stored under the signed-in user, which the userID lookup below relies
		// on.
		signIn("1");
		FeedBackActivity feedback = openFromSettings(5, FeedBackActivity.class);
		((EditText) feedback.findViewById(R.id.title)).setText("配送");
		feedback.findViewById(R.id.ok).performClick();
		// A title alone is refused on the device: the toast is there at once and the feedback
		// table stays empty, so no request was sent.
		assertEquals("请完善反馈信息！", ShadowToast.getTextOfLatestToast());
		assertTrue(server.store.table("feedback").isEmpty());

		((EditText) feedback.findViewById(R.id.content)).setText("希望晚上也能送货");
		feedback.findViewById(R.id.ok).performClick();
		// Only this second submission reaches the server, so the wait covers the round trip.
		waitForToast("反馈信息已提交，感谢您的配合！");
		JSONObject kept = server.store.find("feedback", "userID", "1");
		assertEquals("配送", kept.getString("title"));
		assertEquals("希望晚上也能送货", kept.getString("content"));
		// A successful submission closes the feedback screen.
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void aboutShowsTheVersionOpensTheServersPagesAndDialsCustomerService() {
		// The about screen needs no sign-in.
		AboutActivity about = openFromSettings(7, AboutActivity.class);
		assertEquals("厨男   V1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());

		about.findViewById(R.id.gouquan_terms).performClick();
		// The terms link starts WebActivity; it is built from that Intent so its title and url
		// extras reach it.
		WebActivity protocol = Robolectric.buildActivity(WebActivity.class, shadowOf(about).getNextStartedActivity())
				.setup().get();
		assertEquals("用户协议", ((TextView) protocol.findViewById(R.id.title)).getText().toString());
		assertEquals("http://203.0.113.10:17777/sioChuNanWeb/app/protocol.htm",
				shadowOf((WebView) protocol.findViewById(R.id.aboutWeb)).getLastLoadedUrl());

		about.findViewById(R.id.about_gouquan).performClick();
		// Only the Intent is checked here: its url extra is the relative path, not the full
		// address loaded for the terms page.
		assertEquals("/app/about.htm", shadowOf(about).getNextStartedActivity().getStringExtra("url"));

		about.findViewById(R.id.customer_service).performClick();
		Intent dial = shadowOf(about).getNextStartedActivity();
		// ACTION_DIAL opens the dialer with the number filled in without placing a call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel", dial.getData().getScheme());
	}

	@Test
	public void recommendedAppsDownloadAnApkOpenALinkOrSayThereAreNone() throws Exception {
		// more apps than rows on the screen, so rows are recycled while scrolling
		for (int i = 0; i < 10; i++) {
			// Ten web-link apps on top of what the store already holds; the count of 12 below
			// means two were there before, the first of them an APK.
			server.store.add("apps", new JSONObject().put("appName", "网页" + i).put("appDesc", "推荐网页")
					.put("appPath", "http://www.shop.example/app" + i + ".html").put("appType", 1)
					.put("appIcon", "http://203.0.113.10:17777/sioChuNanWeb/app/demo_icon.png").put("packageName", ""));
		}
		ApplicationTJActivity apps = openFromSettings(8, ApplicationTJActivity.class);
		ListView list = (ListView) apps.findViewById(R.id.recommend_app_list);
		// The list is filled from a server reply, so wait for both the adapter and the first
		// laid-out rows.
		waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
		// 10 added here plus the 2 the store already held.
		assertEquals(12, list.getAdapter().getCount());

		// the first app is an APK: downloaded into <external storage>/download/, then opened for installing
		Button download = (Button) row(list, 0).findViewById(R.id.download);
		// Both views are taken from row 0 before the click, so they stay the same objects while
		// the download runs.
		ProgressBar progress = (ProgressBar) row(list, 0).findViewById(R.id.download_progress);
		assertEquals("下载", download.getText().toString());
		download.performClick();
		// The progress bar shows as soon as the download starts.
		assertEquals(View.VISIBLE, progress.getVisibility());
		// The install Intent is started only once the download ends, so its presence marks
		// completion; peek leaves it queued for the get below.
		waitUntil(() -> shadowOf(apps).peekNextStartedActivity() != null);
		assertEquals(100, progress.getProgress());
		assertEquals(View.VISIBLE, download.getVisibility());
		Intent install = shadowOf(apps).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(new File(android.os.Environment.getExternalStorageDirectory(), "download/demo.apk"), apk);
		// The file matches the server's byte for byte, so the download wrote it whole.
		assertArrayEquals(server.store.file("/sioChuNanWeb/app/demo.apk"), Files.readAllBytes(apk.toPath()));

		// the last app, scrolled to, is a web link: it opens in the browser
		list.setSelection(11);
		waitUntil(() -> list.getLastVisiblePosition() == 11);
		row(list, 11).findViewById(R.id.download).performClick();
		Intent browser = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// app9 is the last one added, at adapter position 11.
		assertEquals("http://www.shop.example/app9.html", browser.getDataString());

		// once downloaded, the APK row installs it
		ApplicationTJActivity again = openFromSettings(8, ApplicationTJActivity.class);
		ListView list2 = (ListView) again.findViewById(R.id.recommend_app_list);
		waitUntil(() -> list2.getChildCount() > 0);
		Button install2 = (Button) row(list2, 0).findViewById(R.id.download);
		assertEquals("安装", install2.getText().toString());
		install2.performClick();
		// Installing points at the same file, with no second download.
		assertEquals("file://" + apk, shadowOf(again).getNextStartedActivity().getDataString());

		// An empty apps table leaves the server nothing to recommend.
		server.store.table("apps").clear();
		ApplicationTJActivity none = openFromSettings(8, ApplicationTJActivity.class);
		waitForToast("没有推荐的APP");
		// With no apps the list never gets an adapter, only the toast.
		assertNull(((ListView) none.findViewById(R.id.recommend_app_list)).getAdapter());
	}
}
