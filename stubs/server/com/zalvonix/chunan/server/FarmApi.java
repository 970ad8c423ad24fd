/*
 * Part of the server stand-in: the endpoints of the farm.
 * Tables: "farmSettings" (farmerPrice: price of one farm-hand for one quarter), "lands" (id = landId; landName,
 * count, alreadyRent, price, state "1" rentable / "2" reservable, unit, landLocation, ...), "seeds" (id = seedId),
 * "fertilizers" (id = fertilizerId), "rents" (a user's rental: fkUserId, landId, rentState, rentDate, rentNum,
 * beginTime, endTime, plantState, saleOrSend "0" none / "1" sold / "2" given, farmerNum, quarter), "rentPictures"
 * (growth photos, picPath under rentPicture/), "messages" (notices; msgType "4" asks about renewal, "3" tells that
 * the harvest can be given or sold). Farm orders are rows of "orders" (id = orderId, userID, orderType "farm",
 * orderPrice, orderState "1" unpaid / "2" paid / "3" void) with farmOrderType "1" land, "2" seed, "3" fertiliser,
 * "4" both, "5" farm-hands, rentId, and the seed/fertilizer items bought.
 */
package com.zalvonix.chunan.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class FarmApi extends Api {
	static void register(Server server) {
		Store store = server.store;
		server.on("/sioChuNanWeb/regFarmer.do", r -> {
			JSONObject user = store.find("users", "id", r.p("userId"));
			if (user == null || !"3".equals(user.optString("rzState"))) {
				return fail("请先通过实名认证");
			}
			String state = user.optString("farmerRegState");
			if ("2".equals(state) || "3".equals(state)) {
				return fail("已经申请过了");
			}
			user.put("farmerRegState", "2");
			return ok();
		});
		server.on("/farmWeb/selectRentInfo.do", r -> {
			JSONArray lands = new JSONArray();
			for (JSONObject land : store.table("lands")) {
				lands.put(land(land).put("count", land.optString("count")).put("alreadyRent", land.optString("alreadyRent"))
						.put("state", land.optString("state")).put("description", land.optString("description"))
						.put("icon", land.optString("icon")));
			}
			return ok().put("farmerPrice", String.valueOf(farmerPrice(store))).put("land", lands)
					.put("seed", byType(store.table("seeds"), "seetTypeId", "seedId"))
					.put("fertilizer", byType(store.table("fertilizers"), "fertTypeId", "fertilizerId"));
		});
		server.on("/farmWeb/addRentOrder.do", r -> {
			JSONObject land = store.find("lands", "id", r.p("landId"));
			JSONObject user = store.find("users", "id", r.p("fkUserId"));
			int years = r.body.optInt("rentDate"), num = r.body.optInt("rentNum");
			boolean reserve = r.body.optInt("rentState") == 1;
			if (user == null || land == null || !land.optString("state").equals(reserve ? "2" : "1")) {
				return fail("该土地不能租用");
			}
			if (years < 1 || num < 1 || num > land.optInt("count") - land.optInt("alreadyRent")) {
				return fail("剩余土地不足");
			}
			LocalDate begin;
			try {
				begin = reserve ? LocalDate.parse(r.p("beginTime")) : LocalDate.now();
			} catch (Exception e) {
				return fail("请选择预约的开始时间");
			}
			JSONObject rent = new JSONObject().put("fkUserId", user.getString("id")).put("landId", land.getString("id"))
					.put("rentState", reserve ? "1" : "0").put("rentDate", years).put("rentNum", num)
					.put("beginTime", begin.toString()).put("endTime", begin.plusYears(years).toString())
					.put("plantState", "0").put("saleOrSend", "0").put("rentEwm", "");
			JSONObject order = order(store, r, "1", land.getDouble("price") * years * num);
			if (order == null) {
				return fail("订单金额有误");
			}
			store.add("rents", rent);
			land.put("alreadyRent", land.optInt("alreadyRent") + num);
			return placed(store, order.put("rentId", rent.getString("id")));
		});
		server.on("/farmWeb/addSFOrder.do", r -> {
			JSONObject rent = store.find("rents", "id", r.p("rentId"));
			if (rent == null || !rent.optString("fkUserId").equals(r.p("fkUserId"))) {
				return fail("租地不存在");
			}
			boolean seeds = r.body.optJSONArray("seed") != null, ferts = r.body.optJSONArray("fertilizer") != null;
			String type = r.body.has("farmerNum") ? "5" : seeds && ferts ? "4" : seeds ? "2" : ferts ? "3" : "";
			JSONObject order = type.isEmpty() ? null : order(store, r, type, 0);
			return order == null ? fail("订单有误") : placed(store, order.put("rentId", rent.getString("id")));
		});
		server.on("/sioChuNanWeb/checkAllRent.do", r -> {
			if (store.find("users", "id", r.p("userId")) == null) {
				return fail("用户不存在");
			}
			JSONArray rents = new JSONArray();
			for (JSONObject rent : store.all("rents", "fkUserId", r.p("userId"))) {
				JSONObject land = store.find("lands", "id", rent.optString("landId"));
				JSONObject landOrder = null;
				Map<String, JSONObject> seeds = new LinkedHashMap<>(), ferts = new LinkedHashMap<>();
				for (JSONObject order : store.all("orders", "rentId", rent.getString("id"))) {
					if ("1".equals(order.optString("farmOrderType"))) {
						landOrder = order;
					}
					if (!"3".equals(order.optString("orderState"))) {
						ids(order.optJSONArray("seed"), "seedId", seeds);
						ids(order.optJSONArray("fertilizer"), "fertId", ferts);
					}
				}
				if (land == null || landOrder == null) {
					continue;
				}
				JSONObject item = land(land);
				for (String key : new String[] {"id", "fkUserId", "rentState", "landId", "beginTime", "endTime",
						"rentDate", "rentNum", "plantState", "rentEwm", "saleOrSend"}) {
					item.put(key, rent.optString(key));
				}
				rents.put(item.put("buySeed", seeds.isEmpty() ? "0" : "1").put("buyFertilizer", ferts.isEmpty() ? "0" : "1")
						.put("price", landOrder.optString("orderPrice")).put("landPrice", land.optString("price"))
						.put("isLandPay", String.valueOf(paid(landOrder))).put("rentOrder", order(store, landOrder))
						.put("icon", land.optString("icon")).put("seedId", array(new ArrayList<>(seeds.values())))
						.put("fertId", array(new ArrayList<>(ferts.values()))));
			}
			return ok().put("rent", rents);
		});
		Server.Handler cancel = r -> {
			JSONObject order = store.find("orders", "id", r.p("orderId"));
			JSONObject rent = order == null ? null : store.find("rents", "id", order.optString("rentId"));
			if (rent == null || !rent.optString("landId").equals(r.p("landId")) || !"1".equals(order.optString("orderState"))) {
				return fail("订单不能取消");
			}
			order.put("orderState", "3");
			if ("1".equals(order.optString("farmOrderType"))) {
				JSONObject land = store.find("lands", "id", rent.optString("landId"));
				land.put("alreadyRent", land.optInt("alreadyRent") - rent.optInt("rentNum"));
			}
			return ok();
		};
		server.on("/appWeb/cancelOrder.do", cancel);
		server.on("/sioChuNanWeb/cancelOrder.do", cancel);
		server.on("/sioChuNanWeb/checkRentById.do", r -> {
			JSONObject rent = store.find("rents", "id", r.p("rentId"));
			JSONObject land = rent == null ? null : store.find("lands", "id", rent.optString("landId"));
			if (land == null) {
				return fail("租地不存在");
			}
			JSONObject info = land(land);
			for (String key : new String[] {"price", "count", "alreadyRent", "state", "description"}) {
				info.put(key, land.optString(key));
			}
			JSONArray orders = new JSONArray();
			for (JSONObject order : store.all("orders", "rentId", rent.getString("id"))) {
				orders.put(order(store, order));
			}
			return ok().put("landInfo", info).put("order", orders);
		});
		server.on("/sioChuNanWeb/checkRentPicture.do", r -> {
			List<JSONObject> pictures = store.all("rentPictures", "fkRentId", r.p("rentId"));
			pictures.sort((a, b) -> Long.compare(a.optLong("uploadTime"), b.optLong("uploadTime")));
			JSONArray list = new JSONArray();
			for (JSONObject picture : pictures) {
				list.put(new JSONObject(picture.toString()).put("picId", picture.getString("id")));
			}
			return ok().put("rentPicture", list);
		});
		server.on("/sioChuNanWeb/checkMessage.do", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject msg : store.all("messages", "userId", r.p("userId"))) {
				JSONObject item = new JSONObject().put("msgId", msg.getString("id"));
				for (String key : new String[] {"msgContent", "msgTitle", "userId", "msgState", "addTime", "checkTime",
						"rentId", "isSystemMsg", "msgType"}) {
					item.put(key, msg.optString(key));
				}
				list.put(item);
			}
			return ok().put("message", list);
		});
		server.on("/sioChuNanWeb/readMessage.do", r -> {
			JSONObject msg = message(store, r);
			if (msg == null || !r.p("msg").matches("[012]")) {
				return fail("消息不存在");
			}
			// msg: 0 read, 1 renew the rental, 2 do not renew
			msg.put("msgState", "2").put("checkTime", now()).put("reply", r.p("msg"));
			return ok();
		});
		server.on("/sioChuNanWeb/checkSaleMessage.do", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject msg : store.all("messages", "userId", r.p("userId"))) {
				JSONObject rent = store.find("rents", "id", msg.optString("rentId"));
				JSONObject land = rent == null ? null : store.find("lands", "id", rent.optString("landId"));
				if ("3".equals(msg.optString("msgType")) && land != null && "0".equals(rent.optString("saleOrSend"))) {
					// the seeds bought for that rental
					Map<String, JSONObject> seeds = new LinkedHashMap<>();
					for (JSONObject order : store.all("orders", "rentId", rent.getString("id"))) {
						if (!"3".equals(order.optString("orderState"))) {
							ids(order.optJSONArray("seed"), "seedId", seeds);
						}
					}
					List<String> seedNames = new ArrayList<>();
					for (String seedId : seeds.keySet()) {
						seedNames.add(store.find("seeds", "id", seedId).optString("seedName"));
					}
					list.put(land(land).put("msgId", msg.getString("id")).put("rentId", rent.getString("id"))
							.put("description", land.optString("description")).put("seedName", String.join("、", seedNames)));
				}
			}
			return ok().put("saleList", list);
		});
		server.on("/farmWeb/regSaleOrSend.do", r -> {
			JSONObject msg = message(store, r);
			JSONObject rent = store.find("rents", "id", r.p("rentId"));
			if (msg == null || rent == null || !rent.getString("id").equals(msg.optString("rentId"))
					|| !r.p("type").matches("[12]")) {
				return fail("菜品不存在");
			}
			if (!"0".equals(rent.optString("saleOrSend"))) {
				return fail("该菜品已经处理过了");
			}
			rent.put("saleOrSend", r.p("type"));
			msg.put("msgState", "2").put("checkTime", now());
			return ok();
		});
	}

	private static double farmerPrice(Store store) {
		List<JSONObject> settings = store.table("farmSettings");
		return settings.isEmpty() ? 0 : settings.get(0).optDouble("farmerPrice");
	}

	/** the land keys every farm reply shares */
	private static JSONObject land(JSONObject land) throws JSONException {
		JSONObject item = new JSONObject().put("landId", land.getString("id"));
		for (String key : new String[] {"landName", "landLocation", "landLatitude", "landLongitude", "unit", "city",
				"county", "advice"}) {
			item.put(key, land.optString(key));
		}
		return item.put("price", land.optString("price"));
	}

	/** seeds or fertilizers as one array per type */
	private static JSONArray byType(List<JSONObject> rows, String typeKey, String idKey) throws JSONException {
		Map<String, JSONArray> types = new LinkedHashMap<>();
		for (JSONObject row : rows) {
			types.computeIfAbsent(row.optString(typeKey), k -> new JSONArray())
					.put(new JSONObject(row.toString()).put(idKey, row.getString("id")));
		}
		JSONArray array = new JSONArray();
		for (JSONArray type : types.values()) {
			array.put(type);
		}
		return array;
	}

	/**
	 * A new unpaid order from the request's farm-hands, seeds and fertilizers, priced from the server's own prices
	 * (plus the land's part); null when an item is unknown or the price the app sent differs.
	 */
	private static JSONObject order(Store store, Request r, String type, double landPart) throws JSONException {
		int farmers = r.body.optInt("farmerNum"), quarter = r.body.optInt("quarter");
		if (farmers < 0 || farmers > 10 || farmers > 0 && (quarter < 1 || quarter > 4)) {
			return null;
		}
		double price = landPart + farmers * farmerPrice(store) * quarter;
		JSONArray seeds = items(store, r.body.optJSONArray("seed"), "seeds", "seedId");
		JSONArray ferts = items(store, r.body.optJSONArray("fertilizer"), "fertilizers", "fertId");
		if (seeds == null || ferts == null) {
			return null;
		}
		for (JSONArray list : new JSONArray[] {seeds, ferts}) {
			for (int i = 0; i < list.length(); i++) {
				price += list.getJSONObject(i).getInt("count") * list.getJSONObject(i).getDouble("price");
			}
		}
		if (Math.abs(price - r.body.optDouble("orderPrice")) > 0.005) {
			return null;
		}
		return new JSONObject().put("userID", r.p("fkUserId")).put("orderType", "farm").put("farmOrderType", type)
				.put("orderPrice", price).put("orderState", "1").put("orderTime", now()).put("payTime", "")
				.put("payType", "").put("rentPrice", landPart).put("farmerNum", farmers).put("quarter", quarter)
				.put("farmerPrice", farmerPrice(store)).put("seed", seeds).put("fertilizer", ferts);
	}

	/** the bought items with the server's price; null when one is unknown or its count is not positive */
	private static JSONArray items(Store store, JSONArray sent, String table, String idKey) throws JSONException {
		JSONArray items = new JSONArray();
		for (int i = 0; sent != null && i < sent.length(); i++) {
			JSONObject item = sent.getJSONObject(i);
			JSONObject row = store.find(table, "id", item.optString(idKey));
			if (row == null || item.optInt("count") < 1) {
				return null;
			}
			items.put(new JSONObject().put(idKey, row.getString("id")).put("count", item.getInt("count"))
					.put("price", row.getDouble("price")));
		}
		return items;
	}

	private static JSONObject placed(Store store, JSONObject order) throws JSONException {
		store.add("orders", order);
		order.put("orderId", order.getString("id")).put("orderTradeNo", "NC" + order.getString("id"));
		return ok().put("orderPrice", order.optString("orderPrice")).put("orderId", order.getString("id"));
	}

	private static boolean paid(JSONObject order) {
		return "2".equals(order.optString("orderState"));
	}

	/** a farm order as the app reads it */
	private static JSONObject order(Store store, JSONObject order) throws JSONException {
		JSONObject item = new JSONObject().put("orderId", order.getString("id")).put("fkUserId", order.optString("userID"))
				.put("orderType", order.optString("farmOrderType")).put("payState", paid(order) ? "2" : "1");
		for (String key : new String[] {"orderTradeNo", "orderTime", "orderPrice", "orderState", "payTime", "payType",
				"rentPrice", "farmerNum", "quarter", "farmerPrice"}) {
			item.put(key, order.optString(key));
		}
		item.put("seed", named(store, order.optJSONArray("seed"), "seeds", "seedId", "seedName", "seedName"));
		return item.put("fertilizer", named(store, order.optJSONArray("fertilizer"), "fertilizers", "fertId", "fertName",
				"fertilizerName"));
	}

	/** bought items with their name and unit */
	private static JSONArray named(Store store, JSONArray items, String table, String idKey, String nameKey,
			String rowName) throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			JSONObject row = store.find(table, "id", item.optString(idKey));
			list.put(new JSONObject(item.toString()).put(nameKey, row.optString(rowName))
					.put("unit", row.optString("unit")));
		}
		return list;
	}

	private static void ids(JSONArray items, String idKey, Map<String, JSONObject> ids) throws JSONException {
		for (int i = 0; items != null && i < items.length(); i++) {
			String id = items.getJSONObject(i).optString(idKey);
			ids.put(id, new JSONObject().put("id", id));
		}
	}

	/** the user's message named by msgId */
	private static JSONObject message(Store store, Request r) {
		JSONObject msg = store.find("messages", "id", r.p("msgId"));
		return msg != null && msg.optString("userId").equals(r.p("userId")) ? msg : null;
	}
}
