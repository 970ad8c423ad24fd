/*
 * Tests the address book screens. DeliveryAddressActivity lists a user's addresses and opens
 * AddAddrActivity to add one, or to edit one through a row's popup; the same popup also deletes.
 * DeliveryMenuAddressActivity lets a user pick an address while ordering and returns it as its
 * result. Robolectric does not start activities, so save() builds the form from the intent the
 * list started, fills and submits it, then hands a result back to the list. Assertions check both
 * the rows shown and the records in the server store.
 */
package com.zalvonix.chunan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvonix.chunan.JobTest;
import com.zalvonix.chunan.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class DeliveryAddressJobTest extends JobTest {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** the row the list shows at this position */
	private static View row(ListView list, int position) {
		// Rows appear only after the list's request returns. getChildAt counts attached row views,
		// so at least position + 1 rows must be laid out before the read.
		waitUntil(() -> list.getChildCount() > position);
		return list.getChildAt(position);
	}

	/** fills and saves the address form that list has opened, then hands the list the form's result */
	private static void save(Activity list, String name, String tel, String address) {
		ShadowActivity shadow = Shadows.shadowOf(list);
		// getNextStartedActivityForResult consumes the recorded start, so every call of save needs
		// a fresh click on add or edit before it.
		Intent intent = shadow.getNextStartedActivityForResult().intent;
		AddAddrActivity form = Robolectric.buildActivity(AddAddrActivity.class, intent).setup().get();
		((EditText) form.findViewById(R.id.edit_user)).setText(name);
		((EditText) form.findViewById(R.id.edit_phone)).setText(tel);
		((EditText) form.findViewById(R.id.edit_address)).setText(address);
		form.findViewById(R.id.btn_save).performClick();
		// The form finishes itself once the server accepts the address. Waiting on isFinishing
		// keeps the toast from being read before the reply arrives.
		waitUntil(form::isFinishing);
		assertEquals("地址提交成功", ShadowToast.getTextOfLatestToast());
		// The following assertions rely on the list refreshing when it receives this result, even
		// though the code is RESULT_CANCELED and no data comes with it.
		shadow.receiveResult(intent, Activity.RESULT_CANCELED, null);
	}

	@Test
	public void addressesAreAddedEditedAndDeleted() {
		signIn("1");
		DeliveryAddressActivity activity = Robolectric.buildActivity(DeliveryAddressActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.addrlist);

		activity.findViewById(R.id.btn_add_address).performClick();
		// peek leaves the start recorded, so save() below can take the same intent for the valid
		// submission after this empty one.
		Intent intent = Shadows.shadowOf(activity).peekNextStartedActivityForResult().intent;
		AddAddrActivity empty = Robolectric.buildActivity(AddAddrActivity.class, intent).setup().get();
		((EditText) empty.findViewById(R.id.edit_user)).setText("王小厨");
		empty.findViewById(R.id.btn_save).performClick();
		// The toast is read right after the click with no wait, so the empty-phone check runs on
		// the main thread before any reply could arrive.
		assertEquals("电话不能为空", ShadowToast.getTextOfLatestToast());
		save(activity, "王小厨", "13800000001", "北京市海淀区一号");
		assertEquals("北京市海淀区一号", text(row(list, 0), R.id.txt_addressInfo_adapter_address));
		activity.findViewById(R.id.btn_add_address).performClick();
		save(activity, "李大厨", "13800000002", "上海市二号");
		// The phone label joins the name and phone with a space, a single backslash and a space.
		assertEquals("李大厨 \\ 13800000002", text(row(list, 1), R.id.txt_addressInfo_adapter_phone));

		// edit the first through its popup
		row(list, 0).findViewById(R.id.ll_edit_addr_wrapper).performClick();
		// The popup is looked up through the application's shadow, which records the latest popup
		// window shown by any activity.
		PopupWindow popup = Shadows.shadowOf(app()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.add_edit).performClick();
		save(activity, "王小厨", "13800000001", "北京市海淀区三号");
		// The store is checked first, then the row is awaited separately, because the list
		// refreshes asynchronously.
		assertEquals("北京市海淀区三号", server.store.find("addresses", "name", "王小厨").optString("address"));
		waitUntil(() -> "北京市海淀区三号".equals(text(row(list, 0), R.id.txt_addressInfo_adapter_address)));

		// delete the second
		row(list, 1).findViewById(R.id.ll_edit_addr_wrapper).performClick();
		popup = Shadows.shadowOf(app()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.add_delete).performClick();
		waitForToast("地址删除成功");
		assertEquals(1, list.getAdapter().getCount());
		// After the delete, user 1 has one address left, both in the adapter and in the store.
		assertEquals(1, server.store.all("addresses", "userId", "1").size());
	}

	@Test
	public void anAddressPickedWhileOrderingIsHandedBack() throws Exception {
		signIn("1");
		DeliveryMenuAddressActivity empty = Robolectric.buildActivity(DeliveryMenuAddressActivity.class).setup().get();
		// With no stored addresses, the tip view becomes visible once the list request comes back
		// empty.
		waitUntil(() -> empty.findViewById(R.id.addr_tip).getVisibility() == View.VISIBLE);

		// The record is added after the empty screen was built, so a second activity has to be
		// built to load it.
		server.store.add("addresses", new JSONObject().put("id", "71").put("addrId", "71").put("userId", "1")
				.put("is_main", 1).put("name", "王小厨").put("tel", "13800000001").put("address", "北京市海淀区一号"));
		DeliveryMenuAddressActivity menu = Robolectric.buildActivity(DeliveryMenuAddressActivity.class).setup().get();
		ListView list = menu.findViewById(R.id.addrlist);
		row(list, 0).performClick();
		ShadowActivity shadow = Shadows.shadowOf(menu);
		// These asserts run right after the click, so the row tap sets result code 1 with the
		// address extras and finishes the menu synchronously on the main thread.
		assertTrue(menu.isFinishing());
		assertEquals(1, shadow.getResultCode());
		Intent result = shadow.getResultIntent();
		assertEquals("71", result.getStringExtra("id"));
		assertEquals("王小厨", result.getStringExtra("name"));
		assertEquals("13800000001", result.getStringExtra("tel"));
		assertEquals("北京市海淀区一号", result.getStringExtra("address"));
	}
}
