/*
 * Walks a seller through the app. A buyer without a shop applies through the agreement and the
 * registration form, locating the shop with a simulated GPS reading. The seeded owner reaches
 * ShopCenterActivity from 我的 through shopCenter(). From the centre, tests check out pickup orders
 * by typed or scanned ids, list shop orders, upload, edit and delete products through the
 * category, ratio and time popups, and answer refund requests. Every activity is built from the
 * intent the previous one started, results are fed back with receiveResult, and assertions read
 * the server store.
 */
package com.zalvonix.chunan.activity;

import static com.zalvonix.chunan.activity.OrderJobTest.next;
import static com.zalvonix.chunan.activity.OrderJobTest.popupView;
import static com.zalvonix.chunan.activity.OrderJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvonix.chunan.JobTest;
import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.MipcaActivityCapture;
import com.zalvonix.chunan.view.UserCenterActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs of a seller: become a merchant, and the merchant centre (pickup, shop orders, products, refunds). */
public class MerchantJobTest extends JobTest {

	/** The seeded shop owner signs in and taps 商家中心 in 我的. */
	public static ShopCenterActivity shopCenter() {
		// User 1 owns the seeded shop, so 我的 shows the merchant entry, but only after the user
		// request has returned.
		signIn("1");
		UserCenterActivity user = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		waitUntil(() -> user.findViewById(R.id.ll_enter_shang).getVisibility() == View.VISIBLE);
		user.findViewById(R.id.ll_enter_shang).performClick();
		// next(user) supplies the intent the user centre started, so the centre receives that
		// intent's extras.
		ShopCenterActivity centre = Robolectric.buildActivity(ShopCenterActivity.class, next(user)).setup().get();
		waitUntil(() -> "厨男鲜果店".equals(text(centre, R.id.shopName)));
		return centre;
	}

	private static int rows(ListView list) {
		// Counting the wrapped adapter leaves out the pull-to-refresh header and footer. ListView
		// returns a HeaderViewListAdapter only when such views exist; otherwise this cast fails.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void aBuyerAppliesForAShopWithItsLocation() throws Exception {
		// User 9001 owns no shop, so 我的 shows the apply entry instead of the merchant centre.
		signIn("9001");
		UserCenterActivity user = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		waitUntil(() -> user.findViewById(R.id.ll_reg_shang).getVisibility() == View.VISIBLE);
		user.findViewById(R.id.ll_reg_shang).performClick();
		RegRightsActivity rights = Robolectric.buildActivity(RegRightsActivity.class, next(user)).setup().get();
		rights.findViewById(R.id.agree).performClick();
		RegShangActivity form = Robolectric.buildActivity(RegShangActivity.class, next(rights)).setup().get();
		Spinner type = form.findViewById(R.id.shopType);
		// The shop types load from the server, and the spinner holds four entries once they
		// arrive.
		waitUntil(() -> type.getAdapter().getCount() == 4);

		form.findViewById(R.id.reg).performClick();
		waitForToast("请完善信息！");

		// 商铺位置：定位后确定
		form.findViewById(R.id.getLocation).performClick();
		Intent locate = next(form);
		GetLocationActivity location = Robolectric.buildActivity(GetLocationActivity.class, locate).setup().get();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.25);
		fix.setLongitude(120.16);
		fix.setTime(System.currentTimeMillis());
		// The location goes to the application's LocationManager, which GetLocationActivity also
		// listens to. The screen shows the coordinates once it receives them.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		waitUntil(() -> text(location, R.id.shopLocation).contains("30.25"));
		location.findViewById(R.id.confirm).performClick();
		// Confirm sets the location screen's result. receiveResult hands that result to the form
		// for the intent it started, as the system would on return.
		shadowOf(form).receiveResult(locate, shadowOf(location).getResultCode(), shadowOf(location).getResultIntent());
		assertEquals("30.25", text(form, R.id.latitude));

		((EditText) form.findViewById(R.id.shopName)).setText("小明果园");
		((EditText) form.findViewById(R.id.phone_number)).setText("13800009001");
		((EditText) form.findViewById(R.id.address)).setText("杭州市西湖区文三路1号");
		// Position 2 ends up as shopTypeID "2" in the stored application, as the assertion below
		// checks.
		type.setSelection(2, false);
		waitUntil(() -> type.getSelectedItemPosition() == 2);
		form.findViewById(R.id.reg).performClick();
		waitForToast("申请成功，等待管理人员审批！");
		JSONObject shop = server.store.find("shops", "userID", "9001");
		assertEquals("小明果园", shop.getString("shopName"));
		assertEquals("2", shop.getString("shopTypeID"));
		assertEquals("120.16", shop.getString("shopLongitude"));
		// The new shop is stored with shopState "1". A second tap on the apply entry then only
		// toasts that the application is pending and starts nothing.
		assertEquals("1", shop.getString("shopState"));

