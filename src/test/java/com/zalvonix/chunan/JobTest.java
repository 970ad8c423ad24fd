/*
 * Base for Robolectric tests that drive the app against a local Server. Before each test the
 * server is created once per JVM, its Store is reset, and the JVM's HTTP proxy properties are
 * pointed at it, so the app's plain http requests reach it. serverDown and serverUp swap the proxy
 * port. waitUntil idles the main looper so Handler replies get delivered. The remaining helpers
 * act as the user on lists, location and sign-in.
 */
package com.zalvonix.chunan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.server.Server;
import com.zalvonix.chunan.server.Store;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Base of the job tests: the server stand-in runs on this machine, the app reaches it through the JVM's proxy
 * setting, and each test starts from the seed data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
	/**
	 * Shared by every test in the JVM and created with port 0, which lets the system pick a free
	 * port.
	 */
	protected static Server server;

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = new Server(0, new Store());
		}
		// Resetting the Store gives each test the same starting data even though the server
		// instance is reused.
		server.store.reset();
		// The proxy properties apply to later HttpURLConnection requests for http URLs, so
		// requests to any http host are answered by this server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		// Setting the port here also undoes a serverDown left over from the previous test.
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	/** The server can't be reached (the app's requests go to a closed port) until serverUp(). */
	protected static void serverDown() throws IOException {
		// The socket binds a free port and try-with-resources closes it at once, so connections
		// there are refused until serverUp.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
	}

	protected static void serverUp() {
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	/** Runs the main looper until the condition holds (worker threads answer in the meantime). */
	protected static void waitUntil(BooleanSupplier condition) {
		// Ten-second deadline. Each pass idles the main looper so that messages posted by worker
		// threads run, then checks the condition, then sleeps 10 ms.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out waiting");
	}

	/** Waits for a toast with this text. */
	protected static void waitForToast(String text) {
		// Compares against the most recent toast only, so an earlier toast with this text does not
		// count.
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static MyApplication app() {
		return MyApplication.getInstance();
	}

	protected static void signIn(String userID) {
		// Stores the id under the userID key that the app reads back with getPrePoint.
		app().putPrePoint("userID", userID);
	}

	/** The phone's location service reports a fix (the app's location code keeps it in MyApplication.sb). */
	protected static void locateAt(double lat, double lon) {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis());
		// The shadow delivers the fix to the registered listeners; idling afterwards runs anything
		// they posted.
		shadowOf(lm).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of this TextView in every item row of the list (without a pull-to-refresh list's header and footer). */
	protected static List<String> rowTexts(ListView list, int textViewId) {
		ListAdapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			// The adapter is unwrapped, so header and footer rows are neither counted nor
			// rendered.
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh with no convertView; a row without this id fails with a
			// NullPointerException.
			texts.add(((TextView) adapter.getView(i, null, list).findViewById(textViewId)).getText().toString());
		}
		return texts;
	}

	/** Taps the row at this list position (a pull-to-refresh list counts its header row as position 0). */
	protected static void clickRow(ListView list, int position) {
		// Uses the adapter as the list holds it, headers included, so positions match those the
		// item-click listener receives.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
	}

	/** The user pulls the list down (refresh) or up (next page). */
	protected static void pull(PullToRefreshBase<ListView> list, boolean up) {
		// The listener is read by reflection from the private field, so this works only when the
		// list was given an OnRefreshListener2.
		PullToRefreshBase.OnRefreshListener2<ListView> listener = ReflectionHelpers.getField(list, "mOnRefreshListener2");
		if (up) {
			listener.onPullUpToRefresh(list);
		} else {
			listener.onPullDownToRefresh(list);
		}
	}

	/** The user pulls the list down and lets go while the server can't be reached; waits until the refresh ends. */
	protected static void pullWithTheServerDown(PullToRefreshBase<ListView> list) throws IOException {
		serverDown();
		// The list is marked as refreshing first, so the wait below ends only when the app
		// finishes the refresh. The server stays down until serverUp or the next test's setup.
		list.setRefreshing(true);
		pull(list, false);
		waitUntil(() -> !list.isRefreshing());
	}
}
