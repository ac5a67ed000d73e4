/*
 * Robolectric tests driving GpsLocator through the shadow LocationManager. start() enables the GPS
 * provider, builds a locator with a handler that records a copy of every message and with the
 * shared state object, and starts it with 1000L and 10F. One test checks that a simulated fix
 * arrives as what 100 carrying an AMapLocation and that stop removes all listeners; the other
 * feeds GNSS status updates and checks the state values before and after stop.
 */
package com.amap.api.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.example.busdock.AppTestBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * GpsLocator 在 Robolectric 的 LocationManager 上：定位送到 handler，卫星状态记入 state，stop 后不再收到
 */
public class GpsLocatorTest extends AppTestBase {

	private final List<Message> messages = new ArrayList<Message>();
	private final a state = new a();
	private LocationManager manager;

	private GpsLocator start() {
		manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		a.a_2 handler = new a.a_2(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain(msg) copies the message, since the looper recycles the original
				// after handleMessage returns.
				messages.add(Message.obtain(msg));
			}
		};
		GpsLocator locator = new GpsLocator(context(), manager, handler, state);
		locator.start(1000L, 10F);
		return locator;
	}

	private static Location fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/** n 颗卫星，其中 used 颗参与定位 */
	private static GnssStatus satellites(int n, int used) {
		GnssStatus.Builder b = new GnssStatus.Builder();
		for (int i = 0; i < n; i++) {
			// Every satellite gets the same signal values; only the used-in-fix flag differs, true
			// for the first used ones.
			b.addSatellite(GnssStatus.CONSTELLATION_GPS, i + 1, 30F, 45F, 90F, true, true, i < used, false, 0F, false, 0F);
		}
		return b.build();
	}

	@Test
	public void aFixReachesTheHandlerUntilStop() {
		GpsLocator locator = start();
		shadowOf(manager).simulateLocation(fix(32.0603, 118.7969));
		idle();
		// 两个 GPS 请求各送一次
		assertEquals(2, messages.size());
		for (Message m : messages) {
			assertEquals(100, m.what);
			AMapLocation location = (AMapLocation) m.obj;
			assertEquals(32.0603, location.getLatitude(), 1e-9);
			assertEquals(118.7969, location.getLongitude(), 1e-9);
		}
		locator.stop();
		ShadowLocationManager shadow = shadowOf(manager);
		// Checks that stop unregistered every listener; the fix sent next must then leave the
		// count at 2.
		assertTrue(shadow.getRequestLocationUpdateListeners().isEmpty());
		shadow.simulateLocation(fix(31.2304, 121.4737));
		idle();
		assertEquals(2, messages.size());
	}

	@Test
	public void satelliteStatusStampsTheState() {
		GpsLocator locator = start();
		// 不足三颗卫星参与定位：没有定位
		shadowOf(manager).simulateGnssStatus(satellites(5, 2));
		idle();
		// With 2 of 5 satellites used, state.i must stay 0.
		assertEquals(0, state.i);
		shadowOf(manager).simulateGnssStatus(satellites(5, 3));
		idle();
		// The expected value is the clock read just after idle, so the test relies on the clock
		// not moving in between.
		long stamped = SystemClock.elapsedRealtime();
		assertEquals(stamped, state.i);
		// GPS 停止
		state.b(true);
		shadowOf(manager).simulateGnssStatusStopped();
		idle();
		assertFalse(state.gpsOn);
		// stop 之后不再记录
		locator.stop();
		wait(1000);
		// All 8 satellites used would change state.i if the status callback were still attached,
		// so the unchanged value shows stop detached it.
		shadowOf(manager).simulateGnssStatus(satellites(8, 8));
		idle();
		assertEquals(stamped, state.i);
	}
}
