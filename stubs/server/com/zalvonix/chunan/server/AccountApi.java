/*
 * Part of the server stand-in: the endpoints of accounts and the user centre.
 * Users are rows of "users" (userID in "id"); also "checkCodes", "pictures" (picture id → file name in "pic"),
 * "authentications" and "addresses".
 */
package com.zalvonix.chunan.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.Base64;
import java.util.List;
import java.util.Random;

class AccountApi extends Api {
	/** 爽点 given by the daily sign-in */
	static final int SIGN_SHAKE = 5;
	private static final Random RANDOM = new Random();

	static void register(Server server) {
		Store store = server.store;
		server.on("/sioChuNanWeb/userLogin.do", r -> {
			JSONObject user = store.find("users", "userAccount", r.p("userAccount"));
			if (user == null || r.p("passWord").isEmpty() || !r.p("passWord").equals(user.optString("passWord"))) {
				return fail("账号或密码错误");
			}
			user.put("loginDevice", r.p("loginDevice")).put("loginIP", r.p("loginIP"));
			JSONObject info = new JSONObject().put("UserID", user.getString("id"))
					.put("roleName", user.optString("roleName")).put("duiduiAccountID", user.optString("duiduiAccountID"));
			return ok().put("userInfo", new JSONArray().put(info));
		});
		server.on("/sioChuNanWeb/checkUserByTencenId.do", r -> {
			String id = r.p("id");
			JSONObject user = id.isEmpty() ? null
					: store.find("users", "2".equals(r.p("type")) ? "qqId" : "weixinId", id);
			if (user == null) {
				return ok().put("setFlag", false);
			}
			return ok().put("setFlag", true).put("userID", user.getString("id"))
					.put("userName", user.optString("userAccount")).put("roleName", user.optString("roleName"));
		});
		server.on("/sioChuNanWeb/addUser.do", r -> {
			String account = r.p("userAccount");
			if (account.isEmpty() || r.p("passWord").isEmpty()) {
				return fail("账号和密码不能为空");
			}
			if (store.find("users", "userAccount", account) != null) {
				return fail("该手机号码已存在");
			}
			JSONObject user = new JSONObject().put("userAccount", account).put("passWord", r.p("passWord"))
					.put("nickName", r.p("nickName")).put("roleName", "1").put("farmerRegState", "1").put("rzState", "1")
					.put("userImage", "").put("personalSignature", "").put("shake", 0).put("duiduiAccountID", "");
			for (String key : new String[] {"tuiJianPerson", "tuiJianNO", "weixinId", "qqId"}) {
				if (!r.p(key).isEmpty()) {
					user.put(key, r.p(key));
				}
			}
			store.add("users", user);
			return ok().put("userID", user.getString("id")).put("userAccount", account).put("passWord", r.p("passWord"));
		});
		server.on("/sioChuNanWeb/checkUserName.do", r -> new JSONObject().put("success",
				!r.p("userAccount").isEmpty() && store.find("users", "userAccount", r.p("userAccount")) == null));
		server.on("/sioChuNanWeb/getCheckCode.do", r -> {
			String phone = r.p("phoneNumber");
			if (phone.isEmpty()) {
				return fail("手机号码为空");
			}
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			JSONObject row = store.find("checkCodes", "phoneNumber", phone);
			if (row == null) {
				row = store.add("checkCodes", new JSONObject().put("phoneNumber", phone));
			}
			row.put("code", code).put("time", System.currentTimeMillis());
			return ok().put("code", code);
		});
		server.on("/sioChuNanWeb/getPassword.do", r -> {
			JSONObject user = store.find("users", "userAccount", r.p("userAccount"));
			if (user == null || r.p("newPassword").isEmpty()) {
				return fail("该号码未注册");
			}
			user.put("passWord", r.p("newPassword"));
			return ok();
		});
		on(server, r -> {
			JSONObject user = user(store, r.p("userID"));
			if (user == null) {
				return fail("用户不存在");
			}
			boolean hongbao = false;
			for (JSONObject row : store.all("hongbao", "receiveUserId", user.getString("id"))) {
				hongbao |= "1".equals(row.optString("state"));
			}
			JSONObject info = new JSONObject();
			for (String key : new String[] {"farmerRegState", "rzState", "userAccount", "userImage",
					"personalSignature", "nickName", "roleName", "shake"}) {
				info.put(key, user.optString(key));
			}
			info.put("evaluationCount", String.valueOf(store.all("evaluations", "userID", user.getString("id")).size()));
			return ok().put("hongbaoFlag", hongbao).put("uesrInfo", info);
		}, "/sioChuNanWeb/consumerViewInfo.do", "/shopWeb/consumerViewInfo.do");
		on(server, r -> {
			JSONObject picture = r.p("pictureId").isEmpty() ? null : store.find("pictures", "id", r.p("pictureId"));
			return picture == null ? fail("图片不存在") : ok().put("pic", picture.getString("pic"));
		}, "/sioChuNanWeb/getPicture.do", "/shopWeb/getPicture.do");
		on(server, r -> {
			JSONObject user = user(store, r.p("userID"));
			if (user == null || r.p("userImage").isEmpty()) {
				return fail("上传失败");
			}
			String id = store.newId();
			store.putFile("userPictureUpload/" + id + ".jpg", Base64.getMimeDecoder().decode(r.p("userImage")));
			store.add("pictures", new JSONObject().put("id", id).put("pic", id + ".jpg"));
			user.put("userImage", id);
			return ok();
		}, "/sioChuNanWeb/editUserImage.do", "/shopWeb/editUserImage.do");
		on(server, r -> {
			JSONObject user = user(store, r.p("userID"));
			String today = LocalDate.now().toString();
			if (user == null || today.equals(user.optString("signDate"))) {
				return fail("今天已经签到过了");
			}
			user.put("signDate", today).put("shake", user.optInt("shake") + SIGN_SHAKE);
			return ok().put("shakeCount", String.valueOf(SIGN_SHAKE));
		}, "/sioChuNanWeb/SignGetShake.do", "/shopWeb/SignGetShake.do");
		on(server, r -> {
			if (user(store, r.p("userID")) == null) {
				return fail("用户不存在");
			}
			JSONObject shop = store.find("shops", "userID", r.p("userID"));
			return ok().put("shopState", shop == null ? "0" : shop.optString("shopState"));
		}, "/sioChuNanWeb/CheckShopState.do", "/shopWeb/CheckShopState.do");
		server.on("/sioChuNanWeb/editNickName.do", r -> set(store, r.p("userID"), "nickName", r.p("nickName")));
		server.on("/sioChuNanWeb/editSign.do", r -> set(store, r.p("userID"), "personalSignature", r.p("personalSignature")));
		server.on("/appWeb/changePassword.do", r -> {
			JSONObject user = user(store, r.p("userID"));
			if (user == null || !r.p("oldPassword").equals(user.optString("passWord"))) {
				return fail("原密码错误");
			}
			return set(store, r.p("userID"), "passWord", r.p("newPassword"));
		});
		server.on("/appWeb/setPayPassword.do", r -> {
			JSONObject user = user(store, r.p("userID"));
			if (user == null) {
				return fail("用户不存在");
			}
			// the screen asks for the login password
			if (!r.p("passWord").equals(user.optString("passWord"))) {
				return fail("原密码错误");
			}
			return set(store, r.p("userID"), "payPassWord", r.p("payPassWord"));
		});
		server.on("/sioChuNanWeb/resetPayPassword.do", r -> set(store, r.p("userID"), "payPassWord", r.p("payPassWord")));
		server.on("/sioChuNanWeb/checkUserAuthenticateState.do", r -> {
			JSONObject user = user(store, r.p("userId"));
			if (user == null) {
				return fail("用户不存在");
			}
			JSONObject auth = store.find("authentications", "userID", user.getString("id"));
			return ok().put("state", user.optString("rzState")).put("_id", auth == null ? "" : auth.getString("id"));
		});
		server.on("/sioChuNanWeb/userAuthenticate.do", r -> {
			JSONObject user = user(store, r.p("userID"));
			JSONObject auth = r.p("_id").isEmpty() ? new JSONObject() : store.find("authentications", "id", r.p("_id"));
			if (user == null || auth == null || r.p("userIDImage").isEmpty()
					|| auth.has("userID") && !auth.getString("userID").equals(user.getString("id"))) {
				return fail("提交失败");
			}
			for (String key : new String[] {"userID", "userAge", "userSex", "userTrueName", "userPhone", "identitifyID"}) {
				auth.put(key, r.p(key));
			}
			if (!auth.has("id")) {
				store.add("authentications", auth);
			}
			store.putFile("userIDUpload/" + auth.getString("id") + ".jpg", Base64.getMimeDecoder().decode(r.p("userIDImage")));
			auth.put("userIDImage", auth.getString("id") + ".jpg");
			user.put("rzState", r.p("rzState"));
			return ok();
		});
		server.on("/sioChuNanWeb/checkConsumerAddr.do", r -> {
			if (user(store, r.p("userId")) == null) {
				return fail("用户不存在");
			}
			return ok().put("addrs", array(store.all("addresses", "userId", r.p("userId"))));
		});
		server.on("/sioChuNanWeb/AddConsumerAddr.do", r -> {
			if (user(store, r.p("userId")) == null || r.p("address").isEmpty()) {
				return fail("地址提交失败");
			}
			JSONObject addr = store.add("addresses", new JSONObject().put("userId", r.p("userId"))
					.put("is_main", store.all("addresses", "userId", r.p("userId")).isEmpty() ? 1 : 0));
			addr.put("addrId", addr.getString("id"));
			return putAddr(addr, r);
		});
		server.on("/sioChuNanWeb/editConsumerAddr.do", r -> {
			JSONObject addr = addr(store, r);
			return addr == null || r.p("address").isEmpty() ? fail("地址提交失败") : putAddr(addr, r);
		});
		server.on("/sioChuNanWeb/delConsumerAddr.do", r -> {
			JSONObject addr = addr(store, r);
			if (addr == null) {
				return fail("地址不存在");
			}
			store.remove("addresses", addr);
			List<JSONObject> rest = store.all("addresses", "userId", r.p("userId"));
			if (addr.optInt("is_main") == 1 && !rest.isEmpty()) {
				rest.get(0).put("is_main", 1);
			}
			return ok();
		});
		server.on("/sioChuNanWeb/checkDrawPayAccount.do", r -> {
			JSONObject user = user(store, r.p("userID"));
			String account = user == null ? "" : user.optString("drawPayAccount");
			return account.isEmpty() ? fail("未绑定提现账户").put("isBind", false) : ok().put("drawPayAccount", account);
		});
		server.on("/sioChuNanWeb/setDrawPayAccount.do", r -> set(store, r.p("userID"), "drawPayAccount", r.p("drawPayAccount")));
	}

	/** one handler under several context paths */
	private static void on(Server server, Server.Handler handler, String... paths) {
		for (String path : paths) {
			server.on(path, handler);
		}
	}

	private static JSONObject user(Store store, String id) {
		return id.isEmpty() ? null : store.find("users", "id", id);
	}

	/** sets one non-empty field of a user */
	private static JSONObject set(Store store, String userID, String key, String value) throws JSONException {
		JSONObject user = user(store, userID);
		if (user == null || value.isEmpty()) {
			return fail("修改失败");
		}
		user.put(key, value);
		return ok();
	}

	/** the user's address named by addrId */
	private static JSONObject addr(Store store, Request r) {
		JSONObject addr = r.p("addrId").isEmpty() ? null : store.find("addresses", "addrId", r.p("addrId"));
		return addr != null && addr.optString("userId").equals(r.p("userId")) ? addr : null;
	}

	private static JSONObject putAddr(JSONObject addr, Request r) throws JSONException {
		addr.put("name", r.p("name")).put("tel", r.p("tel")).put("address", r.p("address"));
		return ok();
	}
}
