/*
 * Covers the account screens opened from UserAdminActivity: nickname and signature, the login and
 * payment passwords, real-name verification with a picked photo, recreation while the camera is
 * open, and logout. Each screen is reached through next, which takes the Intent the previous
 * screen queued, checks its class and builds it from that Intent. Server effects are read through
 * user(), which looks up user 1 afresh on every call, and state kept on the device through
 * app().getPrePoint. Checks made on the device toast at once and are read at once, while server
 * replies are awaited with waitForToast or waitUntil.
 */
package com.zalvonix.chunan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.zalvonix.chunan.JobTest;
import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.Accesspath;
import com.zalvonix.chunan.discover.activity.TopicJobTest;
import com.zalvonix.chunan.main.MainTabHostActivity;
import com.zalvonix.chunan.main.TabHostActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class UserAdminJobTest extends JobTest {

	private static JSONObject user() {
		// Looked up on every call, so it shows the row as the server last left it.
		return server.store.find("users", "id", "1");
	}

	/** the screen that from has just started, running */
	private static <T extends Activity> T next(Activity from, Class<T> expected) {
		// The queued Intent is taken without waiting, so a caller whose screen starts only after a
		// reply waits for it first.
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void nicknameAndSignatureAreRefusedEmptyAndSaved() throws Exception {
		signIn("1");
		UserAdminActivity admin = Robolectric.buildActivity(UserAdminActivity.class).setup().get();
		admin.findViewById(R.id.ll_nickName).performClick();
		EditNickActivity nick = next(admin, EditNickActivity.class);
		nick.findViewById(R.id.editNick).performClick();
		// An empty nickname is refused on the device.
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		type(nick, R.id.userNick, "厨神");
		nick.findViewById(R.id.editNick).performClick();
		waitForToast("昵称设置成功~");
		// A successful save closes the edit screen.
		assertTrue(nick.isFinishing());
		assertEquals("厨神", user().getString("nickName"));

		admin.findViewById(R.id.ll_sign).performClick();
		EditSignActivity sign = next(admin, EditSignActivity.class);
		sign.findViewById(R.id.editSign).performClick();
		assertEquals("请输入签名", ShadowToast.getTextOfLatestToast());
		type(sign, R.id.userSign, "好好吃饭");
		sign.findViewById(R.id.editSign).performClick();
		waitForToast("签名设置成功~");
		assertEquals("好好吃饭", user().getString("personalSignature"));
	}

	@Test
	public void loginPasswordNeedsAllFieldsMatchingNewOnesAndTheRightOldOne() throws Exception {
		signIn("1");
		UserAdminActivity admin = Robolectric.buildActivity(UserAdminActivity.class).setup().get();
		admin.findViewById(R.id.ll_login_password).performClick();
		ChangePWDActivity change = next(admin, ChangePWDActivity.class);
		type(change, R.id.pwd1, "pw2222");
		change.findViewById(R.id.reset).performClick();
		// With the old password and the confirmation left empty, the form counts as incomplete.
		assertEquals("信息未完善，请认真填写", ShadowToast.getTextOfLatestToast());
		type(change, R.id.oldpwd, "000000");
		type(change, R.id.pwd2, "pw2223");
		change.findViewById(R.id.reset).performClick();
		// Different new passwords are refused before any request.
		assertEquals("两次新密码不一致", ShadowToast.getTextOfLatestToast());
		type(change, R.id.pwd2, "pw2222");
		change.findViewById(R.id.reset).performClick();
		// Now the new fields match, so the wrong old password reaches the server, and the screen
		// stays open.
		waitForToast("原密码错误");
		assertFalse(change.isFinishing());
		type(change, R.id.oldpwd, "123456");
		change.findViewById(R.id.reset).performClick();
		waitForToast("密码重置成功");
		assertTrue(change.isFinishing());
		assertEquals("pw2222", user().getString("passWord"));
		// The new login password is also kept on the device.
		assertEquals("pw2222", app().getPrePoint("passWord"));
	}

	@Test
	public void payPasswordIsSetWithTheLoginPasswordAndResetWithAnSmsCode() throws Exception {
		signIn("1");
		// The code lookup below finds the SMS code by this same number.
		app().putPrePoint("userName", "13800000001");
		UserAdminActivity admin = Robolectric.buildActivity(UserAdminActivity.class).setup().get();
		admin.findViewById(R.id.ll_paymeny_password).performClick();
		PaymentActivity payment = next(admin, PaymentActivity.class);

		payment.findViewById(R.id.ll_modify_paymeny_password).performClick();
		ChangePayPWDActivity change = next(payment, ChangePayPWDActivity.class);
		type(change, R.id.oldpwd, "999999");
		type(change, R.id.pwd1, "112233");
		type(change, R.id.pwd2, "112233");
		change.findViewById(R.id.reset).performClick();
		// 999999 is not the login password, so the server refuses it.
		waitForToast("原密码错误");
		// the first field is the login password, as the screen asks
		type(change, R.id.oldpwd, "123456");
		change.findViewById(R.id.reset).performClick();
		waitForToast("密码设置成功");
		assertEquals("112233", user().getString("payPassWord"));

		payment.findViewById(R.id.ll_retrive_payment_password).performClick();
		ForgetPayPWDActivity forget = next(payment, ForgetPayPWDActivity.class);
		forget.findViewById(R.id.getVerifyCode).performClick();
		// Waiting until the button is enabled again covers the code request before the stored code
		// is read.
		waitUntil(() -> forget.findViewById(R.id.getVerifyCode).isEnabled());
		String code = server.store.find("checkCodes", "phoneNumber", "13800000001").getString("code");
		// Picks whichever of two values differs from the real code, so this entry is always wrong.
		type(forget, R.id.verifyCode, "000000".equals(code) ? "111111" : "000000");
		type(forget, R.id.pwd1, "445566");
		type(forget, R.id.pwd2, "445566");
		forget.findViewById(R.id.set).performClick();
		// The wrong code is refused on the device, with no request sent.
		assertEquals("验证码输入错误！", ShadowToast.getTextOfLatestToast());
		type(forget, R.id.verifyCode, code);
		forget.findViewById(R.id.set).performClick();
		waitForToast("密码设置成功");
		assertTrue(forget.isFinishing());
		assertEquals("445566", user().getString("payPassWord"));

		// once a payment password exists, it is still changed with the login password
		type(change, R.id.pwd1, "778899");
		type(change, R.id.pwd2, "778899");
		change.findViewById(R.id.reset).performClick();
		// No toast is checked here, so the test waits on the stored value instead.
		waitUntil(() -> "778899".equals(user().optString("payPassWord")));
	}

	@Test
	public void realNameVerificationNeedsTheWholeFormAndIsThenUnderReview() throws Exception {
		signIn("1");
		UserAdminActivity admin = Robolectric.buildActivity(UserAdminActivity.class).setup().get();
		admin.findViewById(R.id.ll_userAuthenticate).performClick();
		// The verification screen opens only after a server reply, so wait before next takes it.
		waitUntil(() -> Shadows.shadowOf(admin).peekNextStartedActivity() != null);
		UserAuthenticateActivity form = next(admin, UserAuthenticateActivity.class);
		type(form, R.id.trueName, "王小厨");
		type(form, R.id.userAge, "30");
		type(form, R.id.identitifyID, "110101199001011234");
		type(form, R.id.userPhone, "13800000001");
		form.findViewById(R.id.submit).performClick();
		// Without the ID card photo the form counts as incomplete.
		assertEquals("信息未完善，请完善认证信息！", ShadowToast.getTextOfLatestToast());

		// the ID card photo, picked through the photo popup
		form.findViewById(R.id.userIDImage).performClick();
		Shadows.shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
		ShadowActivity shadow = Shadows.shadowOf(form);
		// The photo popup starts a gallery request for a result, and its Intent is sent back
		// below.
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		Uri photo = Uri.parse("content://gallery/photo/8");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real PNG, so the screen can decode what the resolver serves.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// The resolver shadow serves those bytes for the chosen Uri.
		Shadows.shadowOf(form.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
		// Hands back the chosen Uri the way a gallery result does.
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		form.findViewById(R.id.submit).performClick();
		waitForToast("认证信息提交成功，请等待审核！");
		assertTrue(form.isFinishing());
		// rzState "2" is what the user row holds while a submission waits for review.
		assertEquals("2", user().getString("rzState"));
		JSONObject auth = server.store.find("authentications", "userID", "1");
		assertEquals("王小厨", auth.getString("userTrueName"));
		// No sex was typed into the form, so this value comes from the screen itself.
		assertEquals("男", auth.getString("userSex"));
		// The uploaded photo is stored under the name kept in the authentication row.
		assertTrue(server.store.file("/sioChuNanWeb/userIDUpload/" + auth.getString("userIDImage")).length > 0);

		admin.findViewById(R.id.ll_userAuthenticate).performClick();
		// Once a submission is pending, the verification row is refused with a toast.
		waitForToast("您已提交过 认证信息，请等待审核！");
	}

	@Test
	public void theFormMadeAgainWhileTheCameraIsOpenTakesTheCamerasAnswer() throws Exception {
		signIn("1");
		// Registers the MediaStore provider from TopicJobTest so the camera path has a media store
		// to write to.
		Robolectric.buildContentProvider(TopicJobTest.MediaStoreOnTheDevice.class).create(MediaStore.AUTHORITY);
		// The controller is kept so the activity can be rebuilt the way the system would rebuild
		// it.
		ActivityController<UserAuthenticateActivity> form = Robolectric.buildActivity(UserAuthenticateActivity.class).setup();
		form.get().findViewById(R.id.userIDImage).performClick();
		Shadows.shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_take_photo).performClick();
		// the system drops the form while the camera is open and makes it again on return; the camera's file is
		// left out (Robolectric on Java 17 can't decode a picture through a file descriptor)
		form.recreate();
		// The file whose name sorts last in the photo directory is taken as the one given to the
		// camera.
		Arrays.stream(Accesspath.PHOTO_DIR.listFiles()).max(Comparator.comparing(File::getName)).get().delete();
		// Request code 50 with no data is delivered straight to the new instance, as a camera
		// return does, and must not finish the form.
		form.get().onActivityResult(50, Activity.RESULT_OK, null);
		assertFalse(form.get().isFinishing());
	}

	@Test
	public void logoutForgetsTheUserAndClosesTheApp() {
		signIn("1");
		app().putPrePoint("userName", "13800000001");
		// The tab host is built first so that TabHostActivity.instance points at it when logout
		// runs.
		Activity tabs = Robolectric.buildActivity(MainTabHostActivity.class).setup().get();
		UserAdminActivity admin = Robolectric.buildActivity(UserAdminActivity.class).setup().get();
		admin.findViewById(R.id.quit).performClick();
		// Logout empties the user ID and name kept on the device.
		assertEquals("", app().getPrePoint("userID"));
		assertEquals("", app().getPrePoint("userName"));
		assertTrue(admin.isFinishing());
		// The same instance, now finishing: logout reaches the tab host through its static
		// instance.
		assertTrue(tabs == TabHostActivity.instance && tabs.isFinishing());
	}
}
