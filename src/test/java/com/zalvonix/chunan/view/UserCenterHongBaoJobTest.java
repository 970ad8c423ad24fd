/*
 * Checks the red-packet parts of the user centre. A pending packet for the signed-in user pops up
 * a window on a newly built screen, and sending a packet goes through WeChat only when WeChat is
 * reported as installed. latestPopup reads the popup most recently shown for the application, so
 * each check sees the window that the last tap opened.
 */
package com.zalvonix.chunan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalvonix.chunan.JobTest;
import com.zalvonix.chunan.R;
import com.zalvonix.chunan.activity.HongBaoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The user centre: the red-packet popup when one is waiting, and sending one through WeChat. */
public class UserCenterHongBaoJobTest extends JobTest {

	@Test
	public void aWaitingPacketPopsUpAndOpensTheList() throws Exception {
		signIn("1");
		// Waiting for the account number shows that the profile has loaded, so having no popup at
		// that point means none is shown without a packet.
		UserCenterActivity none = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		waitUntil(() -> "13800000001".equals(((TextView) none.findViewById(R.id.userAccount)).getText().toString()));
		assertTrue(latestPopup() == null);

		// A packet in state 1 addressed to user 1; only a screen built after the packet is stored
		// shows the popup.
		server.store.add("hongbao", new JSONObject().put("rId", "h1").put("type", "1").put("state", "1")
				.put("shakeCount", "5").put("sendUserId", "").put("receiveUserId", "1"));
		UserCenterActivity activity = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		waitUntil(() -> latestPopup() != null && latestPopup().isShowing());
		// Receiving the packet opens the packet list and closes the popup.
		latestPopup().getContentView().findViewById(R.id.receive_hongbao).performClick();
		assertEquals(HongBaoActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertFalse(latestPopup().isShowing());
	}

	@Test
	public void aPacketIsSentByWeChatWhenItIsInstalled() throws Exception {
		signIn("1");
		UserCenterActivity activity = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		activity.findViewById(R.id.ll_send_hongbao).performClick();
		latestPopup().getContentView().findViewById(R.id.share_hy).performClick();
		waitForToast("未安装微信或微信版本过低");
		assertTrue(WXAPIFactory.getLastReq() == null);

		WXAPIFactory.setWXAppInstalled(true);
		activity.findViewById(R.id.ll_send_hongbao).performClick();
		latestPopup().getContentView().findViewById(R.id.share_pyq).performClick();
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		// The shared page carries the sender's id, here user 1.
		assertEquals("http://203.0.113.10:17777/sioChuNanWeb/hongbao.html?userID=1",
				((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertFalse(latestPopup().isShowing());
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}
