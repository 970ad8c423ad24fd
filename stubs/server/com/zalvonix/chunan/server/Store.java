/*
 * Part of the server stand-in: what the server keeps (users, shops, products, orders, ...), in memory, as tables of
 * JSON rows, and the files it serves (uploaded pictures, pages). It starts from the seed data in stubs/server/seed.json.
 */
package com.zalvonix.chunan.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Store {
	public static final Path SEED = Paths.get("stubs", "server", "seed.json");
	private final Map<String, List<JSONObject>> tables = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private int nextId = 1;

	public Store() {
		reset();
	}

	/** Forget everything and start again from the seed data. */
	public synchronized void reset() {
		tables.clear();
		files.clear();
		nextId = 1000;
		try {
			JSONObject seed = new JSONObject(new String(Files.readAllBytes(SEED), StandardCharsets.UTF_8));
			JSONObject seedTables = seed.getJSONObject("tables");
			for (Iterator<String> it = seedTables.keys(); it.hasNext();) {
				String name = it.next();
				JSONArray rows = seedTables.getJSONArray(name);
				for (int i = 0; i < rows.length(); i++) {
					add(name, rows.getJSONObject(i));
				}
			}
			JSONObject pages = seed.getJSONObject("pages");
			for (Iterator<String> it = pages.keys(); it.hasNext();) {
				String name = it.next();
				files.put(name, pages.getString(name).getBytes(StandardCharsets.UTF_8));
			}
			JSONObject pictures = seed.getJSONObject("pictures");
			for (Iterator<String> it = pictures.keys(); it.hasNext();) {
				String name = it.next();
				files.put(name, Base64.getDecoder().decode(pictures.getString(name)));
			}
		} catch (IOException | org.json.JSONException e) {
			throw new IllegalStateException("seed data " + SEED.toAbsolutePath(), e);
		}
	}

	public synchronized List<JSONObject> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	/** Adds a row, giving it a new "id" when it has none; returns the row. */
	public synchronized JSONObject add(String table, JSONObject row) {
		if (!row.has("id")) {
			try {
				row.put("id", newId());
			} catch (org.json.JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		table(table).add(row);
		return row;
	}

	public synchronized String newId() {
		return String.valueOf(nextId++);
	}

	/** The first row whose key has this value (as text), or null. */
	public synchronized JSONObject find(String table, String key, String value) {
		for (JSONObject row : table(table)) {
			if (row.optString(key).equals(value)) {
				return row;
			}
		}
		return null;
	}

	/** All rows whose key has this value (as text). */
	public synchronized List<JSONObject> all(String table, String key, String value) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject row : table(table)) {
			if (row.optString(key).equals(value)) {
				rows.add(row);
			}
		}
		return rows;
	}

	public synchronized boolean remove(String table, JSONObject row) {
		return table(table).remove(row);
	}

	/** Keeps a file, served at any context path: name as "pictureUpload/a.jpg". */
	public synchronized void putFile(String name, byte[] content) {
		files.put(name, content);
	}

	public synchronized void removeFile(String name) {
		files.remove(name);
	}

	/** The file for a request path such as /shopWeb/pictureUpload/a.jpg, or null. */
	public synchronized byte[] file(String path) {
		String name = path.substring(path.indexOf('/', 1) + 1);
		return files.get(name);
	}
}
