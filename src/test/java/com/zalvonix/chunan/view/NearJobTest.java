/*
 * Covers the Near tab: shops around the located position, shown as AMap markers and as a list that
 * btn_change switches between. It also covers a server answer with null fields and a recreated
 * activity. The map needs a location fix first; until locateAt is called, the switch stays on the
 * map and only toasts.
 */
package com.zalvonix.chunan.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.zalvonix.chunan.JobTest;
import com.zalvonix.chunan.R;
import com.zalvonix.chunan.activity.ShopProActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

public class NearJobTest extends JobTest {

	/** the Near tab: shops within 3 km on the map once located, their info window opens the shop; the list of them */
	@Test
	public void nearbyShopsOnTheMapAndInTheList() {
		NearActivity near = Robolectric.buildActivity(NearActivity.class).setup().get();
		TextView title = near.findViewById(R.id.title);
		assertEquals("地图显示", title.getText().toString());
		near.findViewById(R.id.btn_change).performClick(); // no fix yet: no list
		waitForToast("正在定位当前位置......");
		assertEquals("地图显示", title.getText().toString());

		locateAt(30.2765, 120.158);
		AMap map = ((MapView) near.findViewById(R.id.map)).getMap();
		List<Marker> markers = map.getMarkers();
		// Two markers, in the server's order; each marker carries the shop's name in its snippet
		// and its address in its title.
		waitUntil(() -> markers.size() == 2); // shop 103 is 6 km away
		assertEquals("厨男鲜果店", markers.get(0).getSnippet());
		assertEquals("杭州市拱墅区湖墅南路28号", markers.get(1).getTitle());
		// The marker is clicked before its info window, and the info window then opens shop 102
		// with type 1.
		map.clickMarker(markers.get(1));
		map.clickInfoWindow(markers.get(1));
		Intent shop = shadowOf(near).getNextStartedActivity();
		assertEquals(ShopProActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("102", shop.getStringExtra("shopID"));
		assertEquals("1", shop.getStringExtra("type"));

		near.findViewById(R.id.btn_change).performClick();
		assertEquals("列表显示", title.getText().toString());
		// The list view exists only after the switch, so the test waits for it before reading
		// rows.
		waitUntil(() -> near.findViewById(R.id.list) != null);
		ListView list = near.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("厨男鲜果店", "绿园蔬菜铺"), rowTexts(list, R.id.shangName));
		// Distances are shown with two decimals and a km suffix.
		assertEquals("0.00km", rowTexts(list, R.id.km).get(0));
		clickRow(list, 1);
		assertEquals("102", shadowOf(near).getNextStartedActivity().getStringExtra("shopID"));

		near.findViewById(R.id.btn_change).performClick();
		assertEquals("地图显示", title.getText().toString());
	}

	/** a shop whose name and address the server answers as JSON null still gets its marker, and so do the shops after it */
	@Test
	public void aShopWithoutNameOrAddressStillGetsItsMarker() {
		NearActivity near = Robolectric.buildActivity(NearActivity.class).setup().get();
		// hd is the map's private handler. Posting a message with what 37 and a jsonMsg bundle
		// feeds it a server answer without making a request.
		Handler hd = ReflectionHelpers.getField(near.ditu, "hd");
		Message answer = hd.obtainMessage(37);
		Bundle b = new Bundle();
		b.putString("jsonMsg", "{\"success\":true,\"shops\":["
				+ "{\"shopID\":\"201\",\"shopName\":null,\"shopLocation\":null,\"shopLatitude\":\"30.2765\",\"shopLongitude\":\"120.158\"},"
				+ "{\"shopID\":\"202\",\"shopName\":\"绿园蔬菜铺\",\"shopLocation\":\"湖墅南路\",\"shopLatitude\":\"30.28\",\"shopLongitude\":\"120.16\"}]}");
		answer.setData(b);
		hd.sendMessage(answer);
		// The condition is already met; the wait is used so the posted message is handled before
		// the markers are read.
		waitUntil(() -> true);
		List<Marker> markers = ((MapView) near.findViewById(R.id.map)).getMap().getMarkers();
		assertEquals(2, markers.size());
		// The second shop's marker still carries its name, so a null in the first shop stops
		// neither that shop nor the ones after it.
		assertEquals("绿园蔬菜铺", markers.get(1).getSnippet());
	}

	/** the screen turned (recreated) shows one map, and 切换 still opens the list */
	@Test
	public void aTurnedScreenShowsOneMap() {
		ActivityController<NearActivity> controller = Robolectric.buildActivity(NearActivity.class).setup().recreate();
		NearActivity near = controller.get();
		// main_layout has one child after recreate and still one after switching to the list, so
		// the list replaces the map and is not added beside it.
		assertEquals(1, ((ViewGroup) near.findViewById(R.id.main_layout)).getChildCount());
		locateAt(30.2765, 120.158);
		near.findViewById(R.id.btn_change).performClick();
		assertEquals("列表显示", ((TextView) near.findViewById(R.id.title)).getText().toString());
		waitUntil(() -> near.findViewById(R.id.list) != null);
		assertEquals(1, ((ViewGroup) near.findViewById(R.id.main_layout)).getChildCount());
	}
}
