/*
 * Part of the server stand-in: the endpoints of discover: topics, likes, comments, pictures.
 * Topics are rows of "topics" (tId in "id"; userId, tContent, tTime, images: [file names under uploads/topicPic/],
 * proTags: [proID]); also "zans" (tId, userId), "comments" (tId, cUserId, rUserId, cContent, cTime) and "topicPics"
 * (pic: an uploaded picture not yet published nor dropped).
 */
package com.zalvonix.chunan.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class DiscoverApi extends Api {
	/** rows per page of topics and of order tags */
	static final int PAGE = 10;
	private static final String PIC = "uploads/topicPic/";

	static void register(Server server) {
		Store store = server.store;
		server.on("/sioChuNanWeb/checkAllTopic.do", r -> ok().put("topics",
				topics(store, page(newest(store.table("topics")), r.p("pageNo")), r.p("userId"))));
		server.on("/sioChuNanWeb/checkUserAllTopic.do", r -> {
			JSONObject user = store.find("users", "id", r.p("tuserId"));
			if (user == null) {
				return fail("用户不存在");
			}
			List<JSONObject> rows = page(newest(store.all("topics", "userId", r.p("tuserId"))), r.p("pageNo"));
			return ok().put("userId", user.getString("id")).put("userAccount", user.optString("userAccount"))
					.put("nickName", user.optString("nickName")).put("topics", topics(store, rows, r.p("userId")));
		});
		server.on("/sioChuNanWeb/checkTopicDetail.do", r -> {
			JSONObject topic = store.find("topics", "id", r.p("tId"));
			if (topic == null) {
				return fail("话题不存在");
			}
			JSONObject item = topic(store, topic, r.p("userId"));
			JSONArray tags = new JSONArray();
			JSONArray proTags = topic.optJSONArray("proTags");
			for (int i = 0; proTags != null && i < proTags.length(); i++) {
				JSONObject product = store.find("products", "proID", proTags.getString(i));
				tags.put(new JSONObject().put("proId", proTags.getString(i))
						.put("imagePath", product == null ? "" : product.optString("proImage")));
			}
			item.put("tProTag", tags);
			JSONArray comments = new JSONArray();
			for (JSONObject comment : store.all("comments", "tId", topic.getString("id"))) {
				comments.put(comment(store, comment));
			}
			return ok().put("topic", item).put("comments", comments);
		});
		Server.Handler zan = r -> {
			JSONObject topic = store.find("topics", "id", r.p("tId"));
			if (topic == null || store.find("users", "id", r.p("userId")) == null) {
				return fail("点赞失败");
			}
			if (liked(store, topic.getString("id"), r.p("userId"))) {
				return fail("已点赞");
			}
			store.add("zans", new JSONObject().put("tId", topic.getString("id")).put("userId", r.p("userId")));
			return ok();
		};
		server.on("/appWeb/saveZan.do", zan);
		server.on("/sioChuNanWeb/saveZan.do", zan);
		server.on("/appWeb/deleteTopic.do", r -> {
			JSONObject topic = store.find("topics", "id", r.p("tId"));
			if (topic == null) {
				return fail("话题不存在");
			}
			store.remove("topics", topic);
			for (String table : new String[] {"zans", "comments"}) {
				for (JSONObject row : store.all(table, "tId", topic.getString("id"))) {
					store.remove(table, row);
				}
			}
			JSONArray images = topic.optJSONArray("images");
			for (int i = 0; images != null && i < images.length(); i++) {
				store.removeFile(PIC + images.getString(i));
			}
			return ok();
		});
		server.on("/sioChuNanWeb/addComment.do", r -> {
			JSONObject topic = store.find("topics", "id", r.p("tId"));
			if (topic == null || store.find("users", "id", r.p("userID")) == null || r.p("content").trim().isEmpty()) {
				return fail("评论失败");
			}
			store.add("comments", new JSONObject().put("tId", topic.getString("id")).put("cUserId", r.p("userID"))
					.put("rUserId", r.p("rUserId")).put("cContent", r.p("content")).put("cTime", now()));
			return ok();
		});
		server.on("/sioChuNanWeb/viewMyComments.do", r -> {
			String me = r.p("userID");
			if (store.find("users", "id", me) == null) {
				return fail("用户不存在");
			}
			// comments of others on my topics, and replies to me
			JSONArray comments = new JSONArray();
			for (JSONObject comment : newest(store.table("comments"))) {
				JSONObject topic = store.find("topics", "id", comment.optString("tId"));
				String to = comment.optString("rUserId");
				if (!me.equals(comment.optString("cUserId")) && (me.equals(to)
						|| to.isEmpty() && topic != null && me.equals(topic.optString("userId")))) {
					comments.put(comment(store, comment));
				}
			}
			return ok().put("comments", comments);
		});
		server.on("/sioChuNanWeb/viewAllOrderTag.do", r -> {
			List<JSONObject> orders = new ArrayList<>();
			for (JSONObject order : store.all("orders", "userID", r.p("userID"))) {
				// bought: paid or done, not unpaid ("1") nor cancelled ("3")
				if (!"1".equals(order.optString("orderState")) && !"3".equals(order.optString("orderState"))) {
					orders.add(order);
				}
			}
			JSONArray tags = new JSONArray();
			for (JSONObject order : page(orders, r.p("pageNO"))) {
				JSONObject product = store.find("products", "proID", order.optString("proID"));
				if (product != null) {
					tags.put(new JSONObject().put("proID", product.optString("proID")).put("proName", product.optString("proName"))
							.put("price", order.optString("proPrice")).put("proImage", product.optString("proImage")));
				}
			}
			return ok().put("order", tags);
		});
		server.on("/sioChuNanWeb/topicPicUpload.do", r -> {
			if (r.file == null || r.file.length == 0) {
				return fail("上传失败");
			}
			String name = store.newId() + ".png";
			store.putFile(PIC + name, r.file);
			store.add("topicPics", new JSONObject().put("pic", name));
			return ok().put("pathStr", name);
		});
		server.on("/sioChuNanWeb/addTopic.do", r -> {
			if (store.find("users", "id", r.p("userId")) == null || r.p("tContent").trim().isEmpty()) {
				return fail("发布失败");
			}
			JSONArray images = new JSONArray();
			JSONArray items = r.body.optJSONArray("tImageItem");
			for (int i = 0; items != null && i < items.length(); i++) {
				String path = items.getJSONObject(i).optString("imagePath");
				uploaded(store, path);
				if ("true".equals(items.getJSONObject(i).optString("flag"))) {
					images.put(path);
				} else {
					store.removeFile(PIC + path);
				}
			}
			JSONArray tags = new JSONArray();
			items = r.body.optJSONArray("tProTagItem");
			for (int i = 0; items != null && i < items.length(); i++) {
				if ("true".equals(items.getJSONObject(i).optString("flag"))) {
					tags.put(items.getJSONObject(i).optString("proId"));
				}
			}
			store.add("topics", new JSONObject().put("userId", r.p("userId")).put("tContent", r.p("tContent"))
					.put("tTime", now()).put("images", images).put("proTags", tags));
			return ok();
		});
		server.on("/sioChuNanWeb/deleteTopicPic.do", r -> {
			JSONArray items = r.body.optJSONArray("tImageItem");
			for (int i = 0; items != null && i < items.length(); i++) {
				uploaded(store, items.getJSONObject(i).optString("imagePath"));
				store.removeFile(PIC + items.getJSONObject(i).optString("imagePath"));
			}
			return ok();
		});
	}

	/** the uploaded picture is published or dropped now */
	private static void uploaded(Store store, String pic) {
		JSONObject row = store.find("topicPics", "pic", pic);
		if (row != null) {
			store.remove("topicPics", row);
		}
	}

	private static List<JSONObject> newest(List<JSONObject> rows) {
		List<JSONObject> list = new ArrayList<>(rows);
		Collections.reverse(list);
		return list;
	}

	/** page pageNo (from 1) of the rows; empty past the last */
	private static List<JSONObject> page(List<JSONObject> rows, String pageNo) {
		int from = (Math.max(Integer.parseInt(pageNo.isEmpty() ? "1" : pageNo), 1) - 1) * PAGE;
		return from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(from + PAGE, rows.size()));
	}

	private static boolean liked(Store store, String tId, String userId) {
		for (JSONObject zan : store.all("zans", "tId", tId)) {
			if (zan.optString("userId").equals(userId)) {
				return true;
			}
		}
		return false;
	}

	private static JSONArray topics(Store store, List<JSONObject> rows, String viewer) throws JSONException {
		JSONArray topics = new JSONArray();
		for (JSONObject row : rows) {
			topics.put(topic(store, row, viewer));
		}
		return topics;
	}

	/** a topic as the lists read it */
	private static JSONObject topic(Store store, JSONObject topic, String viewer) throws JSONException {
		String tId = topic.getString("id");
		JSONObject user = store.find("users", "id", topic.optString("userId"));
		JSONArray images = topic.optJSONArray("images");
		JSONArray tImage = new JSONArray();
		for (int i = 0; images != null && i < images.length(); i++) {
			tImage.put(new JSONObject().put("imagePath", images.getString(i)));
		}
		return new JSONObject().put("tId", tId).put("userId", topic.optString("userId"))
				.put("userName", user == null ? "" : user.optString("nickName"))
				.put("userAccount", user == null ? "" : user.optString("userAccount"))
				.put("userImage", avatar(store, user)).put("tTime", topic.optString("tTime"))
				.put("tContent", topic.optString("tContent")).put("zanFlag", liked(store, tId, viewer))
				.put("zanCount", String.valueOf(store.all("zans", "tId", tId).size()))
				.put("commentCount", String.valueOf(store.all("comments", "tId", tId).size()))
				.put("tImage", tImage.length() == 0 ? JSONObject.NULL : tImage);
	}

	private static JSONObject comment(Store store, JSONObject comment) throws JSONException {
		JSONObject from = store.find("users", "id", comment.optString("cUserId"));
		String to = comment.optString("rUserId");
		return new JSONObject().put("tId", comment.optString("tId")).put("userImage", avatar(store, from))
				.put("cUserId", comment.optString("cUserId")).put("cUserName", name(from)).put("rUserId", to)
				.put("rUserName", to.isEmpty() ? "" : name(store.find("users", "id", to)))
				.put("cTime", comment.optString("cTime")).put("cContent", comment.optString("cContent"));
	}

	private static String name(JSONObject user) {
		if (user == null) {
			return "";
		}
		return user.optString("nickName").isEmpty() ? user.optString("userAccount") : user.optString("nickName");
	}

	/** the file name of the user's picture under userPictureUpload/ ("" = none); users keep its picture id */
	private static String avatar(Store store, JSONObject user) {
		JSONObject picture = user == null || user.optString("userImage").isEmpty() ? null
				: store.find("pictures", "id", user.optString("userImage"));
		return picture == null ? "" : picture.optString("pic");
	}
}
