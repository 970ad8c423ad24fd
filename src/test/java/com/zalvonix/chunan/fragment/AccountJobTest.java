/*
 * Runs the account flows of the login screen against the test server: log-in, registration with a
 * scanned referrer, forgotten password, QQ sign-in and binding, third-party sign-up without a
 * network, and the user centre's sign-in bonus and avatar upload. Each test builds UserActivity or
 * AddSignLoginInfoActivity with Robolectric and taps views. Checks that finish inside the click
 * are read at once from ShadowToast; anything needing a server answer is awaited with waitForToast
 * or waitUntil. Results are read back from server.store and the app's saved prefs. The two
 * leaving-early tests use answerQueued to catch a worker's answer in the main queue, destroy the
 * activity, then let the looper deliver it.
 */
package com.zalvonix.chunan.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.Tencent;
import com.zalvonix.chunan.JobTest;
import com.zalvonix.chunan.R;
import com.zalvonix.chunan.activity.AddSignLoginInfoActivity;
import com.zalvonix.chunan.common.MipcaActivityCapture;
import com.zalvonix.chunan.view.UserActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


public class AccountJobTest extends JobTest {

	@Test
	public void logInRefusesEmptyFieldsAndAWrongPasswordAndStoresTheUserOnTheRightOne() {
		UserActivity activity = Robolectric.buildActivity(UserActivity.class).setup().get();
		EditText userName = activity.findViewById(R.id.login_userName);
		EditText password = activity.findViewById(R.id.login_passwd);

		// With both fields empty, the account check comes first. The toast is read at once because
		// these checks complete synchronously inside performClick.
		activity.findViewById(R.id.login).performClick();
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		userName.setText("13800000001");
		activity.findViewById(R.id.login).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

		password.setText("654321");
		activity.findViewById(R.id.login).performClick();
		// A wrong password needs the server's answer, so the test waits for the toast. The screen
		// stays open and no userID is saved, which reads back as an empty string.
		waitForToast("账号或密码错误");
		assertFalse(activity.isFinishing());
		assertEquals("", app().getPrePoint("userID"));

		password.setText("123456");
		activity.findViewById(R.id.login).performClick();
		waitForToast("登陆成功");
		assertTrue(activity.isFinishing());
		assertEquals("1", app().getPrePoint("userID"));
		assertEquals("13800000001", app().getPrePoint("userName"));
		assertEquals("123456", app().getPrePoint("passWord"));
		assertEquals("2", app().getPrePoint("roleName"));
		assertEquals("android", server.store.find("users", "id", "1").optString("loginDevice"));
	}

