/*
 * Drives WeChat sign-in through the app's own screens: the login screen first refuses while WeChat
 * counts as not installed, then sends a SendAuth.Req once WXAPIFactory is told WeChat is
 * installed. Two WXEntryActivity screens are built from plain intent extras, one a cancel and one
 * a share answer, and both are later reused as hosts for the user-info step. An openid nobody has
 * bound leads to AddSignLoginInfoActivity, whose sign-up must leave a user row holding that openid
 * in server.store. A second pass with the same openid must then sign in at once, so the steps only
 * work in this order.
 */
package com.zalvonix.chunan.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalvonix.chunan.JobTest;
import com.zalvonix.chunan.R;
import com.zalvonix.chunan.activity.AddSignLoginInfoActivity;
import com.zalvonix.chunan.view.UserActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/**
 * WeChat sign-in. After WeChat's answer the app asks WeChat's own https services (access token, then user info)
 * with its own DefaultHttpClient; those are outside sign-in services that can't be reached here. So the screen is
 * opened with WeChat answers that start no such call (a cancel, a share's answer), is then handed the user info those
 * services answer (openid, nickname, sex; handler message 2), and the test checks what the app decides from there.
 */
public class WXEntryJobTest extends JobTest {

	/**
	 * Builds the extras SendAuth.Resp reads: errCode as an int, state and code as strings; code is
	 * always "WXCODE", since neither answer used here goes on to exchange it.
	 */
	private static Intent wechatAnswer(int errCode, String state) {
		return new Intent().putExtra("errCode", errCode).putExtra("state", state).putExtra("code", "WXCODE");
	}

	/**
	 * json is filled before message 2 is sent, so the user info is already in place whenever the
	 * handler takes the message; sex is given as the string "1".
	 */
	private static void userInfoAnswered(WXEntryActivity entry, String openid) throws Exception {
		entry.json = new JSONObject().put("openid", openid).put("nickname", "微信用户").put("sex", "1");
		entry.mHandler.sendEmptyMessage(2);
	}

	@Test
	public void weChatSignInOfAnUnknownIdRegistersAndBindsItThenTheSameIdLogsIn() throws Exception {
		// setup() takes the activity through create, start and resume, so its views exist and
		// click listeners are attached.
		UserActivity login = Robolectric.buildActivity(UserActivity.class).setup().get();
		ViewGroup others = login.findViewById(R.id.onther_login);
		// The first child of the other-login row is clicked as the WeChat button; while WeChat is
		// not installed it only shows a toast and sends no request.
		others.getChildAt(0).performClick();
		assertEquals("请安装微信客户端", ShadowToast.getTextOfLatestToast());
		// With the flag set, the same click must now send a SendAuth.Req, which getLastReq hands
		// back for the checks below.
		WXAPIFactory.setWXAppInstalled(true);
		others.getChildAt(0).performClick();
		SendAuth.Req req = (SendAuth.Req) WXAPIFactory.getLastReq();
		// The state "chunan_login" is passed back in the cancel answer, while the share answer
		// carries null, which is what tells the two apart.
		assertEquals("chunan_login", req.state);
		assertEquals("snsapi_userinfo", req.scope);

		// WeChat answers: the user cancelled; nothing follows
		WXEntryActivity cancelled = Robolectric.buildActivity(WXEntryActivity.class,
				wechatAnswer(BaseResp.ErrCode.ERR_USER_CANCEL, req.state)).setup().get();
		// The toast proves the cancel was handled; this screen stays open and hosts the first
		// user-info step.
		assertEquals("授权取消", ShadowToast.getTextOfLatestToast());
		// an answer to something else than the sign-in (a share) just closes
		WXEntryActivity share = Robolectric.buildActivity(WXEntryActivity.class,
				wechatAnswer(BaseResp.ErrCode.ERR_OK, null)).setup().get();
		// A successful answer without the sign-in state only finishes the screen, starting no
		// sign-in.
		assertTrue(share.isFinishing());

		// an id nobody has bound yet: the screen to complete the account
		userInfoAnswered(cancelled, "WX-OPEN-9");
		// peek leaves the intent queued, so getNextStartedActivity on the next line still returns
		// it once the wait ends.
		waitUntil(() -> Shadows.shadowOf(cancelled).peekNextStartedActivity() != null);
		Intent next = Shadows.shadowOf(cancelled).getNextStartedActivity();
		assertEquals(AddSignLoginInfoActivity.class.getName(), next.getComponent().getClassName());
		// The extra must be 1; 0 is only the default read back when "type" is missing.
		assertEquals(1, next.getIntExtra("type", 0));
		// Started with the captured intent, so the screen gets exactly the extras WXEntryActivity
		// put in.
		AddSignLoginInfoActivity add = Robolectric.buildActivity(AddSignLoginInfoActivity.class, next).setup().get();
		((EditText) add.findViewById(R.id.phone_edit)).setText("13900000004");
		((EditText) add.findViewById(R.id.password_edit)).setText("wx1234");
		((EditText) add.findViewById(R.id.password_confirm_edit)).setText("wx1235");
		add.findViewById(R.id.signup_button).performClick();
		// wx1234 against wx1235 must be refused with this toast before any sign-up happens.
		assertEquals("2次密码输入不一致", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.password_confirm_edit)).setText("wx1234");
		add.findViewById(R.id.signup_button).performClick();
		// Sign-up finishes later, so the test waits for the success toast rather than reading the
		// latest one.
		waitForToast("登录成功");
		// The first login screen must close on success although the test never closed it itself.
		assertTrue(login.isFinishing());
		// The row is found by the WeChat openid: the phone number becomes userAccount and the
		// WeChat nickname becomes nickName.
		JSONObject user = server.store.find("users", "weixinId", "WX-OPEN-9");
		assertEquals("13900000004", user.getString("userAccount"));
		assertEquals("微信用户", user.getString("nickName"));

		// the bound id logs in at once and closes the login screen
		app().putPrePoint("userID", "");
		// userID was emptied just before, so this new login screen starts signed out.
		UserActivity again = Robolectric.buildActivity(UserActivity.class).setup().get();
		// The share screen hosts the second pass; its null state plays no part in the user-info
		// step.
		userInfoAnswered(share, "WX-OPEN-9");
		waitUntil(again::isFinishing);
		// The stored userID equals the bound row's id, so the openid matched the existing user and
		// no second registration took place.
		assertEquals(user.getString("id"), app().getPrePoint("userID"));
	}
}
