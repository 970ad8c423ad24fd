/*
 * Feeds one GPS fix through the shadowed LocationManager and reads the JSON text that
 * MyApplication keeps in its static sb. Latitude and longitude must appear there as strings under
 * lat and lon, not as numbers.
 */
package com.zalvonix.chunan.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationLocationTest {

	/** a fix of the phone's location service becomes the {"lat","lon"} text the screens read */
	@Test
	public void locationFixFillsSbWithStringLatLon() throws Exception {
		LocationManager lm = (LocationManager) MyApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(29.6);
		fix.setLongitude(119.04);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		// Running the main looper's pending work delivers the simulated fix to the registered
		// listener before sb is read.
		shadowOf(Looper.getMainLooper()).idle();

		JSONObject json = new JSONObject(MyApplication.sb.toString());
		assertEquals("29.6", json.get("lat"));
		assertEquals("119.04", json.get("lon"));
	}
}
