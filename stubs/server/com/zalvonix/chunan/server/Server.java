/*
 * Stand-in for the app's server (it can't be had here): a small working replacement on the JDK's HttpServer.
 * The app names its server by a fixed address; the JVM's proxy setting (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=<port>) sends those requests here, and they are routed by path, whatever host they name.
 * Each area of the app registers its endpoints in its own class (AccountApi, ShopApi ...); what they keep is in Store.
 */
package com.zalvonix.chunan.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class Server {
	/** One endpoint: answers a JSONObject, a String or bytes; null is a 404. */
	public interface Handler {
		Object handle(Request request) throws Exception;
	}

	public final Store store;
	private final HttpServer http;
	private final Map<String, Handler> routes = new HashMap<>();

	public Server(int port, Store store) throws IOException {
		this.store = store;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newCachedThreadPool());
		AccountApi.register(this);
		ShopApi.register(this);
		OrderApi.register(this);
		WalletApi.register(this);
		DiscoverApi.register(this);
		FarmApi.register(this);
		SettingApi.register(this);
		http.start();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		Server server = new Server(port, new Store());
		System.out.println("server listening on 127.0.0.1:" + server.port());
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** path: the context path and name, e.g. "/sioChuNanWeb/userLogin.do" */
	public void on(String path, Handler handler) {
		routes.put(path, handler);
	}

	private void serve(HttpExchange exchange) throws IOException {
		Object reply;
		try {
			Request request = new Request(exchange.getRequestMethod(), URI.create(exchange.getRequestURI().toString()),
					exchange.getRequestHeaders().getFirst("Content-Type"), readAll(exchange.getRequestBody()));
			Handler handler = routes.get(request.path);
			reply = handler != null ? handler.handle(request) : store.file(request.path);
		} catch (Exception e) {
			e.printStackTrace();
			reply = null;
		}
		byte[] body;
		int status = 200;
		if (reply == null) {
			status = 404;
			body = "not found".getBytes(StandardCharsets.UTF_8);
		} else if (reply instanceof byte[]) {
			body = (byte[]) reply;
		} else {
			body = reply.toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type",
					reply instanceof JSONObject ? "application/json;charset=UTF-8" : "text/html;charset=UTF-8");
		}
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}
}
