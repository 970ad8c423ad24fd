/*
 * Part of the server stand-in: the endpoints of balance, top-up, points, exchange, 兑兑换, red packets, wallet and withdrawals.
 * Payment: checkPayType.do and submitPay.do are in OrderApi. Kept in "users" (balance number, shake int,
 * duiduiAccount/duiduiAccountID of the bound 兑兑换 account), "orders" (a top-up or points order: orderType "topup" or
 * "shake", orderPrice, orderState "1" unpaid, shakeCount), "balanceRecords" (userID, bType 1 income / 2 expense,
 * use 0 top-up, 1 product, 2 points, 3 farm, money, recordTime), "duibiRecords" (userID, originDate ms, ShakeCount,
 * duibi), "hongbao" (red packets: rId, type 1 new user, state 1 waiting / 2 received, shakeCount, sendUserId,
 * receiveUserId) and, for the 兑兑换 service (port 16666, routed here by path), "ddhuanUsers" (userId, userName,
 * password, duibi).
 */
package com.zalvonix.chunan.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class WalletApi extends Api {
	/** 爽点 bought with 1 元 (BuyShake.do) */
	static final int SHAKE_PER_YUAN = 1;
	/** 兑币 given for 5 爽点 (ReChangeActivity: duibiCount = shakeCount·0.8) */
	static final int DUIBI_PER_5_SHAKE = 4;

	static void register(Server server) {
		Store store = server.store;
		server.on("/sioChuNanWeb/consumerBalance.do", r -> {
			JSONObject user = user(store, r.p("userId"));
			return user == null ? fail("用户不存在") : ok().put("balance", user.optDouble("balance", 0));
		});
		server.on("/sioChuNanWeb/TopUp.do", r -> {
			double money = num(r.p("money"));
			if (user(store, r.p("userId")) == null || money <= 0) {
				return fail("充值金额有误");
			}
			return ok().put("orderId", order(store, r.p("userId"), "topup", money).getString("id"));
		});
		server.on("/appWeb/BuyShake.do", r -> {
			double price = num(r.p("orderTotalPrice"));
			// whole 元 only: each buys SHAKE_PER_YUAN 爽点
			if (user(store, r.p("userID")) == null || price < 1 || price != Math.floor(price)) {
				return fail("购买金额须为整数元");
			}
			JSONObject order = order(store, r.p("userID"), "shake", price).put("shakeCount", (int) price * SHAKE_PER_YUAN);
			return ok().put("orderId", order.getString("id"));
		});
		server.on("/sioChuNanWeb/checkBalanceRecord.do", r -> user(store, r.p("userID")) == null ? fail("用户不存在")
				: ok().put("record", page(newestFirst(store.all("balanceRecords", "userID", r.p("userID"))), r.p("pageNO"), 10)));
		server.on("/sioChuNanWeb/consumerShake.do", r -> {
			JSONObject user = user(store, r.p("userId"));
			return user == null ? fail("用户不存在") : ok().put("shakeCount", user.optInt("shake"));
		});
		server.on("/sioChuNanWeb/checkddhuanAccount.do", r -> {
			JSONObject user = user(store, r.p("userId"));
			if (user == null) {
				return fail("用户不存在");
			}
			boolean bound = !user.optString("duiduiAccountID").isEmpty();
			return ok().put("binding", bound).put("duiduiAccount", bound ? user.optString("duiduiAccount") : "");
		});
		server.on("/ddhuan/userLogin.do", r -> {
			JSONObject account = r.p("userName").isEmpty() ? null : store.find("ddhuanUsers", "userName", r.p("userName"));
			if (account == null || !account.optString("password").equals(r.p("password"))) {
				return fail("用户名或密码错误");
			}
			return ok().put("userInfo", new JSONObject().put("userId", account.getString("userId"))
					.put("userName", account.getString("userName")));
		});
		server.on("/sioChuNanWeb/getDuiDuiAccount.do", r -> {
			JSONObject user = user(store, r.p("userID"));
			JSONObject account = ddhuan(store, r.p("duiduiAccountID"));
			if (user == null || account == null || !account.optString("userName").equals(r.p("duiduiAccount"))) {
				return fail("绑定失败");
			}
			user.put("duiduiAccount", r.p("duiduiAccount")).put("duiduiAccountID", r.p("duiduiAccountID"));
			return ok().put("duiduiAccountID", r.p("duiduiAccountID"));
		});
		server.on("/sioChuNanWeb/cancelddhAccount.do", r -> {
			JSONObject user = user(store, r.p("userId"));
			if (user == null) {
				return fail("用户不存在");
			}
			user.put("duiduiAccount", "").put("duiduiAccountID", "");
			return ok();
		});
		server.on("/sioChuNanWeb/exchangeDuiBi.do", r -> {
			JSONObject user = user(store, r.p("userId"));
			int shake = (int) num(r.p("shakeCount"));
			synchronized (store) {
				if (user == null || user.optString("duiduiAccountID").isEmpty() || shake < 5 || shake % 5 != 0
						|| shake / 5 * DUIBI_PER_5_SHAKE != (int) num(r.p("duibiCount")) || shake > user.optInt("shake")) {
					return fail("兑换失败");
				}
				user.put("shake", user.optInt("shake") - shake);
			}
			store.add("duibiRecords", new JSONObject().put("userID", user.getString("id"))
					.put("originDate", String.valueOf(System.currentTimeMillis())).put("ShakeCount", String.valueOf(shake))
					.put("duibi", String.valueOf(shake / 5 * DUIBI_PER_5_SHAKE)));
			return ok();
		});
		server.on("/ddhuan/saveDuiBiByUserID.do", r -> {
			JSONObject account = ddhuan(store, r.p("userID"));
			int duibi = (int) num(r.p("duibiCount"));
			if (account == null || duibi <= 0) {
				return fail("兑币保存失败");
			}
			synchronized (store) {
				account.put("duibi", account.optInt("duibi") + duibi);
			}
			return ok();
		});
		server.on("/sioChuNanWeb/checkDuiBiRecord.do", r -> user(store, r.p("userID")) == null ? fail("用户不存在")
				: ok().put("details", page(newestFirst(store.all("duibiRecords", "userID", r.p("userID"))), r.p("pageNO"), 10)));
		server.on("/sioChuNanWeb/checkAllRecordByUser.do", r -> {
			JSONObject user = r.p("userAccount").isEmpty() ? null : store.find("users", "userAccount", r.p("userAccount"));
			return user == null ? fail("用户不存在")
					: ok().put("records", page(store.all("hongbao", "receiveUserId", user.getString("id")), r.p("pageNo"), 10));
		});
		server.on("/sioChuNanWeb/receiveHongBao.do", r -> {
			JSONObject hongbao = r.p("rId").isEmpty() ? null : store.find("hongbao", "rId", r.p("rId"));
			if (hongbao == null) {
				return fail("红包不存在").put("resultCode", "4001");
			}
			JSONObject user = user(store, hongbao.optString("receiveUserId"));
			synchronized (store) {
				if (!"1".equals(hongbao.optString("state"))) {
					return fail("红包已领取").put("resultCode", "4003");
				}
				if (user == null) {
					return fail("领取失败").put("resultCode", "4002");
				}
				hongbao.put("state", "2");
				user.put("shake", user.optInt("shake") + hongbao.optInt("shakeCount"));
			}
			return ok();
		});
	}

	private static JSONObject user(Store store, String id) {
		return id.isEmpty() ? null : store.find("users", "id", id);
	}

	private static JSONObject ddhuan(Store store, String userId) {
		return userId.isEmpty() ? null : store.find("ddhuanUsers", "userId", userId);
	}

	/** a number as typed; 0 when it is not one */
	/** a new unpaid top-up or points order, paid later through submitPay.do */
	private static JSONObject order(Store store, String userID, String type, double price) throws JSONException {
		return store.add("orders", new JSONObject().put("userID", userID).put("orderType", type).put("orderPrice", price)
				.put("orderState", "1"));
	}

	private static List<JSONObject> newestFirst(List<JSONObject> rows) {
		List<JSONObject> list = new ArrayList<>(rows);
		Collections.reverse(list);
		return list;
	}

	/** page pageNO (from 1; 0 is the first page too) of 10 rows */
}
