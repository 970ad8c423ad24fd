/*
 * Drives the settings screen: its list rows by position, the push switch, the update download and
 * the WeChat share popup. It checks toasts, started intents, bound receivers, cache contents and
 * the requests that WXAPIFactory captures. open builds a new SettingActivity through the full
 * lifecycle on each call, so two calls in one test show whether state outlives the screen. tapRow
 * needs the rows to be laid out as children of lv_tasks, so its position must be a row on screen.
 */
package com.zalvonix.chunan.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalvonix.chunan.JobTest;
import com.zalvonix.chunan.R;
import com.zalvonix.chunan.activity.ErweimaActivity;
import com.zalvonix.chunan.util.ImageFileCache;
import com.zalvonix.chunan.util.ReceiverUtil;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings tab: its rows, the push switch, the update check and sharing to WeChat. */
public class SettingJobTest extends JobTest {

	private SettingActivity open() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	private static void tapRow(SettingActivity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.lv_tasks);
		// getChildAt returns null for a position that is not a laid-out child; the same number is
		// passed as both position and id.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	@Test
	public void theQrCodeRowShowsTheAppsDownloadCode() throws Exception {
		SettingActivity setting = open();
		tapRow(setting, 1);
		Intent started = shadowOf(setting).getNextStartedActivity();
		assertEquals(ErweimaActivity.class.getName(), started.getComponent().getClassName());

		ErweimaActivity erweima = Robolectric.buildActivity(ErweimaActivity.class, started).setup().get();
		// The QR image is read back from the ImageView's bitmap and decoded with ZXing, so the
		// test checks the text the code holds, not its pixels.
		Bitmap code = ((BitmapDrawable) ((android.widget.ImageView) erweima.findViewById(R.id.erweima)).getDrawable())
				.getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
		assertEquals("http://203.0.113.10:17777/sioChuNanWeb/app/chunanandroid.apk", text);
	}

	@Test
	public void thePushSwitchStartsAndStopsPushAndKeepsItsState() {
		SettingActivity setting = open();
		setting.findViewById(R.id.slipButton_push).performClick();
		assertEquals("接收推送消息", ShadowToast.getTextOfLatestToast());
		// The first tap switches push on, and hasBind reports the binding for the context passed.
		assertTrue(ReceiverUtil.hasBind(setting));

		// a new settings screen starts switched on, so one tap stops push
		SettingActivity again = open();
		again.findViewById(R.id.slipButton_push).performClick();
		assertEquals("拒绝推送消息", ShadowToast.getTextOfLatestToast());
		assertFalse(ReceiverUtil.hasBind(again));
	}

	@Test
	public void clearingTheCacheEmptiesTheImageCacheAndTheCacheFolder() throws Exception {
		SettingActivity setting = open();
		String url = "http://203.0.113.10:17777/shopWeb/pictureUpload/pro201.png";
		// An 8x8 bitmap is stored under a product-picture URL, and a three-byte file dated a
		// minute back is written to the app cache directory, so both kinds of cached data exist
		// before the clear.
		new ImageFileCache().saveBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), url);
		assertNotNull(new ImageFileCache().getImage(url));
		File cached = new File(app().getCacheDir(), "page.html");
		Files.write(cached.toPath(), new byte[] { 1, 2, 3 });
		cached.setLastModified(System.currentTimeMillis() - 60000);

		// Row 3 clears the cache: the picture lookup must then return null and the file must be
		// gone.
		tapRow(setting, 3);
		assertEquals("缓存清理成功！", ShadowToast.getTextOfLatestToast());
		assertNull(new ImageFileCache().getImage(url));
		assertFalse(cached.exists());
	}

	@Test
	public void theSurveyRowSaysThereIsNoSurvey() {
		SettingActivity setting = open();
		tapRow(setting, 4);
		assertEquals("暂无需求调查", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(setting).getNextStartedActivity());
	}

	@Test
	public void checkingForAnUpdateSaysNewestOrDownloadsTheNewerApkAndOpensIt() throws Exception {
		SettingActivity setting = open();
		// Row 9 checks for an update. When the server has only the version it already had, the
		// check just toasts and opens no dialog.
		tapRow(setting, 9);
		waitForToast(setting.getString(R.string.checkVersionNowMsg));
		assertNull(ShadowDialog.getLatestDialog());

		server.store.add("versions", new JSONObject().put("version", "2"));
		tapRow(setting, 9);
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("有新的版本更新", ((TextView) dialog.findViewById(R.id.download_file_title)).getText().toString());

		// Tapping download fetches the apk. The next started activity marks the end of the
		// download: by then the bar's max and progress both equal the byte count, the dialog is
		// closed, and the file has been handed over to be opened.
		dialog.findViewById(R.id.down_bt).performClick();
		waitUntil(() -> shadowOf(setting).peekNextStartedActivity() != null);
		byte[] apk = server.store.file("/sioChuNanWeb/app/chunanandroid.apk");
		ProgressBar progress = (ProgressBar) dialog.findViewById(R.id.down_pb);
		assertEquals(apk.length, progress.getMax());
		assertEquals(apk.length, progress.getProgress());
		assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
		Intent open = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/vnd.android.package-archive", open.getType());
		// The opened file's bytes match the server's apk exactly, so the download is written in
		// full.
		assertArrayEquals(apk, Files.readAllBytes(new File(open.getData().getPath()).toPath()));
	}

	@Test
	public void sharingToWeChatNeedsWeChatThenSendsTheAppsPage() {
		SettingActivity setting = open();
		setting.findViewById(R.id.share).performClick();
		PopupWindow popup = shadowOf((android.app.Application) app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// When WeChat is not reported as installed, sharing to friends toasts, sends nothing and
		// still closes the popup.
		popup.getContentView().findViewById(R.id.share_hy).performClick();
		assertEquals(setting.getString(R.string.weixin_check_install_enable), ShadowToast.getTextOfLatestToast());
		assertNull(WXAPIFactory.getLastReq());
		assertFalse(popup.isShowing());

		// Once WeChat is reported installed, the moments button sends a timeline request with the
		// share title, the web page URL and a non-empty thumbnail.
		WXAPIFactory.setWXAppInstalled(true);
		setting.findViewById(R.id.share).performClick();
		popup = shadowOf((android.app.Application) app()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.share_pyq).performClick();
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals(setting.getString(R.string.weixin_share_title), req.message.title);
		assertEquals(setting.getString(R.string.weixin_share_url), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertTrue(req.message.thumbData.length > 0);
		assertFalse(popup.isShowing());
	}
}