	/** the user leaves the login screen after tapping 登录, before the answer is handled */
	@Test
	public void leavingTheLoginScreenBeforeTheAnswerDoesNotCrash() {
		ActivityController<UserActivity> controller = Robolectric.buildActivity(UserActivity.class).setup();
		UserActivity activity = controller.get();
		((EditText) activity.findViewById(R.id.login_userName)).setText("13800000001");
		((EditText) activity.findViewById(R.id.login_passwd)).setText("123456");
		activity.findViewById(R.id.login).performClick();
		// Blocks until the login fragment's handler hd has a message of code 3 queued, then
		// destroys the activity before the looper handles it. The idle call then delivers that
		// message to the destroyed screen, and the test passes if nothing throws.
		answerQueued(ReflectionHelpers.getField(activity.getSupportFragmentManager().findFragmentById(R.id.main_layout), "hd"), 3);
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 注册, 忘记密码 and 返回 each tapped twice before the next screen shows: that screen follows once */
	@Test
	public void aSecondQuickTapOnRegisterForgetOrBackOpensTheNextScreen() {
		UserActivity activity = Robolectric.buildActivity(UserActivity.class).setup().get();
		// The second tap in each pair lands before the next fragment is shown. Each wait looks for
		// a view only the next screen has: reGet for register, forget for login, step1 for the
		// forgotten-password screen, and login again at the end.
		activity.findViewById(R.id.reg).performClick();
		activity.findViewById(R.id.reg).performClick();
		waitUntil(() -> activity.findViewById(R.id.reGet) != null);
		activity.findViewById(R.id.back).performClick();
		activity.findViewById(R.id.back).performClick();
		waitUntil(() -> activity.findViewById(R.id.forget) != null);
		activity.findViewById(R.id.forget).performClick();
		activity.findViewById(R.id.forget).performClick();
		waitUntil(() -> activity.findViewById(R.id.step1) != null);
		activity.findViewById(R.id.back).performClick();
		activity.findViewById(R.id.back).performClick();
		waitUntil(() -> activity.findViewById(R.id.login) != null);
	}

	/** the screen turned (recreated) on the register form keeps that one form */
	@Test
	public void aTurnedScreenKeepsOneForm() {
		ActivityController<UserActivity> controller = Robolectric.buildActivity(UserActivity.class).setup();
		controller.get().findViewById(R.id.reg).performClick();
		waitUntil(() -> controller.get().findViewById(R.id.reg_userName) != null);
		UserActivity turned = controller.recreate().get();
		// After recreation main_layout must hold exactly one child, so the restored register
		// fragment is not stacked with a second one.
		assertEquals(1, ((ViewGroup) turned.findViewById(R.id.main_layout)).getChildCount());
		assertNotNull(turned.findViewById(R.id.reg_userName));
	}

	@Test
	public void registerChecksTheNumberTheCodeAndThePasswordsTakesTheScannedReferrerAndLogsIn() throws Exception {
		UserActivity activity = Robolectric.buildActivity(UserActivity.class).setup().get();
		activity.findViewById(R.id.reg).performClick();
		waitUntil(() -> activity.findViewById(R.id.reGet) != null);
		EditText phone = activity.findViewById(R.id.reg_userName);

		phone.setText("13800000001");
		activity.findViewById(R.id.reGet).performClick();
		// 13800000001 is an existing account, so its code request is refused. The new number gets
		// a code, which the test reads back from checkCodes.
		waitForToast("该号码 已注册");
		phone.setText("13900000002");
		activity.findViewById(R.id.reGet).performClick();
		waitForToast("验证短信已发送");
		String code = server.store.find("checkCodes", "phoneNumber", "13900000002").getString("code");

		((EditText) activity.findViewById(R.id.password1)).setText("abc123");
		((EditText) activity.findViewById(R.id.password2)).setText("abc124");
		((EditText) activity.findViewById(R.id.reg_verifyCode)).setText("000000".equals(code) ? "111111" : "000000");
		activity.findViewById(R.id.reg).performClick();
		assertEquals("验证码输入错误！", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.reg_verifyCode)).setText(code);
		activity.findViewById(R.id.reg).performClick();
		assertEquals("两次输入的密码不一致！", ShadowToast.getTextOfLatestToast());

		// the referrer's QR code, read by the capture screen and handed back
		activity.findViewById(R.id.saomiao).performClick();
		ShadowActivity shadow = Shadows.shadowOf(activity);
		// The intent the register screen started for a result is fed to a real capture screen.
		// Passing that same intent back to receiveResult matches the request it was started with.
		Intent scan = shadow.getNextStartedActivityForResult().intent;
		MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup().get();
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		// Feeds one synthesized preview frame. Its text holds two name:value parts separated by
		// ';', which the register screen shows as referrer person and referrer code.
		Shadows.shadowOf(camera).invokePreviewCallback(qrFrame(camera, "person:13800000001;code:TJ8"));
		shadow.receiveResult(scan, Activity.RESULT_OK, Shadows.shadowOf(capture).getResultIntent());
		assertEquals("13800000001", ((TextView) activity.findViewById(R.id.tuijianPerson)).getText().toString());
		assertEquals("TJ8", ((TextView) activity.findViewById(R.id.tuijianCode)).getText().toString());

		((EditText) activity.findViewById(R.id.password2)).setText("abc123");
		// With the passwords now equal, registration reaches the server. It stores the referrer
		// fields, logs the new user in and saves the new ID.
		activity.findViewById(R.id.reg).performClick();
		waitForToast("登陆成功");
		JSONObject user = server.store.find("users", "userAccount", "13900000002");
		assertEquals("abc123", user.getString("passWord"));
		assertEquals("13800000001", user.getString("tuiJianPerson"));
		assertEquals("TJ8", user.getString("tuiJianNO"));
		assertEquals(user.getString("id"), app().getPrePoint("userID"));
		// the user centre follows in the same screen
		waitUntil(() -> activity.findViewById(R.id.userAccount) != null
				&& "13900000002".equals(((TextView) activity.findViewById(R.id.userAccount)).getText().toString()));
	}

