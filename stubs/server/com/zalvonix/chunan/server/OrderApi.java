/*
 * Part of the server stand-in: the endpoints of orders, refunds, the merchant centre, payment
 * and the wallet of a shop's sales.
 * Tables: "orders" (id = orderID; userID, proID, shopID, orderName, proPrice, orderTotalPrice, orderState "1" unpaid,
 * "2" paid, "3" cancelled, "4" done; orderDeliverType "1" pickup / "2" delivery, address, addrName, addrPhone,
 * deliverTime, orderTime, payTime, pay (the method's label), orderEwm (the pickup QR picture), evaluationState 1 = may
 * be reviewed, orderRefund 0 none / 1 asked / 2 agreed / 3 handed to the platform / -2 cancelled or refused,
 * refundReason, refundDate; orderType "shop" (or absent), "farm", "topup", "shake"). TopUp.do and BuyShake.do keep
 * their orders there too (userID, orderTotalPrice, orderState "1", orderType "topup" / "shake"): submitPay pays every
 * kind; a paid top-up adds its money to users.balance, a paid 爽点 order adds one 爽点 (users.shake) per yuan.
 * Also "payTypes" (payId, name, payName, payAccount, payPartner, rsaPublic, privateKey, notifyUrl), "balanceRecords"
 * (userID, bType 1 income / 2 expense, use 0 top-up / 1 product / 2 爽点 / 3 farm, money, recordTime), "shopTypes",
 * "walletRules" (rate %, withdrawMinValue, limit = weekdays 0..6 closed to withdrawals), "banks" (bankName),
 * "withdrawals" (userId, tType 1 Alipay / 2 bank, account, name, bankName, oldmoney, money after the fee, rate,
 * status 0 pending / 1 passed / 2 failed, adminReply, submitTime).
 */
package com.zalvonix.chunan.server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * Registers handlers on the given server for ordering, refunds, shop sign-up and products, payment
 * and shop withdrawals; each handler reads request fields through r.p or r.body and keeps its rows
 * as JSONObjects in the server's shared Store, changing them in place. An order goes from unpaid
 * to paid through submitPay, and from paid to done through finish; cancelling only works while
 * unpaid, and deleting only after that. Only balance payments are completed here: submitPay checks
 * that the user owns the unpaid order and that the sent price is within 0.005 of the stored one,
 * debits the balance while holding the store's lock, logs an expense and then applies paid. A
 * shop's wallet is the sum of its done orders minus every withdrawal not marked failed, and
 * submitWithdraw validates a request against that same wallet result before storing it.
 */
class OrderApi extends Api {
	private static final String S = "/sioChuNanWeb/";
	private static final String BALANCE = "banlancePay";
	private static final String[] ORDER_KEYS = { "userID", "proID", "orderName", "proPrice", "orderTotalPrice",
			"orderDeliverType", "address", "addrName", "addrPhone", "deliverPrice", "deliverTime" };
	private static final String[] DETAIL_KEYS = { "proID", "orderName", "orderTime", "orderTotalPrice",
			"orderDeliverType", "payTime", "address", "addrName", "addrPhone", "deliverTime", "orderState", "orderEwm",
			"refundReason", "refundDate" };
	private static final String[] SHOP_KEYS = { "shopID", "userID", "shopLocation", "shopLatitude", "shopLongitude",
			"shopContact", "shopName", "shopTypeID", "shopState" };
	private static final String[] PRODUCT_KEYS = { "proName", "proHighPrice", "proLowPrice", "proTiCheng",
			"participateDate", "typeID", "isDuiBi", "proContent", "proPropaganda" };