		user.findViewById(R.id.ll_reg_shang).performClick();
		waitForToast("您已提交申请，请等待管理员审批！");
		assertNull(shadowOf(user).getNextStartedActivity());
	}

	/**
	 * Types an id into the latest alert dialog and submits it. A refused id leaves the dialog
	 * open, so consecutive calls keep reusing the same dialog.
	 */
	private static void checkOut(String orderId, String toast) {
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.orderId)).setText(orderId);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.submitCommit).performClick();
		waitForToast(toast);
	}

	@Test
	public void theShopChecksOutAPaidPickupOrderAndListsItsOrders() throws Exception {
		ShopCenterActivity centre = shopCenter();
		assertEquals("2", text(centre, R.id.proCount));
		assertEquals("23.00元", text(centre, R.id.totalSaleMoney));

		centre.findViewById(R.id.ll_commit_order).performClick();
		// Each seeded order tests one refusal in turn: an empty id, an unpaid order, another
		// shop's order, and an order whose state does not allow pickup.
		checkOut("", "请扫描提货二维码~");
		checkOut("9103", "该订单尚未付款！");
		checkOut("9109", "该订单非此商铺订单！");
		checkOut("9102", "该订单不符合提货要求！");
		// 扫描买家的提货二维码
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.smOrderId).performClick();
		Intent scan = next(centre);
		assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
		// The scanned id arrives as the "result" extra of the capture screen's result, and the
		// submit below uses it.
		shadowOf(centre).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "9101"));
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.submitCommit).performClick();
		waitForToast("成功提货 完成交易！");
		// A completed pickup leaves orderState "4", and checking the same order again is refused
		// as already picked up.
		assertEquals("4", server.store.find("orders", "id", "9101").getString("orderState"));
		centre.findViewById(R.id.ll_commit_order).performClick();
		checkOut("9101", "该订单已提货！");

		centre.findViewById(R.id.ll_mine_order).performClick();
		ShopOrderActivity orders = Robolectric.buildActivity(ShopOrderActivity.class, next(centre)).setup().get();
		ListView list = ((PullToRefreshListView) orders.findViewById(R.id.orderList)).getRefreshableView();
		waitUntil(() -> rows(list) == 8);
		View first = list.getAdapter().getView(1, null, list);
		list.performItemClick(first, 1, 1);
		Intent detail = next(orders);
		assertEquals("9110", detail.getStringExtra("orderID"));
		// The first listed order is 9110, opened with type 0.
		assertEquals(0, detail.getIntExtra("type", 1));
	}

	@Test
	public void theShopUploadsAProductWithCategoryRatioTimeAndPicture() throws Exception {
		ShopCenterActivity centre = shopCenter();
		centre.findViewById(R.id.ll_upload_pro).performClick();
		UploadProActivity upload = Robolectric.buildActivity(UploadProActivity.class, next(centre)).setup().get();
		((EditText) upload.findViewById(R.id.proName)).setText("黄岩蜜桔");
		((EditText) upload.findViewById(R.id.pro_lowPrice)).setText("6");
		((EditText) upload.findViewById(R.id.pro_highPrice)).setText("9.9");
		((EditText) upload.findViewById(R.id.proTiCheng)).setText("0.5");
		((EditText) upload.findViewById(R.id.proContent)).setText("台州黄岩蜜桔");
		((EditText) upload.findViewById(R.id.proPropaganda)).setText("皮薄汁多");

		// 类别：水果 → 时令水果
		waitUntil(() -> {
			// The click is retried inside waitUntil because the popup opens only once the
			// categories have loaded from the server.
			upload.findViewById(R.id.chooseProType).performClick();
			return shadowOf(app()).getLatestPopupWindow() != null;
		});
		ListView level1 = (ListView) popupView(R.id.typeList1);
		// Position 4 in the first level and 1 in the second give the label 水果--时令水果 and the typeID
		// 51 asserted below.
		level1.performItemClick(null, 4, 4);
		ListView level2 = (ListView) popupView(R.id.typeList2);
		level2.performItemClick(null, 1, 1);
		popupView(R.id.confirm).performClick();
		assertEquals("水果--时令水果", text(upload, R.id.chooseProType));

		upload.findViewById(R.id.submit).performClick();
		// Submitting without a picture is refused even though the other fields are filled.
		waitForToast("请选择商品图片！");

		upload.findViewById(R.id.chooseProBiLi).performClick();
		((EditText) popupView(R.id.et_num)).setText("0.1");
		popupView(R.id.okBL).performClick();
		upload.findViewById(R.id.chooseParticipateTime).performClick();
		((EditText) popupView(R.id.et_time_num)).setText("7");
		popupView(R.id.okTime).performClick();

		// 图片：相册选图后裁剪
		upload.findViewById(R.id.xiangce).performClick();
		Intent pick = next(upload);
		// The picked image leads to a crop intent. The 350 by 350 bitmap returned as "data" from
		// the crop is the picture uploaded on submit.
		shadowOf(upload).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = next(upload);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(upload).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(350, 350, Bitmap.Config.ARGB_8888)));

		upload.findViewById(R.id.submit).performClick();
		waitForToast("上传成功");
		JSONObject pro = server.store.find("products", "proName", "黄岩蜜桔");
		assertEquals("101", pro.getString("shopID"));
		assertEquals("51", pro.getString("typeID"));
		assertEquals("0.1", pro.getString("proPercentage"));
		assertEquals("7", pro.getString("participateDate"));
		// The upload is stored as a file under /web/pictureUpload named by proImage, and a
		// non-empty file shows the bytes arrived.
		assertTrue(server.store.file("/web/pictureUpload/" + pro.getString("proImage")).length > 0);
	}

	@Test
	public void theShopEditsAndDeletesItsProducts() throws Exception {
		ShopCenterActivity centre = shopCenter();
		centre.findViewById(R.id.ll_checkUpload_Pro).performClick();
		ShopProActivity products = Robolectric.buildActivity(ShopProActivity.class, next(centre)).setup().get();
		ListView list = ((PullToRefreshListView) products.findViewById(R.id.proList)).getRefreshableView();
		waitUntil(() -> rows(list) == 2);

		View apple = list.getAdapter().getView(1, null, list);
		list.performItemClick(apple, 1, 1);
		UploadProActivity edit = Robolectric.buildActivity(UploadProActivity.class, next(products)).setup().get();
		// The product loads asynchronously in edit mode. Waiting for its name keeps the edits
		// below from being overwritten by the loaded values.
		waitUntil(() -> "红富士苹果".equals(text(edit, R.id.proName)));
		((EditText) edit.findViewById(R.id.pro_highPrice)).setText("13.8");
		waitUntil(() -> {
			edit.findViewById(R.id.chooseProType).performClick();
			return shadowOf(app()).getLatestPopupWindow() != null;
		});
		((ListView) popupView(R.id.typeList1)).performItemClick(null, 4, 4);
		((ListView) popupView(R.id.typeList2)).performItemClick(null, 2, 2);
		popupView(R.id.confirm).performClick();
		edit.findViewById(R.id.submit).performClick();
		waitForToast("修改成功");
		JSONObject pro = server.store.find("products", "id", "201");
		assertEquals("13.8", pro.getString("proHighPrice"));
		assertEquals("52", pro.getString("typeID"));
		// proImage keeps its stored file name because no new picture was chosen.
		assertEquals("pro201.png", pro.getString("proImage"));

		// 长按商品：删除弹窗，不再打开编辑
		View banana = list.getAdapter().getView(2, null, list);
		// The long-click listener returns true, consuming the event, so it shows the delete popup
		// instead of the edit screen an item click opens.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, banana, 2, 2));
		popupView(R.id.deletePro).performClick();
		waitForToast("删除成功！");
		assertNull(server.store.find("products", "id", "202"));
		assertEquals(1, rows(list));
	}

	/** a category without subcategories, chosen after going back from a subcategory, is named alone */
	@Test
	public void aCategoryChosenAfterGoingBackIsNamedAlone() {
		ShopCenterActivity centre = shopCenter();
		centre.findViewById(R.id.ll_upload_pro).performClick();
		UploadProActivity upload = Robolectric.buildActivity(UploadProActivity.class, next(centre)).setup().get();
		waitUntil(() -> {
			upload.findViewById(R.id.chooseProType).performClick();
			return shadowOf(app()).getLatestPopupWindow() != null;
		});
		((ListView) popupView(R.id.typeList1)).performItemClick(null, 4, 4); // 水果
		((ListView) popupView(R.id.typeList2)).performItemClick(null, 1, 1); // 时令水果
		((ListView) popupView(R.id.typeList2)).performItemClick(null, 0, 0); // 上一级
		((ListView) popupView(R.id.typeList1)).performItemClick(null, 0, 0); // 粮油干货
		// After going back from 时令水果, picking 粮油干货 must not keep the earlier parent in the label,
		// and its type id 1 goes into proType.
		popupView(R.id.confirm).performClick();
		assertEquals("粮油干货", text(upload, R.id.chooseProType));
		assertEquals("1", text(upload, R.id.proType));
	}

	/** a product whose name alone is changed keeps its category, share and date */
	@Test
	public void theShopRenamesAProductAndKeepsTheRest() throws Exception {
		signIn("1");
		// The screen is built directly with the extras the product list passes for editing,
		// skipping the centre.
		UploadProActivity edit = Robolectric.buildActivity(UploadProActivity.class,
				new Intent().putExtra("proID", "201").putExtra("shopID", "101").putExtra("type", 0)).setup().get();
		waitUntil(() -> "红富士苹果".equals(text(edit, R.id.proName)));
		((EditText) edit.findViewById(R.id.proName)).setText("烟台红富士");
		edit.findViewById(R.id.submit).performClick();
		waitForToast("修改成功");
		JSONObject pro = server.store.find("products", "id", "201");
		assertEquals("烟台红富士", pro.getString("proName"));
		// Only the name changed, so typeID, proPercentage and participateDate keep their seeded
		// values.
		assertEquals("51", pro.getString("typeID"));
		assertEquals("0.05", pro.getString("proPercentage"));
		assertEquals("2016-05-01", pro.getString("participateDate"));
	}

	/** a pull of the shop's orders whose reply fails ends the refresh and shows the failed view */
	@Test
	public void aFailedPullOfTheShopOrdersEndsTheRefresh() throws Exception {
		signIn("1");
		ShopOrderActivity orders = Robolectric.buildActivity(ShopOrderActivity.class,
				new Intent().putExtra("shopID", "101")).setup().get();
		PullToRefreshListView pullList = orders.findViewById(R.id.orderList);
		waitUntil(() -> rows(pullList.getRefreshableView()) == 8);
		// The first load has already succeeded with eight rows, so only the failed pull can show
		// the failed view.
		pullWithTheServerDown(pullList);
		assertTrue(orders.findViewById(R.id.refresh_failed_orderList).isShown());
	}

	@Test
	public void theShopAgreesToOneRefundAndRefusesAnother() throws Exception {
		ShopCenterActivity centre = shopCenter();
		centre.findViewById(R.id.ll_mine_refund_order).performClick();
		RefundOrderActivity refunds = Robolectric.buildActivity(RefundOrderActivity.class, next(centre)).setup().get();
		ListView list = ((PullToRefreshListView) refunds.findViewById(R.id.orderList)).getRefreshableView();
		waitUntil(() -> rows(list) == 2);
		View first = list.getAdapter().getView(1, null, list);
		// Position 1 is the first refund row after the header.
		assertEquals("退款中", text(first, R.id.orderState));

		// 已提货的订单：拒绝退货
		list.performItemClick(first, 1, 1);
		RefundOrderDetailActivity done = Robolectric.buildActivity(RefundOrderDetailActivity.class, next(refunds)).setup().get();
		waitUntil(() -> "已提货".equals(text(done, R.id.order_state)));
		assertTrue(done.findViewById(R.id.cancel_refund).isClickable());
		done.findViewById(R.id.cancel_refund).performClick();
		// Refusing the picked-up order finishes the detail screen and sets the order's orderRefund
		// to -2.
		waitUntil(() -> done.isFinishing());
		assertEquals(-2, server.store.find("orders", "id", "9110").getInt("orderRefund"));

		// 已付款未提货的订单：不能拒绝；同意退货，收到退货后申请平台退款
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		Intent open = next(refunds);
		RefundOrderDetailActivity paid = Robolectric.buildActivity(RefundOrderDetailActivity.class, open).setup().get();
		waitUntil(() -> "已付款，未提货".equals(text(paid, R.id.order_state)));
		assertEquals(View.VISIBLE, paid.findViewById(R.id.shang_refund_btn_layout).getVisibility());
		// For a paid order not yet picked up, the refusal button is present but not clickable, so
		// only agreeing is possible.
		assertFalse(paid.findViewById(R.id.cancel_refund).isClickable());
		paid.findViewById(R.id.tongyi_refund).performClick();
		waitForToast("已同意该订单的退货申请！");
		// Agreeing moves orderRefund to 2. A fresh detail screen built from the same intent then
		// shows the refund layout, whose button asks for the platform refund and moves orderRefund
		// to 3.
		assertEquals(2, server.store.find("orders", "id", "9106").getInt("orderRefund"));
		RefundOrderDetailActivity agreed = Robolectric.buildActivity(RefundOrderDetailActivity.class, open).setup().get();
		waitUntil(() -> agreed.findViewById(R.id.refund_layout).getVisibility() == View.VISIBLE);
		agreed.findViewById(R.id.tongyi_refund_pay).performClick();
		waitForToast("已确认并申请平台退款！");
		assertEquals(3, server.store.find("orders", "id", "9106").getInt("orderRefund"));
	}
}
