/*
 * Part of the server stand-in: one request, its query parameters, its JSON body or its uploaded file.
 */
package com.zalvonix.chunan.server;

import org.json.JSONObject;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Request {
	public final String method;
	/** path without host, e.g. /sioChuNanWeb/userLogin.do */
	public final String path;
	public final Map<String, String> query = new HashMap<>();
	public JSONObject body = new JSONObject();
	/** a multipart upload's file name and bytes, else null */
	public String fileName;
	public byte[] file;

	Request(String method, URI uri, String contentType, byte[] raw) {
		this.method = method;
		this.path = uri.getRawPath();
		String q = uri.getRawQuery();
		if (q != null) {
			for (String pair : q.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				query.put(decode(key), decode(value));
			}
		}
		if (contentType != null && contentType.startsWith("multipart/form-data")) {
			readMultipart(contentType.substring(contentType.indexOf("boundary=") + 9), raw);
		} else if (raw.length > 0) {
			try {
				body = new JSONObject(new String(raw, StandardCharsets.UTF_8));
			} catch (Exception e) {
				body = new JSONObject();
			}
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** a parameter from the query string or the JSON body; "" when absent */
	public String p(String key) {
		String v = query.get(key);
		return v != null ? v : body.optString(key, "");
	}

	private void readMultipart(String boundary, byte[] raw) {
		String text = new String(raw, StandardCharsets.ISO_8859_1);
		int name = text.indexOf("filename=\"");
		if (name < 0) {
			return;
		}
		fileName = text.substring(name + 10, text.indexOf('"', name + 10));
		int start = text.indexOf("\r\n\r\n", name) + 4;
		int end = text.indexOf("\r\n--" + boundary, start);
		file = text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
	}
}
