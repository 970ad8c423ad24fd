package com.zalvonix.chunan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.server.Server;
import com.zalvonix.chunan.server.Store;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * Base of the job tests: the server stand-in runs on this machine, the app reaches it through the JVM's proxy
 * setting, and each test starts from the seed data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
	protected static Server server;

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = new Server(0, new Store());
		}
		server.store.reset();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	/** Runs the main looper until the condition holds (worker threads answer in the meantime). */
	protected static void waitUntil(BooleanSupplier condition) {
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
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static MyApplication app() {
		return MyApplication.getInstance();
	}

	protected static void signIn(String userID) {
		app().putPrePoint("userID", userID);
	}
}
