/*
 * Covers the product detail screen: its fields, picture gallery, favourite, paged reviews, shop
 * map and shop products. It also covers the shake-to-price flow that sets a price before ordering.
 * A shake is simulated by sending an accelerometer event to ShakeActivity's sensor manager; only x
 * varies, and 5 is ignored while 20 and -18 count. `shakesLeft` reads user 1's remaining shakes
 * from the store. The tests use it to check when a shake is charged: once it is used, or on
 * leaving, and still after a failed order request.
 */
package com.zalvonix.chunan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvonix.chunan.JobTest;
import com.zalvonix.chunan.R;
import com.zalvonix.chunan.gallery.ImageGallery;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.Arrays;

public class ProDetailJobTest extends JobTest {

	private static String text(ProDetailActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	/**
	 * Opens the detail of one product and waits until its name shows, so the returned screen is
	 * loaded.
	 */
	private static ProDetailActivity open(String proID, String proName) {
		Intent intent = new Intent(app(), ProDetailActivity.class).putExtra("proID", proID);
		ProDetailActivity detail = Robolectric.buildActivity(ProDetailActivity.class, intent).setup().get();
		waitUntil(() -> proName.equals(text(detail, R.id.proName)));
		return detail;
	}

	/** taps 摇价 and moves the phone: the accelerometer's x value decides whether it counts as a shake */
	private static ShakeActivity shake(ProDetailActivity detail, float x) {
		detail.findViewById(R.id.shakePrice).performClick();
		// Builds the shake screen from the Intent the click started, then moves the phone.
		ShakeActivity shake = Robolectric.buildActivity(ShakeActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		move(shake, x);
		return shake;
	}

	private static void move(ShakeActivity shake, float x) {
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// A new Sensor object is made each time; the event goes to the listeners registered on the
		// shake screen's sensor manager. Only x changes between calls, with y at 2 and z at 9.8.
		shadowOf((SensorManager) shake.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { x, 2, 9.8f }).build());
	}

	private static int shakesLeft() {
		// Gives 0 when the user record has no `shake` field.
		return server.store.find("users", "id", "1").optInt("shake");
	}

	/** the detail of a product: its pictures open the gallery, it can be kept, its reviews page, its shop is shown */
	@Test
	public void productDetailPicturesFavouriteReviewsAndShop() throws Exception {
		// Twenty reviews are added to the one already stored: 21 in total, which is 20 on the
		// first page and 1 on the second.
		for (int i = 1; i <= 20; i++) {
			server.store.add("evaluations", new JSONObject().put("userID", "1").put("proID", "201")
					.put("evaluateContext", "第" + i + "次买").put("date", "2016-06-01 10:00:00"));
		}
		signIn("1");
		ProDetailActivity detail = open("201", "红富士苹果");
		assertEquals("￥12.8", text(detail, R.id.proPrice));
		assertEquals("产地直供", text(detail, R.id.proPropaganda));
		assertEquals("已售出36件", text(detail, R.id.saleCount));
		assertEquals("共有评论数21条", text(detail, R.id.proEvaluation));
		assertEquals("杭州市西湖区延安路100号", text(detail, R.id.shopLocation));

		// the picture opens the gallery of the big pictures
		ViewPager pictures = detail.findViewById(R.id.proImagePager);
		// Waits until the pager has built its single picture page before clicking it.
		waitUntil(() -> pictures.getChildCount() == 1);
		pictures.getChildAt(0).performClick();
		Intent openGallery = shadowOf(detail).getNextStartedActivity();
		// The gallery receives a list holding only the one product picture's full path.
		assertEquals(Arrays.asList("http://203.0.113.10:17777/sioChuNanWeb/pictureUpload/pro201.png"),
				openGallery.getStringArrayListExtra("gallyImageList"));
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, openGallery).setup().get();
		assertEquals(1, ((ImageGallery) gallery.findViewById(R.id.gy)).getAdapter().getCount());
		assertEquals(1, ((LinearLayout) gallery.findViewById(R.id.ll)).getChildCount());

		// kept among the favourites
		detail.findViewById(R.id.collect).performClick();
		waitForToast("收藏成功");
		JSONObject kept = server.store.find("collections", "psID", "201");
		assertEquals("1", kept.getString("userID"));
		assertEquals("1", kept.getString("type"));

		// the reviews, newest first, twenty a page
		detail.findViewById(R.id.ll_proEvaluation).performClick();
		EvaluationListActivity reviews = Robolectric.buildActivity(EvaluationListActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		PullToRefreshListView list = reviews.findViewById(R.id.evaluationList);
		ListView rows = list.getRefreshableView();
		waitUntil(() -> rowTexts(rows, R.id.evaluationContext).size() == 20);
		// Newest first: the last review added (the twentieth) heads the list, with the user's
		// phone number masked.
		assertEquals("第20次买", rowTexts(rows, R.id.evaluationContext).get(0));
		assertEquals("138****0001", rowTexts(rows, R.id.evaluationUser).get(0));
		pull(list, true);
		waitUntil(() -> rowTexts(rows, R.id.evaluationContext).size() == 21);
		// The older stored review arrives alone on the second page, at index 20.
		assertEquals("很新鲜，很甜，下次还买", rowTexts(rows, R.id.evaluationContext).get(20));
		pull(list, true);
		waitForToast("已经是最后一页了~");

		// the shop on the map, and the shop's other products
		detail.findViewById(R.id.ll_shopLocation).performClick();
		BasicMapActivity map = Robolectric.buildActivity(BasicMapActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		LatLng shop = ((MapView) map.findViewById(R.id.map)).getMap().getMarkers().get(0).getPosition();
		assertEquals(30.2765, shop.latitude, 1e-9);
		// The first marker sits at the shop's stored coordinates, within 1e-9.
		assertEquals(120.158, shop.longitude, 1e-9);
		detail.findViewById(R.id.ll_checkShopPro).performClick();
		Intent shopPros = shadowOf(detail).getNextStartedActivity();
		assertEquals(ShopProActivity.class.getName(), shopPros.getComponent().getClassName());
		assertEquals("101", shopPros.getStringExtra("shopID"));
	}

	/** a shake sets a price within the product's range and uses a shake; ordering then opens the order form */
	@Test
	public void shakeAPriceThenOrder() throws Exception {
		server.store.find("users", "id", "1").put("shake", 2);
		signIn("1");
		ProDetailActivity detail = open("202", "海南香蕉");
		detail.findViewById(R.id.submitOrder).performClick();
		// Ordering before any shake is refused with a toast, and the screen stays.
		waitForToast("尚未定价，请点击摇价进行商品自主定价！");

		ShakeActivity shake = shake(detail, 5); // a light move is no shake
		assertEquals("", text(detail, R.id.price_afterShake));
		// The light move leaves the price empty and the shake screen open.
		assertFalse(shake.isFinishing());
		move(shake, 20);
		// The move of 20 counts and spends one shake: 2 becomes 1.
		waitForToast("摇价中，剩余1个爽点");
		String price = text(detail, R.id.price_afterShake);
		assertTrue(price, Double.parseDouble(price) >= 4.0 && Double.parseDouble(price) <= 6.5);

		detail.findViewById(R.id.submitOrder).performClick();
		waitUntil(detail::isFinishing);
		Intent order = shadowOf(detail).getNextStartedActivity();
		assertEquals(SubmitOrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(price, order.getStringExtra("price"));
		assertEquals("202", order.getStringExtra("proId"));
		assertEquals("5.0", order.getStringExtra("fee"));
		// Still 1 after ordering, so the shake was charged only once, not again when ordering.
		assertEquals(1, shakesLeft());
		SubmitOrderActivity form = Robolectric.buildActivity(SubmitOrderActivity.class, order).setup().get();
		assertEquals("海南香蕉", ((TextView) form.findViewById(R.id.tv_name)).getText().toString());
		// The form's total is the shaken price alone, with a currency sign and no fee added; for
		// example "5.2" shows as "￥5.2".
		assertEquals("￥" + price, ((TextView) form.findViewById(R.id.totalMoney)).getText().toString());
	}

	/** the shake screen still feels a shake after the phone's screen went off and on */
	@Test
	public void shakeAfterTheScreenWentOffAndOn() throws Exception {
		server.store.find("users", "id", "1").put("shake", 2);
		signIn("1");
		ProDetailActivity detail = open("202", "海南香蕉");
		detail.findViewById(R.id.shakePrice).performClick();
		ActivityController<ShakeActivity> shake = Robolectric.buildActivity(ShakeActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup();
		// Runs the lifecycle that a screen going off and on causes. The shake must still be felt
		// after `resume`.
		shake.pause().stop().restart().start().resume();
		move(shake.get(), 20);
		waitForToast("摇价中，剩余1个爽点");
		detail.findViewById(R.id.back).performClick();
		waitUntil(detail::isFinishing);
		// Leaving after the shake leaves 1, so the shake was charged once.
		assertEquals(1, shakesLeft());
	}

	/** an order request that fails keeps the shake it used, and leaving then charges it */
	@Test
	public void aFailedOrderRequestLeavesTheUsedShakeToBeCharged() throws Exception {
		server.store.find("users", "id", "1").put("shake", 2);
		signIn("1");
		ProDetailActivity detail = open("202", "海南香蕉");
		shake(detail, 20);
		// The server is taken down only for the order request, which fails with the app's error
		// message.
		serverDown();
		detail.findViewById(R.id.submitOrder).performClick();
		waitForToast(app().getString(R.string.error_msg));
		// The server is back before leaving, so the charge made on leaving reaches the store.
		serverUp();
		detail.findViewById(R.id.back).performClick();
		waitUntil(detail::isFinishing);
		assertEquals(1, shakesLeft());
	}

	/** no shaking before signing in or without shakes; an unpaid order of the product refuses a new one; leaving gives the price up */
	@Test
	public void shakeAndOrderRefusals() throws Exception {
		// No sign-in yet, so shaking and keeping a favourite are both refused with a login toast.
		ProDetailActivity guest = open("202", "海南香蕉");
		guest.findViewById(R.id.shakePrice).performClick();
		waitForToast("尚未登陆，请先登录！");
		guest.findViewById(R.id.collect).performClick();
		waitForToast("尚未登录，请先登录！");

		signIn("1");
		open("202", "海南香蕉").findViewById(R.id.shakePrice).performClick();
		// User 1 has no shakes at this point, so shaking is refused.
		waitForToast("爽点不足！");

		server.store.find("users", "id", "1").put("shake", 2);
		// An unpaid order (state "1") of the same product blocks a new order.
		server.store.add("orders", new JSONObject().put("userID", "1").put("proID", "202").put("orderState", "1"));
		ProDetailActivity detail = open("202", "海南香蕉");
		shake(detail, 20);
		detail.findViewById(R.id.submitOrder).performClick();
		waitForToast("该商品您有未支付的订单，暂不能提交订单！");
		assertEquals(1, shakesLeft());
		// The refused order still charged the shake (1 left), and the detail stays open.
		assertFalse(detail.isFinishing());

		ProDetailActivity leaving = open("202", "海南香蕉");
		// A move of -18 counts as a shake too. Leaving then charges it, so 1 becomes 0.
		shake(leaving, -18);
		leaving.findViewById(R.id.back).performClick();
		waitUntil(leaving::isFinishing);
		assertEquals(0, shakesLeft());
	}
}
