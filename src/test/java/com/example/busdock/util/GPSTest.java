/*
 * Checks GPS's static helpers against Robolectric's LocationManager shadow, whose provider
 * switches and last known fixes each test sets through manager(). IsGPSOpen is expected to depend
 * on the GPS provider alone, and getLocation to return the last GPS fix or null. getLatLonPoint
 * must mirror that fix or, with no fix, fall back to the point (1, 1) and log under the tag GPS.
 */
package com.example.busdock.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.amap.api.services.core.LatLonPoint;
import com.example.busdock.AppTestBase;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;

/**
 * GPS 在 Robolectric 的 LocationManager 上
 */
public class GPSTest extends AppTestBase {

	/**
	 * Fetches the shadow again on each call; the tests rely on settings made through one call
	 * being seen by later calls.
	 */
	private ShadowLocationManager manager() {
		return shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE));
	}

	@Test
	public void gpsOpenFollowsTheGpsProviderOnly() {
		// Network on with GPS off must still count as closed.
		manager().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		manager().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertFalse(GPS.IsGPSOpen(context()));
		manager().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		assertTrue(GPS.IsGPSOpen(context()));
	}

	@Test
	public void lastFixGivesLocationAndPoint() {
		manager().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(32.0603);
		fix.setLongitude(118.7969);
		fix.setTime(System.currentTimeMillis());
		manager().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// Both results are compared with a tolerance of 1e-9, so getLatLonPoint must pass the
		// fix's coordinates on unchanged to that precision.
		Location location = GPS.getLocation(context());
		assertEquals(32.0603, location.getLatitude(), 1e-9);
		assertEquals(118.7969, location.getLongitude(), 1e-9);
		LatLonPoint point = GPS.getLatLonPoint(context());
		assertEquals(32.0603, point.getLatitude(), 1e-9);
		assertEquals(118.7969, point.getLongitude(), 1e-9);
	}

	@Test
	public void noFixGivesNullAndThePointOneOne() {
		// GPS 开着，还没有定位
		manager().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// An enabled provider that has no fix still yields null.
		assertNull(GPS.getLocation(context()));
		// 定位全部关闭
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
				LocationManager.PASSIVE_PROVIDER }) {
			manager().setProviderEnabled(provider, false);
		}
		assertNull(GPS.getLocation(context()));
		// Clearing the log first makes the last GPS entry read below the one written by this
		// getLatLonPoint call.
		ShadowLog.clear();
		LatLonPoint point = GPS.getLatLonPoint(context());
		// With no location, the fallback point is exactly (1, 1), hence the zero tolerance.
		assertEquals(1, point.getLatitude(), 0);
		assertEquals(1, point.getLongitude(), 0);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GPS");
		// The message has the format Log2 builds: the calling method's name, then the text in
		// quotes.
		assertEquals("Method = getLatLonPoint  Msg: \"对象空\"", logs.get(logs.size() - 1).msg);
	}
}
