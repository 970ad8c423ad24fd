/*
 * Part of the server stand-in: the endpoints of home, products, shops, search, favourites, nearby shops.
 * Tables: "productTypes" (typeID, typeName, parentTypeID), "shops" (id = shopID; shopName, shopLocation, shopLatitude,
 * shopLongitude, shopContact, deliverFee ...), "products" (id = proID; shopID, typeID, proName, proHighPrice,
 * proLowPrice, proPercentage, salesCount, proImage = a file under pictureUpload/ ...), "ads" (the ADItem keys),
 * "links" (id "oneyuan"/"xingyun": name, value), "collections" (id = cID; userID, psID, type "1" product / "2" shop),
 * "evaluations" (userID, proID, evaluateContext, date), "users" (shake = the user's shake count), "orders".
 */
package com.zalvonix.chunan.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;

class ShopApi extends Api {
	private static final String S = "/sioChuNanWeb/";

	static void register(Server server) {
		Store store = server.store;

		// 首页：轮播广告、一元购与幸运链接、附近 3 km 内的商品
		server.on("/shopWeb/SearchAD.do", r -> {
			String lat = r.p("laittude"), lon = r.p("longitude");
			List<JSONObject> ads = new ArrayList<>();
			for (JSONObject ad : rows(store, "ads")) {
				JSONObject shop = store.find("shops", "id", ad.optString("shopID"));
				if (shop == null || !(distance(lat, lon, shop) > 3)) {
					ads.add(ad);
				}
			}
			List<JSONObject> pros = near(store, lat, lon, 3, null);
			pros.sort(Comparator.comparingDouble(p -> num(p.optString("km"))));
			return ok().put("oneyuan", link(store, "oneyuan")).put("xingyun", link(store, "xingyun"))
					.put("ad", array(ads)).put("pro", array(pros.subList(0, Math.min(10, pros.size()))));
		});
		server.on(S + "viewAllProType.do", r -> ok().put("proTypeList", array(rows(store, "productTypes"))));

		// 附近商品：距离、类目（含子类目）、排序 0 距离 1 活动比例 2 价格最高 3 价格最低 4 评论数，每页 10 条
		server.on(S + "SearchPros.do", r -> {
			List<JSONObject> pros = near(store, r.p("laittude"), r.p("longitude"),
					r.p("km").isEmpty() ? 3 : num(r.p("km")), types(store, r.p("typeID")));
			String[] keys = { "km", "proPercentage", "proHighPrice", "proHighPrice", "evluationCount" };
			int sort = (int) num(r.p("searchType"));
			String key = keys[sort >= 0 && sort < keys.length ? sort : 0];
			Comparator<JSONObject> order = Comparator.comparingDouble(p -> num(p.optString(key)));
			pros.sort(sort == 1 || sort == 2 || sort == 4 ? order.reversed() : order);
			return ok().put("products", page(pros, r.p("pageNO"), 10));
		});

		// 活动商品：1 爽爆食材（销量）2 每日十件（每天一组随机）3 特惠专区（折扣）4 活动专区（活动比例）
		server.on(S + "ViewProBysalesCount.do", r -> products(store, p -> true,
				Comparator.comparingDouble(p -> -num(p.optString("salesCount")))));
		server.on(S + "ViewProByRandom.do", r -> {
			List<JSONObject> pros = rows(store, "products");
			Collections.shuffle(pros, new Random(LocalDate.now().toEpochDay()));
			return ok().put("products", items(store, pros.subList(0, Math.min(10, pros.size()))));
		});
		server.on(S + "ViewProByTH.do", r -> products(store,
				p -> num(p.optString("proLowPrice")) < num(p.optString("proHighPrice")),
				Comparator.comparingDouble(p -> num(p.optString("proLowPrice")) / num(p.optString("proHighPrice")))));
		server.on(S + "ViewProByPercentage.do", r -> products(store, p -> num(p.optString("proPercentage")) > 0,
				Comparator.comparingDouble(p -> -num(p.optString("proPercentage")))));

		// 商品详情（也供编辑页预填）
		server.on(S + "ViewProduce.do", r -> {
			JSONObject pro = store.find("products", "id", r.p("produceID"));
			JSONObject shop = pro == null ? null : store.find("shops", "id", pro.optString("shopID"));
			if (shop == null) {
				return fail("商品不存在");
			}
			JSONObject user = store.find("users", "id", r.p("userID"));
			JSONObject produce = item(store, pro);
			produce.put("proLowPrice", pro.optString("proLowPrice"))
					.put("proPropaganda", pro.optString("proPropaganda")).put("proTiCheng", pro.optString("proTiCheng"))
					.put("isDuiBi", pro.optString("isDuiBi", "0")).put("proImageList", produce.get("picList"))
					.put("typeID", pro.optString("typeID")).put("participateDate", pro.optString("participateDate"))
					.put("shopLocation", shop.optString("shopLocation"))
					.put("shopLatitude", shop.optString("shopLatitude")).put("shopLongitude", shop.optString("shopLongitude"));
			return ok().put("produce", produce)
					.put("isCollections", collection(store, r.p("userID"), pro.optString("id"), "1") != null)
					.put("shakeNum", user == null ? 0 : user.optInt("shake"));
		});
		// 提交订单前：扣除已用的摇价次数，该商品有未支付订单时不允许下单
		// 商品溯源：商品、商家、商家地址与上架日期
		server.on(S + "suyuan.jsp", r -> {
			JSONObject pro = store.find("products", "id", r.p("proID"));
			JSONObject shop = pro == null ? null : store.find("shops", "id", pro.optString("shopID"));
			return shop == null ? null : html("商品溯源", "<p>商品：" + pro.optString("proName") + "</p><p>商家："
					+ shop.optString("shopName") + "</p><p>地址：" + shop.optString("shopLocation") + "</p><p>上架日期："
					+ pro.optString("participateDate") + "</p>");
		});
		server.on(S + "CheckProOrder.do", r -> {
			JSONObject pro = store.find("products", "id", r.p("proId"));
			JSONObject user = store.find("users", "id", r.p("userId"));
			if (pro == null || user == null) {
				return fail("商品或用户不存在");
			}
			useShakes(store, user, r.p("useCount"));
			boolean allow = true;
			for (JSONObject order : store.all("orders", "userID", r.p("userId"))) {
				if (order.optString("proID").equals(r.p("proId")) && order.optString("orderState").equals("1")) {
					allow = false;
				}
			}
			JSONObject shop = store.find("shops", "id", pro.optString("shopID"));
			return ok().put("allow", allow).put("deliverFee", shop == null ? "0" : shop.optString("deliverFee", "0"));
		});
		// 摇价后放弃下单：扣除已用的摇价次数
		server.on(S + "shakePrice.do", r -> {
			JSONObject user = store.find("users", "id", r.p("userId"));
			if (user == null) {
				return fail("用户不存在");
			}
			useShakes(store, user, r.p("useCount"));
			return ok();
		});

		// 收藏：type 1 商品，2 店铺
		server.on(S + "AddCollectionPS.do", r -> {
			String userID = r.p("userID"), psID = r.p("psID"), type = r.p("type");
			if (store.find("users", "id", userID) == null
					|| store.find("2".equals(type) ? "shops" : "products", "id", psID) == null) {
				return fail("收藏失败");
			}
			if (collection(store, userID, psID, type) == null) {
				store.add("collections", new JSONObject().put("userID", userID).put("psID", psID).put("type", type));
			}
			return ok();
		});
		server.on(S + "CheckCollections.do", r -> {
			boolean pro = !"2".equals(r.p("type"));
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject c : store.all("collections", "userID", r.p("userId"))) {
				JSONObject row = store.find(pro ? "products" : "shops", "id", c.optString("psID"));
				if (row == null || !c.optString("type").equals(pro ? "1" : "2")) {
					continue;
				}
				found.add((pro ? item(store, row) : new JSONObject().put("proName", row.optString("shopName"))
						.put("shopID", row.optString("id")).put("proLocation", row.optString("shopLocation")))
						.put("cID", c.optString("id")));
			}
			return ok().put(pro ? "collectionsPro" : "collectionsShop",
					page(found, r.p("currentPage"), (int) num(r.p("pageSize"))));
		});
		server.on(S + "DeleteCollectionPS.do", r -> {
			JSONObject c = store.find("collections", "id", r.p("cID"));
			return c != null && store.remove("collections", c) ? ok() : fail("收藏不存在");
		});

