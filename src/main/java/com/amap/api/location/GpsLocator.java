package com.amap.api.location;

import android.content.Context;
import android.location.GnssStatus;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.amap.api.location.core.AMapLocException;

/**
 * Registers two GPS listeners and a GNSS status callback with one LocationManager; start and stop
 * must add and remove all three together.
 */
public class GpsLocator
{
	public LocationManager locationManager = null;
	LocationListener fallbackListener = new e( this );
	LocationListener locationListener = new f( this );
	// GpsStatus 接口从 Android 12 起不再可用（抛出 UnsupportedOperationException），改用 GnssStatus
	private final GnssStatus.Callback gpsStatusListener = new g( this );
	Context context;
	a state;
	a.a_2 handler;

	// Entry point for the GPS status listener into the private status handler
	static void access$1200( GpsLocator locator, int event, GnssStatus status )
	{
		locator.onGpsStatusChanged( event, status );
	}

	GpsLocator( Context context, LocationManager locationManager, a.a_2 handler, a state )
	{
		this.context = context;
		this.locationManager = locationManager;
		this.state = state;
		this.handler = handler;
	}

	void start( long minTime, float minDistance )
	{
			Looper looper;
			try
			{
				looper = this.context.getMainLooper();
				// requestLocationUpdates needs a Looper on the calling thread, so one is prepared
				// here when the thread has none.
				if ( Looper.myLooper() == null )
					Looper.prepare();
				
				this.locationManager.registerGnssStatusCallback( this.gpsStatusListener );
				this.locationManager.requestLocationUpdates( "gps", minTime, minDistance, this.locationListener, looper );
				// A second GPS request at a fixed 5000 ms and 0 distance runs alongside the
				// caller's minTime and minDistance one.
				this.locationManager.requestLocationUpdates( "gps", 5000L, 0.0F, this.fallbackListener, looper );
			}
			catch (SecurityException | IllegalArgumentException e)
			{
				// Without the right or without a GPS provider, an AMapLocation carrying the error is
				// sent as message 100, and only when a handler exists.
				Message message = Message.obtain();
				AMapLocation location = new AMapLocation("");
				location.setAMapException(new AMapLocException("\u83b7\u53d6\u57fa\u7ad9/WiFi\u4fe1\u606f\u4e3a\u7a7a\u6216\u5931\u8d25"));
				location.setProvider("gps");
				message.obj = location;
				message.what = 100;
				if (handler != null)
					this.handler.sendMessage(message);
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
	}

	void reset()
	{
	}

	void stop()
	{
				
			if (this.locationListener != null)
			{
				this.locationManager.removeUpdates(this.locationListener);
			}
			if (this.gpsStatusListener != null)
			{
				this.locationManager.unregisterGnssStatusCallback(this.gpsStatusListener);
			}
			if (this.fallbackListener != null)
			{
				this.locationManager.removeUpdates(this.fallbackListener);
			}
			
	}

	@SuppressWarnings("deprecation")
	private void onGpsStatusChanged(int event, GnssStatus status)
	{
		// Event 4 is a satellite status update; three or more satellites used in the fix stamp
		// state.i with elapsedRealtime.
		if (event == 4)
			{
				int maxSatellites = status.getSatelliteCount();
				int n = 0;
				int usedInFix = 0;
				// Count satellites used in the fix
				while (n < maxSatellites)
				{
					if (status.usedInFix(n++))
						usedInFix++;
				}

				if (usedInFix >= 3)
					this.state.i = SystemClock.elapsedRealtime();
			}
			else
			{
				if (event != 1)
					if (event == 2)
						this.state.b(false);
			}
	}
}
