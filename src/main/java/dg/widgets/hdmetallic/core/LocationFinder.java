package dg.widgets.hdmetallic.core;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Finds the device's position; meant for a worker thread, as it waits for a fix on a looper of its
 * own.
 */
public class LocationFinder {
	private LocationManager _manager;

	public LocationFinder(Context context) {
		_manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Tries GPS for up to gpsTimeout ms, then the network provider for up to networkTimeout ms;
	 * returns 0,0 when neither gives a position.
	 */
	public Coordinates getLocation(int gpsTimeout, int networkTimeout) {
		Location location = find(LocationManager.GPS_PROVIDER, gpsTimeout);
		if (location == null) {
			location = find(LocationManager.NETWORK_PROVIDER, networkTimeout);
		}
		return location == null ? new Coordinates(0, 0)
				: new Coordinates(location.getLatitude(), location.getLongitude());
	}

	private Location find(String provider, int timeout) {
		try {
			if (!_manager.isProviderEnabled(provider)) {
				return null;
			}
			Location last = _manager.getLastKnownLocation(provider);
			if (last != null) {
				return last;
			}
			final Location[] found = new Location[1];
			final CountDownLatch latch = new CountDownLatch(1);
			LocationListener listener = new LocationListener() {
				public void onLocationChanged(Location location) {
					found[0] = location;
					latch.countDown();
				}

				public void onProviderDisabled(String provider) {
					latch.countDown();
				}

				public void onProviderEnabled(String provider) {
				}

				public void onStatusChanged(String provider, int status, Bundle extras) {
				}
			};
			HandlerThread thread = new HandlerThread("LocationFinder");
			thread.start();
			try {
				_manager.requestLocationUpdates(provider, 0, 0, listener, thread.getLooper());
				latch.await(timeout, TimeUnit.MILLISECONDS);
				_manager.removeUpdates(listener);
			} finally {
				thread.quit();
			}
			return found[0];
		} catch (Exception e) {
			DebugHelper.log(LocationFinder.class, provider + ": " + e.getMessage());
			return null;
		}
	}
}
