/*
 * Starts the local Server on the port from the "port" system property (0 when unset) and routes
 * the app's HTTP through it as a proxy. It then builds MainTabHostActivity under Robolectric and
 * feeds it a GPS location. The host only records its current tab's Intent, so the code builds that
 * tab's activity itself, moves its content into the host's tabcontent frame and moves the tab
 * indicators into the tab widget. It lays out the decor view at 480 by 800, prints every visible
 * text, draws the window into target/start.png and stops the server. The idle calls between steps
 * let the screens' background work post back to the main looper.
 */
package com.zalvonix.chunan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalvonix.chunan.main.MainTabHostActivity;
import com.zalvonix.chunan.server.Server;
import com.zalvonix.chunan.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (README): the server stand-in, then the app under Robolectric, its Android host: MainTabHostActivity and
 * the screen of its current tab (Robolectric records a tab's Intent without starting it, so this starts it and puts
 * its content into the tab host, as the host would). Prints the texts on the screen and saves target/start.png.
 * Not part of the test run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Port 0 lets the server pick a free port, which is why the real port is read back from
		// server.port() afterwards.
		Server server = new Server(Integer.getInteger("port", 0), new Store());
		System.out.println("server listening on 127.0.0.1:" + server.port());
		// These proxy properties send requests from HTTP clients that honour them to the local
		// server, whatever host the app names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));

		MainTabHostActivity host = Robolectric.buildActivity(MainTabHostActivity.class).setup().get();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.2741);
		fix.setLongitude(120.1551);
		fix.setTime(System.currentTimeMillis());
		// The location is simulated only after setup, so screens that asked for updates during
		// creation receive it, and idle(200) then lets them handle it.
		shadowOf((LocationManager) host.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idle(200);

		TabHost tabHost = host.getTabHost();
		// The shadow of the current tab spec exposes the Intent the host registered for the tab.
		// Its component class name is loaded so the test can build the activity the host would
		// have started.
		Intent intent = shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity tab = Robolectric.buildActivity(screen, intent).setup().get();
		// This wait is longer than the one after the location, giving the tab's worker threads
		// time to get their replies from the server.
		idle(3000);

		ViewGroup content = (ViewGroup) tab.findViewById(android.R.id.content);
		// The page is detached from the tab activity's content frame first, because a view can
		// have only one parent and addView would throw otherwise.
		View page = content.getChildAt(0);
		content.removeView(page);
		((FrameLayout) host.findViewById(android.R.id.tabcontent)).addView(page);
		// Robolectric's TabHost keeps the tab indicators on itself: put them in the tab bar, as the host does
		View[] children = new View[tabHost.getChildCount()];
		// Children are copied into an array before the next loop, since removing views from
		// tabHost while indexing into it would shift the indices.
		for (int i = 0; i < children.length; i++) {
			children[i] = tabHost.getChildAt(i);
		}
		for (View indicator : children) {
			// The child holding the tabcontent frame is skipped. Every other child is treated as
			// an indicator and gets an equal-weight share of the tab widget's width.
			if (indicator.findViewById(android.R.id.tabcontent) != null) {
				continue;
			}
			tabHost.removeView(indicator);
			tabHost.getTabWidget().addView(indicator, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// Selecting the current tab again on the widget marks its newly added indicator as
		// selected.
		tabHost.getTabWidget().setCurrentTab(tabHost.getCurrentTab());
		View root = host.getWindow().getDecorView();
		// The exact 480 by 800 specs match the bitmap created below, so the drawing fills the
		// image.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);

		System.out.println("== " + host.getClass().getSimpleName() + " / tab " + tabHost.getCurrentTabTag() + ": "
				+ screen.getSimpleName());
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start.png");
		server.stop();
	}

	/** Runs the main looper for a while, so that the screens' worker threads answer. */
	private static void idle(long millis) throws InterruptedException {
		// This is a wall-clock loop. Each pass runs every task posted to the main looper, then
		// sleeps 20 ms so worker threads can post more; idle(200) gives about ten passes.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private static void printTexts(View view) {
		// isShown is false when this view or any ancestor is not visible, so hidden subtrees are
		// skipped whole, and empty texts are not printed.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
