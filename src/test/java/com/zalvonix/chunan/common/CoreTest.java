/*
 * Tests for shared helpers: the ManageActivity screen stack, the key-value store on MyApplication,
 * and HttpUtil's GET, POST and upload. The HTTP tests set the JVM proxy properties so that
 * requests to the fixed server host go to a local com.sun HttpServer. The handler echoes back the
 * method, the absolute URI that a proxy receives, and the raw body, so each assertion can see
 * exactly what was sent. tearDown stops the server and clears both proxy properties, so a later
 * test does not send its requests to a dead port.
 */
package com.zalvonix.chunan.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
	/**
	 * The field stays null until a test starts a server, and tearDown stops it only when it is
	 * set.
	 */
	private HttpServer server;

	@After
	public void tearDown() {
		if (server != null) server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void popFinishesTheScreenThatPushedItself() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ManageActivity.push(activity);
		// Popping by class finishes the instance that push registered, which the test sees through
		// isFinishing.
		ManageActivity.pop(Activity.class);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void prePointIsEmptyForAKeyNeverPut() {
		MyApplication app = MyApplication.getInstance();
		// A key that was never stored reads as the empty string, not as null.
		assertEquals("", app.getPrePoint("neverPut"));
		app.putPrePoint("userID", "7");
		assertEquals("7", app.getPrePoint("userID"));
	}

	/** the fixed server address reaches a local server through the JVM's proxy setting */
	@Test
	public void getPostAndUploadReachTheServerThroughTheProxy() throws Exception {
		// Port 0 lets the system pick a free port, which is then read back through getAddress to
		// set the proxy port.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/sioChuNanWeb/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			// The method, URI and body are joined by single spaces, so an empty GET body leaves a
			// trailing space, which the first assertion expects.
			String reply = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
					+ body.toString(StandardCharsets.UTF_8);
			byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));

		// The Chinese query character reaches the server percent-encoded as its three UTF-8 bytes.
		assertEquals("GET http://203.0.113.10:17777/sioChuNanWeb/a.do?x=%E5%8E%A8 ",
				HttpUtil.httpUtilGet("http://203.0.113.10:17777/sioChuNanWeb/a.do?x=厨"));
		JSONObject json = new JSONObject().put("userID", "厨男");
		assertEquals("POST http://203.0.113.10:17777/sioChuNanWeb/b.do {\"userID\":\"厨男\"}",
				HttpUtil.httpUtilPost("http://203.0.113.10:17777/sioChuNanWeb/b.do", json));
		File file = File.createTempFile("photo", ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write("JPEGDATA".getBytes(StandardCharsets.UTF_8));
		}
		String upload = HttpUtil.uploadPhoto("http://203.0.113.10:17777/sioChuNanWeb/up.do", file);
		assertTrue(upload.startsWith("POST http://203.0.113.10:17777/sioChuNanWeb/up.do"));
		assertTrue(upload.contains("filename=\"" + file.getName() + "\""));
		assertTrue(upload.contains("JPEGDATA"));
		// The file bytes must be followed by a line break before the closing boundary, not by the
		// boundary dashes directly.
		assertFalse(upload.contains("JPEGDATA--"));
	}

	@Test
	public void nullWhenNothingAnswers() throws Exception {
		// Binding a port and stopping at once leaves nothing listening there, so the proxy
		// connection fails and both helpers must return null rather than throw.
		HttpServer closed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		int port = closed.getAddress().getPort();
		closed.stop(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		assertNull(HttpUtil.httpUtilGet("http://203.0.113.10:17777/sioChuNanWeb/a.do"));
		assertNull(HttpUtil.httpUtilPost("http://203.0.113.10:17777/sioChuNanWeb/b.do", new JSONObject()));
	}
}