	@Test
	public void forgottenPasswordNeedsTheCodeAndMatchingPasswordsThenTheNewOneLogsIn() throws Exception {
		UserActivity activity = Robolectric.buildActivity(UserActivity.class).setup().get();
		activity.findViewById(R.id.forget).performClick();
		waitUntil(() -> activity.findViewById(R.id.step1) != null);
		((EditText) activity.findViewById(R.id.reg_userName)).setText("13800000001");
		activity.findViewById(R.id.reGet).performClick();
		// No toast is awaited here, so the test polls checkCodes until the server has made a code
		// for this number.
		waitUntil(() -> server.store.find("checkCodes", "phoneNumber", "13800000001") != null);
		String code = server.store.find("checkCodes", "phoneNumber", "13800000001").getString("code");

		((EditText) activity.findViewById(R.id.reg_verifyCode)).setText("000000".equals(code) ? "111111" : "000000");
		activity.findViewById(R.id.next).performClick();
		assertEquals("验证码输入错误！", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.reg_verifyCode)).setText(code);
		// Taps next on every poll until step2 is visible, so the test does not depend on one tap
		// landing exactly when the screen can accept it.
		waitUntil(() -> {
			activity.findViewById(R.id.next).performClick();
			return activity.findViewById(R.id.step2).getVisibility() == android.view.View.VISIBLE;
		});
		((EditText) activity.findViewById(R.id.password1)).setText("newpw1");
		((EditText) activity.findViewById(R.id.password2)).setText("newpw2");
		// Mismatched new passwords are refused synchronously. Matching ones reset the password on
		// the server, and the screen returns to login, where the new password is then tried.
		activity.findViewById(R.id.resetPwd).performClick();
		assertEquals("两次输入的密码不一致！", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.password2)).setText("newpw1");
		activity.findViewById(R.id.resetPwd).performClick();
		waitForToast("密码重置成功");
		assertEquals("newpw1", server.store.find("users", "id", "1").getString("passWord"));

		// back on the login screen, the new password logs in
		waitUntil(() -> activity.findViewById(R.id.login) != null);
		((EditText) activity.findViewById(R.id.login_userName)).setText("13800000001");
		((EditText) activity.findViewById(R.id.login_passwd)).setText("newpw1");
		activity.findViewById(R.id.login).performClick();
		waitForToast("登陆成功");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void qqSignInOfAnUnknownIdRegistersAndBindsItThenTheSameIdLogsIn() throws Exception {
		UserActivity first = Robolectric.buildActivity(UserActivity.class).setup().get();
		// Primes the Tencent and UserInfo doubles with the next login answer and nickname. The
		// second child of onther_login is the button this test taps for QQ.
		Tencent.setNextLoginAnswer(new JSONObject().put("openid", "QQ-OPEN-7").put("access_token", "t").put("expires_in", "7776000"));
		UserInfo.setNextUserInfo(new JSONObject().put("nickname", "小厨"));
		((ViewGroup) first.findViewById(R.id.onther_login)).getChildAt(1).performClick();
		ShadowActivity shadow = Shadows.shadowOf(first);
		// The unknown openid does not finish the login screen. Instead it starts
		// AddSignLoginInfoActivity with type 2, and that screen shows the QQ nickname in
		// user_name_edit.
		waitUntil(() -> shadow.peekNextStartedActivity() != null);
		Intent next = shadow.getNextStartedActivity();
		assertEquals(AddSignLoginInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("type", 0));

		AddSignLoginInfoActivity add = Robolectric.buildActivity(AddSignLoginInfoActivity.class, next).setup().get();
		assertEquals("小厨", ((TextView) add.findViewById(R.id.user_name_edit)).getText().toString());
		// The form checks phone length and then the confirm password on the spot. A number already
		// taken is refused after a server round trip. A fresh number creates a user bound to the
		// openid and finishes both screens.
		add.findViewById(R.id.signup_button).performClick();
		assertEquals("手机号码长度不合法", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.phone_edit)).setText("13800000001");
		((EditText) add.findViewById(R.id.password_edit)).setText("qq1234");
		add.findViewById(R.id.signup_button).performClick();
		assertEquals("再次输入密码不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.password_confirm_edit)).setText("qq1234");
		add.findViewById(R.id.signup_button).performClick();
		waitForToast("该手机号码已存在");
		((EditText) add.findViewById(R.id.phone_edit)).setText("13900000003");
		add.findViewById(R.id.signup_button).performClick();
		waitForToast("登录成功");
		assertTrue(add.isFinishing());
		assertTrue(first.isFinishing());
		JSONObject user = server.store.find("users", "qqId", "QQ-OPEN-7");
		assertEquals("13900000003", user.getString("userAccount"));
		assertEquals("小厨", user.getString("nickName"));
		assertEquals(user.getString("id"), app().getPrePoint("userID"));

		// the bound id now logs in at once
		app().putPrePoint("userID", "");
		// userID was cleared just above, so the final checks prove this second sign-in saved it
		// again. The bound openid finishes the login screen directly.
		UserActivity again = Robolectric.buildActivity(UserActivity.class).setup().get();
		Tencent.setNextLoginAnswer(new JSONObject().put("openid", "QQ-OPEN-7").put("access_token", "t").put("expires_in", "7776000"));
		((ViewGroup) again.findViewById(R.id.onther_login)).getChildAt(1).performClick();
		waitUntil(again::isFinishing);
		assertEquals(user.getString("id"), app().getPrePoint("userID"));
		assertEquals("13900000003", app().getPrePoint("userName"));
	}

	/** a scanned QR code without the "name:value" parts fills no referrer */
	@Test
	public void registerIgnoresAScannedCodeWithoutParts() {
		UserActivity activity = Robolectric.buildActivity(UserActivity.class).setup().get();
		activity.findViewById(R.id.reg).performClick();
		waitUntil(() -> activity.findViewById(R.id.saomiao) != null);
		// Delivers a result straight to the register fragment, without the capture screen. TJ8 has
		// no ':' part, so neither referrer field is filled.
		activity.getSupportFragmentManager().findFragmentById(R.id.main_layout)
				.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("result", "TJ8"));
		assertEquals("", ((TextView) activity.findViewById(R.id.tuijianCode)).getText().toString());
	}

	/** a third-party sign-up while the server can't be reached: the error shows and the wait closes */
	@Test
	public void signUpOfAThirdPartyIdWithoutANetworkSaysSoAndClosesTheWait() throws Exception {
		AddSignLoginInfoActivity add = Robolectric.buildActivity(AddSignLoginInfoActivity.class,
				new Intent().putExtra("type", 2).putExtra("weixin_id", "QQ-OPEN-8").putExtra("user_name", "小厨")).setup().get();
		((EditText) add.findViewById(R.id.phone_edit)).setText("13900000005");
		((EditText) add.findViewById(R.id.password_edit)).setText("qq1234");
		((EditText) add.findViewById(R.id.password_confirm_edit)).setText("qq1234");
		// The server is restored in finally, so a failed wait does not leave it down for later
		// tests. Afterwards the progress dialog must be dismissed and the form must still be open.
		serverDown();
		try {
			add.findViewById(R.id.signup_button).performClick();
			waitForToast("网络异常，请稍后再试");
		} finally {
			serverUp();
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(add.isFinishing());
	}

	/** the older user centre, shown here right after a phone registration (RegFragment) */
	@Test
	public void centreInTheLoginScreenSignsInOnceAndChangesTheAvatar() throws Exception {
		signIn("1");
		UserActivity activity = Robolectric.buildActivity(UserActivity.class).setup().get();
		// The centre fragment replaces the login form. The wait checks that it shows user 1's
		// account before anything is tapped.
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, new UserCenterFragment()).commit();
		waitUntil(() -> activity.findViewById(R.id.userAccount) != null
				&& "13800000001".equals(((TextView) activity.findViewById(R.id.userAccount)).getText().toString()));
		TextView shake = activity.findViewById(R.id.shake_num);
		assertEquals("0", shake.getText().toString());

		// The first 签到 raises shake from 0 to 5. A second one on the same day is refused with a
		// toast.
		activity.findViewById(R.id.ll_mine_sign).performClick();
		waitUntil(() -> "5".equals(shake.getText().toString()));
		activity.findViewById(R.id.ll_mine_sign).performClick();
		waitForToast("今天已经签到过了");

		// the photo screens answer the fragment through the activity
		ShadowActivity shadow = Shadows.shadowOf(activity);
		ImageView avatar = activity.findViewById(R.id.userImage);
		avatar.performClick();
		// The popup's pick button starts a picker, and its Uri result starts a CROP intent. The
		// crop's inline 200x200 bitmap is then uploaded; the server stores the picture file and
		// links its ID to the user.
		Shadows.shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadow.receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		waitForToast("上传成功！");
		String pictureId = server.store.find("users", "id", "1").getString("userImage");
		assertNotNull(server.store.file("/shopWeb/userPictureUpload/" + server.store.find("pictures", "id", pictureId).getString("pic")));
		// The avatar is expected to end up as a 160-pixel-wide bitmap, not the 200-pixel one
		// handed back by the crop.
		waitUntil(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 160);
	}

	/** a crop app that answers without the inline picture: the avatar stays, nothing is uploaded */
	@Test
	public void centreKeepsTheAvatarWhenTheCropAnswersWithoutAPicture() throws Exception {
		signIn("1");
		UserActivity activity = Robolectric.buildActivity(UserActivity.class).setup().get();
		UserCenterFragment centre = new UserCenterFragment();
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, centre).commit();
		waitUntil(() -> activity.findViewById(R.id.userAccount) != null);
		String before = server.store.find("users", "id", "1").optString("userImage");
		// Calls onActivityResult directly with request code 70 and only an output extra, skipping
		// the pick and crop screens. Comparing userImage before and after shows no upload
		// happened.
		centre.onActivityResult(70, Activity.RESULT_OK, new Intent().putExtra("output", Uri.parse("file:///sdcard/crop.jpg")));
		assertEquals(before, server.store.find("users", "id", "1").optString("userImage"));
	}

	/** the user leaves the centre after tapping 签到, before the answer is handled */
	@Test
	public void leavingTheCentreBeforeTheSignInAnswerDoesNotCrash() {
		signIn("1");
		ActivityController<UserActivity> controller = Robolectric.buildActivity(UserActivity.class).setup();
		UserCenterFragment centre = new UserCenterFragment();
		controller.get().getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, centre).commit();
		waitUntil(() -> controller.get().findViewById(R.id.ll_mine_sign) != null);
		controller.get().findViewById(R.id.ll_mine_sign).performClick();
		// Same pattern as the log-in case: wait for a message of code 16 on the centre's handler,
		// destroy the activity, then idle the looper so the message reaches a destroyed fragment.
		answerQueued(ReflectionHelpers.getField(centre, "hd"), 16);
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** waits, without running the main looper, until a worker's answer is queued for the handler */
	private static void answerQueued(Handler hd, int what) {
		// Polls for up to 10 seconds with Thread.yield. hasMessages only inspects the queue, so
		// the message stays unhandled and the caller can destroy the screen first.
		long end = System.currentTimeMillis() + 10000;
		while (!hd.hasMessages(what)) {
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			Thread.yield();
		}
	}

	/** an NV21 preview frame of the camera's size showing a QR code of text */
	private static byte[] qrFrame(Camera camera, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 is a full-size luminance plane followed by a half-size chroma plane, hence
		// width*height*3/2 bytes. Filling with 255 makes the luminance all white.
		byte[] data = new byte[size.width * size.height * 3 / 2];
		java.util.Arrays.fill(data, (byte) 255);
		// The square's side is the smaller preview dimension minus 40, and it is drawn 20 pixels
		// in from the top-left, leaving at least a 20-pixel white border. For example, a 640x480
		// preview gives a 440-pixel square.
		int side = Math.min(size.width, size.height) - 40;
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				// Only the luminance plane is written: each dark module becomes a black pixel at
				// row y+20, column x+20.
				if (code.get(x, y)) data[(y + 20) * size.width + x + 20] = 0;
			}
		}
		return data;
	}
}
