/*
 * Part of the server stand-in: the reply shapes every endpoint shares.
 */
package com.zalvonix.chunan.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

class Api {
	static JSONObject ok() throws JSONException {
		return new JSONObject().put("success", true);
	}

	static JSONObject fail(String msg) throws JSONException {
		return new JSONObject().put("success", false).put("msg", msg);
	}

	/** a small web page */
	static String html(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>"
				+ body + "</body></html>";
	}

	/** a number sent as text; 0 when it is none */
	static double num(String text) {
		try {
			double value = Double.parseDouble(text);
			return Double.isFinite(value) ? value : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** page pageNO (from 1) of the rows, size rows a page (20 when none is given) */
	static JSONArray page(List<JSONObject> rows, String pageNO, int size) {
		size = size > 0 ? size : 20;
		int from = Math.max(0, (int) num(pageNO) - 1) * size;
		return array(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
	}

	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	static JSONArray array(List<JSONObject> rows) {
		JSONArray array = new JSONArray();
		for (JSONObject row : rows) {
			array.put(row);
		}
		return array;
	}
}
