/*
 * Tests the user centre through its lifecycle: signed out and signed in, the red-packet popup,
 * daily sign-in points, avatar upload and the farmer entry. After server records change, the
 * controller is driven through pause, stop, restart and resume, which shows that each restart
 * reloads the profile from the server. Results of started activities are fed back with
 * ShadowActivity.receiveResult, in the order the screen starts them.
 */
package com.zalvonix.chunan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvonix.chunan.JobTest;
import com.zalvonix.chunan.R;
import com.zalvonix.chunan.activity.UserAuthenticateActivity;
import com.zalvonix.chunan.farmer.activity.FramActivity;
import com.zalvonix.chunan.popupwindow.HongbaoPopUpWindow;
import com.zalvonix.chunan.popupwindow.SelectPicPopUpWindow;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class UserCenterJobTest extends JobTest {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void userCentreShowsTheProfileAfterLoginAndTheRedPacketOnce() throws Exception {
		ActivityController<UserCenterActivity> controller = Robolectric.buildActivity(UserCenterActivity.class).setup();
		UserCenterActivity activity = controller.get();
		ShadowActivity shadow = Shadows.shadowOf(activity);
		// Signed out, the login layout shows and the profile layout is hidden.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_login).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.mineInfoLayout).getVisibility());

		activity.findViewById(R.id.btnLogin).performClick();
		Intent login = shadow.getNextStartedActivityForResult().intent;
		assertEquals(UserActivity.class.getName(), login.getComponent().getClassName());
		// The packet is stored before signing in, so it is pending when the profile first loads.
		server.store.add("hongbao", new JSONObject().put("rId", "9").put("type", "1").put("state", "1")
				.put("sendUserId", "").put("receiveUserId", "1").put("shakeCount", "10"));
		signIn("1");
		// A RESULT_CANCELED answer is enough: the profile loads once signIn has run.
		shadow.receiveResult(login, Activity.RESULT_CANCELED, null);
		waitUntil(() -> "13800000001".equals(text(activity, R.id.userAccount)));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.mineInfoLayout).getVisibility());
		assertEquals("昵称：厨男用户", text(activity, R.id.nickName));
		assertEquals("未设置签名", text(activity, R.id.sign));
		// Profile labels come from user 1 on the server: one evaluation and no points yet. An
		// unset signature shows 未设置签名.
		assertEquals("1", text(activity, R.id.evaluation_num));
		assertEquals("0", text(activity, R.id.shake_num));
		PopupWindow hongbao = Shadows.shadowOf(app()).getLatestPopupWindow();
		assertTrue(hongbao instanceof HongbaoPopUpWindow);
		assertTrue(hongbao.isShowing());
		hongbao.getContentView().findViewById(R.id.alter_colse).performClick();
		assertFalse(hongbao.isShowing());

		// shown once per screen, not again on the next refresh
		server.store.find("users", "id", "1").put("nickName", "小厨");
		// The restart reloads the profile and picks up the new nickname, while the popup stays
		// closed.
		controller.pause().stop().restart().resume();
		waitUntil(() -> "昵称：小厨".equals(text(activity, R.id.nickName)));
		assertFalse(hongbao.isShowing());
		// The latest popup is still the same window object, so none was created again on refresh.
		assertTrue(hongbao == Shadows.shadowOf(app()).getLatestPopupWindow());
	}

	@Test
	public void dailySignInGivesPointsOnceADay() {
		signIn("1");
		UserCenterActivity activity = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		waitUntil(() -> "0".equals(text(activity, R.id.shake_num)));
		activity.findViewById(R.id.ll_mine_sign).performClick();
		// Signing in raises the count from 0 to 5, and the toast uses a custom view whose toastMsg
		// shows the points gained.
		waitUntil(() -> "5".equals(text(activity, R.id.shake_num)));
		assertEquals("5", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastMsg)).getText().toString());
		activity.findViewById(R.id.ll_mine_sign).performClick();
		waitForToast("今天已经签到过了");
		// The second tap leaves the server's total at 5, not 10.
		assertEquals(5, server.store.find("users", "id", "1").optInt("shake"));
	}

	@Test
	public void avatarIsPickedCroppedUploadedAndShownAgain() throws Exception {
		signIn("1");
		UserCenterActivity activity = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		ShadowActivity shadow = Shadows.shadowOf(activity);
		waitUntil(() -> "13800000001".equals(text(activity, R.id.userAccount)));
		ImageView avatar = activity.findViewById(R.id.userImage);

		avatar.performClick();
		PopupWindow menu = Shadows.shadowOf(app()).getLatestPopupWindow();
		assertTrue(menu instanceof SelectPicPopUpWindow);
		menu.getContentView().findViewById(R.id.btn_pick_photo).performClick();
		assertFalse(menu.isShowing());
		// Each result fed back starts the next step: the picked URI leads to a crop request, and
		// the bitmap from the crop, passed in the data extra, is uploaded.
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xFF3366CC);
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitForToast("上传成功！");

		// The user record points to a picture record, and that record's pic names the file the
		// server stored.
		String pictureId = server.store.find("users", "id", "1").getString("userImage");
		String file = server.store.find("pictures", "id", pictureId).getString("pic");
		assertNotNull(server.store.file("/sioChuNanWeb/userPictureUpload/" + file));
		// shown again: the uploaded picture, made round at 160 px (the default avatar is 64 px)
		waitUntil(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 160);
	}

	@Test
	public void farmerEntryFollowsTheVerificationState() throws Exception {
		signIn("1");
		ActivityController<UserCenterActivity> controller = Robolectric.buildActivity(UserCenterActivity.class).setup();
		UserCenterActivity activity = controller.get();
		// AuthorizedState in the app's preferences follows the user's rzState after each load, so
		// the test waits for it before each tap.
		waitUntil(() -> "1".equals(app().getPrePoint("AuthorizedState")));
		activity.findViewById(R.id.ll_farmer).performClick();
		assertEquals(UserAuthenticateActivity.class.getName(),
				Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// rzState 2 gives a waiting toast instead of a screen, and 3 opens the farmer screen.
		server.store.find("users", "id", "1").put("rzState", "2");
		controller.pause().stop().restart().resume();
		waitUntil(() -> "2".equals(app().getPrePoint("AuthorizedState")));
		activity.findViewById(R.id.ll_farmer).performClick();
		assertEquals("认证正在审核中，请耐心等待哦！", ShadowToast.getTextOfLatestToast());

		server.store.find("users", "id", "1").put("rzState", "3");
		controller.pause().stop().restart().resume();
		waitUntil(() -> "3".equals(app().getPrePoint("AuthorizedState")));
		activity.findViewById(R.id.ll_farmer).performClick();
		assertEquals(FramActivity.class.getName(),
				Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
