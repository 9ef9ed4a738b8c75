/*
 * An Android service that keeps the widgets' battery, clock, power-saving and weather views
 * current while it runs. onCreate registers a battery receiver, a clock-tick receiver, receivers
 * for Bluetooth, Wi-Fi and ringer changes, a GPS listener and a repeating timer, and onDestroy
 * undoes each of these. Battery and clock events redraw views through UIManager, whose static
 * battery fields the receiver and the charging animation share. The power-saving events only send
 * an update broadcast to PowerSavingWidgetProvider.
 */
package dg.widgets.hdmetallic.core;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import dg.widgets.hdmetallic.ui.PowerSavingWidgetProvider;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class WidgetService extends Service {

	private Context _context;
	private Handler _batteryHandler = new Handler();
	private Timer _timer;

	/**
	 * When charging, schedules the first animation step one second later; otherwise it removes any
	 * pending step, which stops the loop.
	 */
	private void updateBatteryStatus() {
		if (UIManager.batteryStatus.equalsIgnoreCase(Dictionary.BATTERY_CHARGING)) {
			_batteryHandler.postDelayed(_chargingTimer, 1000);
		} else {
			_batteryHandler.removeCallbacks(_chargingTimer);
		}
		UIManager.updateBatteryView(_context);
	}

	private BroadcastReceiver _batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
				// Missing extras read as level 0 and status unknown. Every status except charging,
				// including full and unknown, is treated as discharging.
				int newLevelValue = intent.getIntExtra(
						BatteryManager.EXTRA_LEVEL, 0);
				int newStatusValue = intent.getIntExtra(
						BatteryManager.EXTRA_STATUS,
						BatteryManager.BATTERY_STATUS_UNKNOWN);
				String newStatus = ((newStatusValue ==
				BatteryManager.BATTERY_STATUS_CHARGING
				) ? Dictionary.BATTERY_CHARGING : Dictionary.BATTERY_DISCHARGING);

				// While not charging, the animated level follows the real one.
				if (newStatus == Dictionary.BATTERY_DISCHARGING)
					UIManager.chargingLevel = UIManager.batteryLevel;

				// Reference comparison; it works while batteryStatus only ever holds these two
				// constants.
				if (newStatus != UIManager.batteryStatus) {
					// Save the status.
					UIManager.batteryStatus = newStatus;

					// Update status.
					updateBatteryStatus();
				}

				// A level change on its own redraws the view without touching the animation.
				if (newLevelValue != UIManager.batteryLevel) {
					UIManager.batteryLevel = newLevelValue;
					UIManager.updateBatteryView(_context);
				}

			}
		}
	};

	Runnable _chargingTimer = new Runnable() {
		@Override
		public void run() {
			// The step spreads the gap to 100 over the remaining tens: at level 45 it is 55 / (10
			// − 4) ≈ 9.17, so the bar climbs 45, 54.2, 63.3 … and reaches 100 on the sixth step.
			float inc = (100 - UIManager.batteryLevel)
					/ ((float) (10.0 - Math.floor(UIManager.batteryLevel / 10)));
			UIManager.chargingLevel += inc;
			if (UIManager.chargingLevel > 100)
				UIManager.chargingLevel = 100;
			if (UIManager.chargingLevel < UIManager.batteryLevel)
				UIManager.chargingLevel = UIManager.batteryLevel;
			UIManager.updateBatteryView(_context);
			// After 100 is drawn, the level drops to 0, and the next step clamps it back to the
			// real level, which restarts the sweep.
			if (UIManager.chargingLevel == 100)
				UIManager.chargingLevel = 0;
			// Reposts itself only while still charging.
			if (UIManager.batteryStatus.equalsIgnoreCase(Dictionary.BATTERY_CHARGING))
				_batteryHandler.postDelayed(_chargingTimer, 1000);
		}
	};

	private void initBatteryService() {
		IntentFilter batteryIntentFilter = new IntentFilter();
		batteryIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(_batteryReceiver, batteryIntentFilter);
		UIManager.updateBatteryView(_context);
	}

	private BroadcastReceiver _psReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			DebugHelper.log("PowerSavingServiceBroadcastReceiver: " + action);
			sendBroadcastToPowerSavingWidget();
		}
	};

	private LocationListener _locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
		}

		public void onProviderDisabled(String provider) {
			sendBroadcastToPowerSavingWidget();
		}

		public void onProviderEnabled(String provider) {
			sendBroadcastToPowerSavingWidget();
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			sendBroadcastToPowerSavingWidget();
		}
	};

	private void sendBroadcastToPowerSavingWidget() {
		DebugHelper.log("PowerSavingService: SendBroadcast");
		Intent i = new Intent(this, PowerSavingWidgetProvider.class);
		i.setAction(Action.ACTION_UPDATE);
		sendBroadcast(i);
	}

	private void initPowerSavingService() {
		IntentFilter psIntentFilter = new IntentFilter(
				BluetoothAdapter.ACTION_STATE_CHANGED);
		psIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		psIntentFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
		psIntentFilter.addAction(Action.ACTION_UPDATE);

		registerReceiver(_psReceiver, psIntentFilter);

		// Register for GPS.
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Minimum time and distance are 0. Positions are ignored; only provider enable, disable
		// and status changes trigger a widget update.
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
				_locationListener);
	}

	private void initDigitalClockService() {
		// The time tick arrives each minute and reaches only receivers registered at runtime, as
		// this one is.
		IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		// Registered on the base context, and unregistered from it in onDestroy.
		_context.registerReceiver(_timeChangedReceiver, filter);
		UIManager.updateClocksView(_context);
	}

	private final BroadcastReceiver _timeChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_TIME_TICK)
					|| action.equals(Intent.ACTION_TIME_CHANGED))
				UIManager.updateClocksView(_context);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		_context = this.getBaseContext();
		initBatteryService();
		initDigitalClockService();
		initPowerSavingService();
		initRefreshTimer();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Each start command redraws every view; the weather call passes false here, while the
		// refresh timer passes true.
		UIManager.updateClocksView(_context);
		UIManager.updateBatteryView(_context);
		UIManager.updateWeatherView(_context, false);
	}

	private void initRefreshTimer() {
		DebugHelper.log(WidgetService.class, "init refresh timer");
		_timer = new Timer();

		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// Each tick starts a new thread, so the settings and network checks and the
				// refresh run off the timer thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {

							Settings settings = new Settings(_context);
							// The interval is in hours, default 2. Without a stored update time
							// the default is now, so the check stays false until one is stored.
							// With 10:00 stored and interval 2, the first run after 12:00
							// refreshes.
							int interval = Integer.parseInt(settings.getValue(
									Settings.KEY_REFRESH_INTERVAL, "2"));
							Date now = new Date();
							Date lastRefreshDate = new Date(
									settings.getValue(
											Settings.KEY_WEATHER_UPDATED_TIME,
											now.toGMTString()));
							int autoRefresh = Integer
									.parseInt(settings.getValue(
											Settings.KEY_AUTO_REFRESH, "1"));

							Calendar cal = Calendar.getInstance();
							cal.setTime(lastRefreshDate);
							cal.add(Calendar.HOUR_OF_DAY, interval);

							boolean isTimeToRefresh = now.after(cal.getTime());

							NetworkInfo network = ((ConnectivityManager) _context
									.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

							// 1: refresh on any network, 2: refresh on a connected Wi-Fi only
							if (autoRefresh == 1
									&& isTimeToRefresh) {
								UIManager.updateWeatherView(_context, true);
							}
							if (autoRefresh == 2
									&& isTimeToRefresh && network != null && network.isConnected()
									&& network.getType() == ConnectivityManager.TYPE_WIFI) {
								UIManager.updateWeatherView(_context, true);
							}

						} catch (Exception e) {
							// A non-numeric setting or an unparsable stored time ends here and
							// skips this round.
							DebugHelper.log(WidgetService.class, e.getMessage());
						}
					}
				}).start();
			}
		};

		// The first check runs 20 seconds after creation, then one runs every 3 minutes.
		long whenToStart = 20000L;
		long howOften = 180000L;

		try {
			_timer.scheduleAtFixedRate(task, whenToStart, howOften);
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroy()
	{

		super.onDestroy();
		// Each receiver is unregistered from the same context it was registered on. Cancelling the
		// timer stops further ticks, but a refresh thread already started still finishes.
		unregisterReceiver(_batteryReceiver);
		unregisterReceiver(_psReceiver);
		_context.unregisterReceiver(_timeChangedReceiver);
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(_locationListener);
		_timer.cancel();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service works only as a started service.
		return null;
	}
}