		// 商品评价，新的在前
		server.on(S + "CheckProEvaluation.do", r -> {
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject e : store.all("evaluations", "proID", r.p("proID"))) {
				JSONObject user = store.find("users", "id", e.optString("userID"));
				found.add(0, new JSONObject().put("content", e.optString("evaluateContext")).put("date", e.optString("date"))
						.put("userAccount", user == null ? "" : user.optString("userAccount")));
			}
			return ok().put("evaluation", page(found, r.p("currentPage"), (int) num(r.p("pageSize"))));
		});

		// 店铺的商品与店铺信息，每页 10 条
		server.on(S + "ViewShopPro.do", r -> {
			JSONObject shop = store.find("shops", "id", r.p("shopID"));
			if (shop == null) {
				return fail("店铺不存在");
			}
			Set<String> types = types(store, r.p("typeID"));
			List<JSONObject> pros = new ArrayList<>();
			for (JSONObject pro : store.all("products", "shopID", shop.optString("id"))) {
				if (types == null || types.contains(pro.optString("typeID"))) {
					pros.add(item(store, pro));
				}
			}
			return ok().put("product", page(pros, r.p("pageNO"), 10)).put("ShopName", shop.optString("shopName"))
					.put("ShopLocation", shop.optString("shopLocation")).put("ShopLatitude", shop.optString("shopLatitude"))
					.put("ShopLongitude", shop.optString("shopLongitude")).put("ShopContact", shop.optString("shopContact"))
					.put("isCollections", collection(store, r.p("userID"), shop.optString("id"), "2") != null);
		});
		server.on(S + "DeleteProduce.do", r -> {
			JSONObject pro = store.find("products", "id", r.p("proID"));
			return pro != null && store.remove("products", pro) ? ok() : fail("商品不存在");
		});

		// 搜索：type 1 商品（名称、简介），2 店铺（名称、地址）
		server.on(S + "searchPS.do", r -> {
			boolean pro = !"2".equals(r.p("type"));
			String keyword = r.p("keyword");
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject row : rows(store, pro ? "products" : "shops")) {
				if (pro && (row.optString("proName").contains(keyword) || row.optString("proContent").contains(keyword))) {
					found.add(item(store, row));
				} else if (!pro && (row.optString("shopName").contains(keyword) || row.optString("shopLocation").contains(keyword))) {
					found.add(new JSONObject().put("shopName", row.optString("shopName")).put("shopID", row.optString("id"))
							.put("shopLocation", row.optString("shopLocation")));
				}
			}
			return ok().put(pro ? "proItems" : "shopItems", page(found, r.p("currentPage"), (int) num(r.p("pageSize"))));
		});

		// 附近商家（地图与列表），由近到远
		server.on(S + "SearchNearShops.do", r -> {
			String lat = r.p("laittude"), lon = r.p("longitude");
			double km = r.p("km").isEmpty() ? 3 : num(r.p("km"));
			List<JSONObject> shops = new ArrayList<>();
			for (JSONObject shop : rows(store, "shops")) {
				double d = distance(lat, lon, shop);
				if (!(d > km)) {
					shops.add(new JSONObject().put("shopID", shop.optString("id")).put("shopName", shop.optString("shopName"))
							.put("shopLocation", shop.optString("shopLocation"))
							.put("shopLatitude", shop.optString("shopLatitude"))
							.put("shopLongitude", shop.optString("shopLongitude")).put("km", km(d)));
				}
			}
			shops.sort(Comparator.comparingDouble(s -> num(s.optString("km"))));
			return ok().put("shops", array(shops));
		});
	}

	/** a copy of a table's rows, safe to walk while other requests change it */
	private static List<JSONObject> rows(Store store, String table) {
		synchronized (store) {
			return new ArrayList<>(store.table(table));
		}
	}

	/** km from the device to the shop (haversine); NaN when either place is unknown */
	private static double distance(String lat, String lon, JSONObject shop) {
		try {
			double lat1 = Math.toRadians(Double.parseDouble(lat)), lat2 = Math.toRadians(Double.parseDouble(shop.optString("shopLatitude")));
			double dLon = Math.toRadians(Double.parseDouble(shop.optString("shopLongitude")) - Double.parseDouble(lon));
			double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
			return 2 * 6371 * Math.asin(Math.sqrt(h));
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	private static String km(double d) {
		return Double.isNaN(d) ? "" : String.format(Locale.US, "%.2f", d);
	}

	/** the type and all its sub-types; null (any type) for "" or "0" */
	private static Set<String> types(Store store, String typeID) {
		if (typeID.isEmpty() || typeID.equals("0")) {
			return null;
		}
		Set<String> types = new HashSet<>();
		types.add(typeID);
		for (boolean grew = true; grew;) {
			grew = false;
			for (JSONObject type : rows(store, "productTypes")) {
				if (types.contains(type.optString("parentTypeID"))) {
					grew |= types.add(type.optString("typeID"));
				}
			}
		}
		return types;
	}

	/** products of the given types in shops within km of the device (all when its place is unknown), with "km" */
	private static List<JSONObject> near(Store store, String lat, String lon, double km, Set<String> types) throws JSONException {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject pro : rows(store, "products")) {
			JSONObject shop = store.find("shops", "id", pro.optString("shopID"));
			double d = shop == null ? Double.NaN : distance(lat, lon, shop);
			if (shop != null && !(d > km) && (types == null || types.contains(pro.optString("typeID")))) {
				found.add(item(store, pro).put("km", km(d)));
			}
		}
		return found;
	}

	/** a product as the lists and the detail read it */
	private static JSONObject item(Store store, JSONObject pro) throws JSONException {
		String image = pro.optString("proImage");
		JSONArray pics = new JSONArray();
		if (!image.isEmpty()) {
			pics.put(new JSONObject().put("picLowName", image).put("picHighName", image));
		}
		return new JSONObject().put("proID", pro.optString("id")).put("shopID", pro.optString("shopID"))
				.put("proName", pro.optString("proName")).put("proContent", pro.optString("proContent"))
				.put("proHighPrice", pro.optString("proHighPrice")).put("proPrice", pro.optString("proHighPrice"))
				.put("proPercentage", pro.optString("proPercentage", "0")).put("salesCount", pro.optString("salesCount", "0"))
				.put("evluationCount", String.valueOf(store.all("evaluations", "proID", pro.optString("id")).size()))
				.put("proImage", image).put("picList", pics);
	}

	private static JSONArray items(Store store, List<JSONObject> pros) throws JSONException {
		JSONArray array = new JSONArray();
		for (JSONObject pro : pros) {
			array.put(item(store, pro));
		}
		return array;
	}

	private static JSONObject products(Store store, Predicate<JSONObject> keep, Comparator<JSONObject> order) throws JSONException {
		List<JSONObject> pros = new ArrayList<>();
		for (JSONObject pro : rows(store, "products")) {
			if (keep.test(pro)) {
				pros.add(pro);
			}
		}
		pros.sort(order);
		return ok().put("products", items(store, pros));
	}

	/** page pageNO (from 1) of size rows (20 when not given) */
	private static JSONObject link(Store store, String id) throws JSONException {
		JSONObject row = store.find("links", "id", id);
		return new JSONObject().put("name", row == null ? "" : row.optString("name")).put("value", row == null ? "" : row.optString("value"));
	}

	private static JSONObject collection(Store store, String userID, String psID, String type) {
		for (JSONObject c : store.all("collections", "userID", userID)) {
			if (c.optString("psID").equals(psID) && c.optString("type").equals(type)) {
				return c;
			}
		}
		return null;
	}

	private static void useShakes(Store store, JSONObject user, String useCount) throws JSONException {
		synchronized (store) {
			user.put("shake", Math.max(0, user.optInt("shake") - (int) num(useCount)));
		}
	}
}
