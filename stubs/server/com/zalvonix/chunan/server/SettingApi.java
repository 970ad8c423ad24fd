/*
 * Part of the server stand-in: the endpoints of settings: version, feedback, recommended apps, and the
 * two web pages that take a userID (the APKs and icons are seed files under "pictures").
 * Tables: "versions" (the newest row is the current versionCode), "feedback", "apps".
 */
package com.zalvonix.chunan.server;

import org.json.JSONObject;

import java.util.List;

class SettingApi extends Api {
	static void register(Server server) {
		Store store = server.store;
		server.on("/sioChuNanWeb/getVersion.do", r -> {
			List<JSONObject> versions = store.table("versions");
			return versions.isEmpty() ? fail("没有版本信息")
					: ok().put("version", versions.get(versions.size() - 1).getString("version"));
		});
		server.on("/sioChuNanWeb/submitFeedBack.do", r -> {
			if (r.p("content").isEmpty()) {
				return fail("反馈内容为空");
			}
			store.add("feedback", new JSONObject().put("userID", r.p("userID")).put("title", r.p("title"))
					.put("content", r.p("content")).put("time", System.currentTimeMillis()));
			return ok();
		});
		server.on("/appWeb/getApplicationInfo.do", r -> ok().put("appInfo", array(store.table("apps"))));
		server.on("/sioChuNanWeb/tuijianErweima.html", r -> page("推荐二维码", store, r.p("userID"),
				"扫描二维码下载厨男，推荐人："));
		server.on("/sioChuNanWeb/ResearchQuestion.jsp", r -> page("需求调查", store, r.p("userID"),
				"欢迎参加厨男需求调查，调查人："));
	}

	/** a small page naming the user */
	private static String page(String title, Store store, String userID, String text) {
		JSONObject user = userID.isEmpty() ? null : store.find("users", "id", userID);
		String name = user == null ? "未登录用户" : user.optString("nickName").isEmpty()
				? user.optString("userAccount") : user.optString("nickName");
		return html(title, "<p>" + text + name + "</p>");
	}
}