	static void register(Server server) {
		Store store = server.store;

		// 下单、买家与商铺的订单
		server.on(S + "AddOrder.do", r -> {
			JSONObject pro = store.find("products", "id", r.p("proID"));
			if (pro == null || store.find("users", "id", r.p("userID")) == null
					|| "2".equals(r.p("orderDeliverType")) && r.p("address").isEmpty()) {
				return fail("下单失败");
			}
			JSONObject order = new JSONObject().put("orderType", "shop").put("shopID", pro.optString("shopID"))
					.put("orderState", "1").put("orderTime", now()).put("evaluationState", 0).put("orderRefund", 0);
			for (String key : ORDER_KEYS) {
				order.put(key, r.p(key));
			}
			store.add("orders", order);
			return ok().put("orderId", order.getString("id")).put("orderPrice", order.getString("orderTotalPrice"))
					.put("orderName", order.getString("orderName"));
		});
		server.on(S + "viewAllOrder.do", r -> orders(store, "userID", r.p("userID"), r.p("orderState"), r.p("pageNO")));
		server.on(S + "viewShopAllOrder.do", r -> orders(store, "shopID", r.p("shopID"), r.p("orderState"), r.p("pageNO")));
		server.on(S + "checkShopRefundOrder.do", r -> orders(store, "shopID", r.p("shopID"), null, r.p("pageNO")));
		server.on(S + "ViewOrder.do", r -> {
			JSONObject order = order(store, r.p("orderId"));
			if (order == null) {
				return fail("订单不存在");
			}
			JSONObject pro = store.find("products", "id", order.optString("proID"));
			JSONObject detail = new JSONObject().put("orderID", order.getString("id"))
					.put("orderRefund", order.optInt("orderRefund"));
			for (String key : DETAIL_KEYS) {
				detail.put(key, order.optString(key));
			}
			detail.put("evaluationState", order.optInt("evaluationState"));
			return ok().put("order", detail).put("pay", order.optString("pay"))
					.put("checkSYFlag", pro != null && pro.optBoolean("checkSY"));
		});
		server.on(S + "CancelOrder.do", r -> {
			JSONObject order = order(store, r.p("orderId"));
			if (order == null || !"1".equals(order.optString("orderState"))) {
				return fail("只能取消未付款的订单");
			}
			order.put("orderState", "3");
			return ok();
		});
		server.on(S + "DeleteOrder.do", r -> {
			JSONObject order = order(store, r.p("orderId"));
			return order != null && "3".equals(order.optString("orderState")) && store.remove("orders", order) ? ok()
					: fail("只能删除已取消的订单");
		});
		server.on(S + "UserEvaluate.do", r -> {
			JSONObject order = order(store, r.p("orderID"));
			if (order == null || !order.optString("userID").equals(r.p("userID")) || order.optInt("evaluationState") != 1
					|| r.p("evaluateContext").isEmpty()) {
				return fail("评价失败");
			}
			store.add("evaluations", new JSONObject().put("userID", r.p("userID")).put("orderID", order.getString("id"))
					.put("proID", order.optString("proID")).put("evaluateContext", r.p("evaluateContext")).put("date", now()));
			order.put("evaluationState", 0);
			return ok();
		});
		// 买家确认收货（配送订单），商家核销提货（自提订单）
		server.on(S + "userConformOrder.do", r -> finish(order(store, r.p("orderId")), null));
		server.on(S + "CommitOrder.do", r -> finish(order(store, r.p("orderId")), r.p("shopId")));

		// 退货：买家申请(1)、取消(-2)，商家同意(2)、拒绝(-2)，收到退货后交平台退款(3)
		server.on(S + "OrderRefund.do", r -> {
			JSONObject order = order(store, r.p("orderID"));
			String state = order == null ? "" : order.optString("orderState");
			if (!("2".equals(state) || "4".equals(state)) || order.optInt("orderRefund") > 0
					|| r.body.optInt("orderRefund") != 1 || r.p("refundReason").isEmpty()) {
				return fail("该订单不能申请退货");
			}
			order.put("orderRefund", 1).put("refundReason", r.p("refundReason")).put("refundDate", now());
			return ok();
		});
		server.on(S + "updateOrderRefund.do", r -> {
			JSONObject order = order(store, r.p("orderID"));
			int from = order == null ? 0 : order.optInt("orderRefund"), to = r.body.optInt("orderRefund");
			if (!((to == -2 || to == 2) && from == 1 || to == 3 && from == 2)) {
				return fail("退货状态不符");
			}
			order.put("orderRefund", to);
			return ok();
		});

		// 商家入驻与商家中心
		server.on(S + "viewAllShopType.do", r -> ok().put("shopTypeList", array(rows(store, "shopTypes"))));
		server.on(S + "AddShops.do", r -> {
			JSONObject shop = new JSONObject().put("id", r.p("shopID"));
			for (String key : SHOP_KEYS) {
				if (r.p(key).isEmpty()) {
					return fail("请完善信息");
				}
				shop.put(key, r.p(key));
			}
			if (store.find("users", "id", r.p("userID")) == null || store.find("shops", "userID", r.p("userID")) != null
					|| store.find("shops", "id", r.p("shopID")) != null) {
				return fail("已申请过商铺");
			}
			store.add("shops", shop.put("shopCreateDate", LocalDate.now().toString()).put("deliverFee", "0"));
			return ok();
		});
		server.on(S + "BusinessViewInfo.do", r -> {
			JSONObject shop = r.p("userID").isEmpty() ? null : store.find("shops", "userID", r.p("userID"));
			if (shop == null) {
				return fail("商铺不存在");
			}
			String id = shop.getString("id");
			return ok().put("shop", new JSONObject().put("shopID", id).put("shopName", shop.optString("shopName"))
					.put("shopCreateDate", shop.optString("shopCreateDate"))
					.put("proCount", String.valueOf(store.all("products", "shopID", id).size()))
					.put("totalPrice", money(sales(store, id))));
		});
		server.on(S + "AddProduce.do", r -> {
			JSONObject shop = store.find("shops", "id", r.p("shopID"));
			if (shop == null || !shop.optString("userID").equals(r.p("userID")) || r.p("proID").isEmpty()
					|| store.find("products", "id", r.p("proID")) != null || r.p("proImage").isEmpty()) {
				return fail("上传失败");
			}
			JSONObject pro = new JSONObject().put("id", r.p("proID")).put("proID", r.p("proID"))
					.put("shopID", r.p("shopID")).put("userID", r.p("userID")).put("salesCount", "0");
			store.add("products", product(store, pro, r));
			return ok();
		});
		server.on(S + "EditProduce.do", r -> {
			JSONObject pro = store.find("products", "id", r.p("proID"));
			if (pro == null) {
				return fail("商品不存在");
			}
			product(store, pro, r);
			return ok();
		});

		// 支付：余额当场扣款；支付宝、微信在各自的应用里付款，付款结果由它们的服务器通知（不在此替身中）
		server.on(S + "checkPayType.do", r -> {
			JSONObject user = store.find("users", "id", r.p("userId"));
			JSONArray types = new JSONArray();
			for (JSONObject type : rows(store, "payTypes")) {
				// 充值（type 1）不能用余额支付
				if (!("1".equals(r.p("type")) && BALANCE.equals(type.optString("name")))) {
					types.put(type);
				}
			}
			return new JSONObject().put("banlance", user == null ? 0 : user.optDouble("balance", 0))
					.put("success", user != null).put("payType", types);
		});
		server.on(S + "submitPay.do", r -> {
			JSONObject user = store.find("users", "id", r.p("userId"));
			JSONObject order = order(store, r.p("orderId"));
			JSONObject type = null;
			for (JSONObject row : store.all("payTypes", "payId", r.p("payTypeId"))) {
				type = row.optString("name").equals(r.p("name")) ? row : type;
			}
			JSONObject reply = new JSONObject().put("payName", type == null ? "" : type.getString("name"));
			if (user == null || order == null || type == null || !user.getString("id").equals(order.optString("userID"))
					|| !"1".equals(order.optString("orderState"))) {
				return reply.put("success", false).put("resultCode", 1000);
			}
			double price = price(order);
			if (Math.abs(price - r.body.optDouble("orderPrice", 0)) > 0.005) {
				return reply.put("success", false).put("resultCode", 1002);
			}
			if (BALANCE.equals(type.getString("name"))) {
				synchronized (store) {
					if (user.optDouble("balance", 0) < price) {
						return reply.put("success", false).put("resultCode", 1001);
					}
					user.put("balance", round(user.optDouble("balance", 0) - price));
				}
				String use = order.optString("orderType").equals("shake") ? "2" : order.optString("orderType").equals("farm") ? "3" : "1";
				record(store, user, "2", use, price);
				paid(store, order, user, type.optString("payName"));
			}
			return reply.put("success", true);
		});

		// 钱包：商铺已完成订单的收入，减去未失败的提现
		server.on("/appWeb/checkCashInfo.do", r -> wallet(store, r.p("userId")));
		server.on("/appWeb/checkWithdrawRecord.do", r -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject w : store.all("withdrawals", "userId", r.p("userId"))) {
				rows.add(0, w);
			}
			return ok().put("withdraw", page(rows, r.p("pageNo"), (int) r.body.optDouble("pageSize", 20)));
		});
		server.on(S + "submitWithdraw.do", r -> {
			JSONObject wallet = wallet(store, r.p("userId"));
			double old = r.body.optDouble("oldmoney", 0), rate = wallet.optDouble("rate", 0);
			int tType = r.body.optInt("tType");
			String weekday = String.valueOf(LocalDate.now().getDayOfWeek().getValue() % 7);
			if (!wallet.getBoolean("success")) {
				return wallet;
			} else if (wallet.getInt("requestAllow") == 1) {
				return fail("今天已申请过提现");
			} else if (Arrays.asList(wallet.getString("limit").split(",")).contains(weekday)) {
				return fail("今天不能提现");
			} else if (old < wallet.getDouble("withdrawMinValue")) {
				return fail("提取金额低于最低提现额度");
			} else if (old > wallet.getDouble("allow")) {
				return fail("可提现金额不足");
			} else if (r.p("account").isEmpty() || r.p("name").isEmpty() || tType != 1 && tType != 2
					|| tType == 2 && r.p("bankName").isEmpty()) {
				return fail("请完善提现信息");
			}
			store.add("withdrawals", new JSONObject().put("userId", r.p("userId")).put("tType", tType)
					.put("account", r.p("account")).put("name", r.p("name")).put("bankName", r.p("bankName"))
					.put("oldmoney", old).put("money", round(old * (1 - rate / 100))).put("rate", rate).put("status", 0)
					.put("adminReply", "").put("submitTime", now()));
			return ok();
		});
	}

	private static List<JSONObject> rows(Store store, String table) {
		synchronized (store) {
			return new ArrayList<>(store.table(table));
		}
	}

	private static JSONObject order(Store store, String id) {
		return id.isEmpty() ? null : store.find("orders", "id", id);
	}

	/** shop orders of a buyer or a shop, newest first, 10 a page; state null: the shop's open refunds */
	private static JSONObject orders(Store store, String key, String value, String state, String pageNO) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject order : store.all("orders", key, value)) {
			int refund = order.optInt("orderRefund");
			if (!"shop".equals(order.optString("orderType", "shop")) || (state == null ? refund != 1 && refund != 2
					: !"0".equals(state) && !"".equals(state) && !state.equals(order.optString("orderState")))) {
				continue;
			}
			JSONObject pro = store.find("products", "id", order.optString("proID"));
			JSONObject item = new JSONObject().put("proName", order.optString("orderName"))
					.put("orderID", order.getString("id")).put("orderTime", order.optString("orderTime"))
					.put("orderState", order.optString("orderState")).put("price", order.optString("orderTotalPrice"))
					.put("proImage", pro == null ? "" : pro.optString("proImage"));
			if (state == null) {
				item.put("orderRefund", refund).put("refundReason", order.optString("refundReason"))
						.put("refundDate", order.optString("refundDate"));
			}
			rows.add(0, item);
		}
		return ok().put("order", page(rows, pageNO, 10));
	}

	/**
	 * Takes a paid order to done: resultCode 1001 done, 1002 already done, 1003 unpaid, 1004 cancelled, 1005 not to be
	 * taken (a refund asked; a delivery order at the shop, a pickup order by the buyer), 1006 another shop's order.
	 */
	private static JSONObject finish(JSONObject order, String shopID) throws JSONException {
		String state = order == null ? "" : order.optString("orderState");
		int code;
		if (order != null && shopID != null && !shopID.equals(order.optString("shopID"))) {
			code = 1006;
		} else if ("4".equals(state)) {
			code = 1002;
		} else if ("1".equals(state)) {
			code = 1003;
		} else if ("3".equals(state)) {
			code = 1004;
		} else if (!"2".equals(state) || order.optInt("orderRefund") > 0
				|| "1".equals(order.optString("orderDeliverType")) != (shopID != null)) {
			code = 1005;
		} else {
			order.put("orderState", "4").put("evaluationState", 1);
			code = 1001;
		}
		return new JSONObject().put("success", code == 1001).put("resultCode", code);
	}

	/** a shop order keeps its total as orderTotalPrice; top-up, points and farm orders as orderPrice */
	private static double price(JSONObject order) {
		return order.optDouble("orderTotalPrice", order.optDouble("orderPrice", 0));
	}

	/** a paid order's effect by its kind; a pickup order gets the QR code of its id, shown at the shop */
	private static void paid(Store store, JSONObject order, JSONObject user, String payName) throws Exception {
		order.put("orderState", "2").put("payTime", now()).put("pay", payName);
		double price = price(order);
		if ("topup".equals(order.optString("orderType"))) {
			user.put("balance", round(user.optDouble("balance", 0) + price));
			record(store, user, "1", "0", price);
		} else if ("shake".equals(order.optString("orderType"))) {
			user.put("shake", user.optInt("shake") + order.optInt("shakeCount", (int) price));
		} else if ("1".equals(order.optString("orderDeliverType"))) {
			order.put("orderEwm", "orderEwm/" + order.getString("id") + ".png");
			store.putFile(order.getString("orderEwm"), qrCode(order.getString("id")));
		}
	}

	private static void record(Store store, JSONObject user, String bType, String use, double money) throws JSONException {
		store.add("balanceRecords", new JSONObject().put("userID", user.getString("id")).put("bType", bType)
				.put("use", use).put("money", money(money)).put("recordTime", now()));
	}

	private static byte[] qrCode(String text) throws Exception {
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_BYTE_GRAY);
		for (int y = 0; y < 240; y++) {
			for (int x = 0; x < 240; x++) {
				image.setRGB(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** a product's fields as sent; a new picture is kept under pictureUpload/, its picture id being its file name */
	private static JSONObject product(Store store, JSONObject pro, Request r) throws JSONException {
		for (String key : PRODUCT_KEYS) {
			pro.put(key, r.p(key));
		}
		pro.put("proPercentage", String.valueOf((float) r.body.optDouble("proPercentage", 0)));
		if (!r.p("proImage").isEmpty()) {
			String file = pro.getString("id") + "_" + store.newId() + ".jpg";
			store.putFile("pictureUpload/" + file, Base64.getMimeDecoder().decode(r.p("proImage")));
			store.add("pictures", new JSONObject().put("id", file).put("pic", file));
			pro.put("proImage", file);
		}
		return pro;
	}

	/** the sales of a shop: its done orders */
	private static double sales(Store store, String shopID) {
		double total = 0;
		for (JSONObject order : store.all("orders", "shopID", shopID)) {
			total += "4".equals(order.optString("orderState")) ? order.optDouble("orderTotalPrice", 0) : 0;
		}
		return total;
	}

	/** the wallet of a user's shop, as checkCashInfo.do answers it; one withdrawal a day */
	private static JSONObject wallet(Store store, String userId) throws JSONException {
		JSONObject user = userId.isEmpty() ? null : store.find("users", "id", userId);
		JSONObject rules = store.find("walletRules", "id", "1");
		if (user == null || rules == null) {
			return fail("用户不存在");
		}
		JSONObject shop = store.find("shops", "userID", userId);
		double sales = shop == null ? 0 : sales(store, shop.getString("id")), withdrawn = 0;
		JSONObject today = null;
		for (JSONObject w : store.all("withdrawals", "userId", userId)) {
			withdrawn += w.optInt("status") != 2 ? w.optDouble("oldmoney", 0) : 0;
			today = w.optString("submitTime").startsWith(LocalDate.now().toString()) ? w : today;
		}
		JSONArray banks = new JSONArray().put(new JSONObject().put("bankName", "未选择"));
		for (JSONObject bank : rows(store, "banks")) {
			banks.put(bank);
		}
		return ok().put("cash", money(sales - withdrawn)).put("totalSaleCash", money(sales))
				.put("totalWithdraw", money(withdrawn)).put("allow", money(sales - withdrawn))
				.put("rate", rules.optString("rate")).put("withdrawMinValue", rules.optString("withdrawMinValue"))
				.put("limit", rules.optString("limit")).put("requestAllow", today == null ? 0 : 1)
				.put("status", today == null ? 0 : today.optInt("status")).put("bank", banks);
	}

	/** page pageNO (from 1) of size rows */
	private static double round(double money) {
		return Math.round(money * 100) / 100.0;
	}

	private static String money(double money) {
		return String.format(Locale.US, "%.2f", money);
	}
}
