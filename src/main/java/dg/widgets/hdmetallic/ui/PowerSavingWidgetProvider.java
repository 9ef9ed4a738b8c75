/*
 * Drives a home-screen widget with six buttons: Bluetooth, Wi-Fi, GPS, auto-rotate, ringer and
 * screen brightness. updateWidget binds each button to a broadcast aimed back at this same
 * provider, each with its own action string. A tap therefore returns through onReceive, which
 * branches on that action to change a setting or open a screen, and hands any other action to the
 * base class. updateView reads the current state of each setting and pushes the matching icons to
 * every instance in one partial update, so the click bindings stay in place. init runs on resize,
 * update and enable broadcasts; it starts WidgetService and then runs updateWidget followed by
 * updateView.
 */
package dg.widgets.hdmetallic.ui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.RemoteViews;

import dg.widgets.hdmetallic.R;
import dg.widgets.hdmetallic.core.Action;
import dg.widgets.hdmetallic.core.DebugHelper;
import dg.widgets.hdmetallic.core.Dictionary;
import dg.widgets.hdmetallic.core.WidgetService;

public class PowerSavingWidgetProvider extends AppWidgetProvider {
	/**
	 * Rebuilds the full layout for every placed instance and attaches one click PendingIntent per
	 * button. updateAppWidget replaces the whole view, so the state icons fall back to the
	 * layout's defaults until updateView runs again.
	 */
	private void updateWidget(Context context) {
		// Get all ids
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		int[] appWidgetIds = appWidgetManager
				.getAppWidgetIds(new ComponentName(context.getPackageName(),
						this.getClass().getName()));
		for (int i = 0; i < appWidgetIds.length; ++i) {
			int appWidgetId = appWidgetIds[i];

			RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.powersaving_layout );
			// Bluetooth
			Intent bluetoothIntent = new Intent(context,
					PowerSavingWidgetProvider.class);
			bluetoothIntent
					.setAction(Action.BLUETOOTH_STATUS_CHANGED);
			// Bluetooth uses request code 0 and no widget id, so every instance shares one
			// PendingIntent. The other buttons use the widget id as the request code, which gives
			// each instance its own PendingIntent carrying its own EXTRA_APPWIDGET_ID.
			PendingIntent bluetoothIntentPending = PendingIntent.getBroadcast(
					context, 0, bluetoothIntent, 0);
			remoteViews.setOnClickPendingIntent(R.id.imgBluetooth,
					bluetoothIntentPending);
			// WIFI
			Intent wifiIntent = new Intent(context,
					PowerSavingWidgetProvider.class);
			wifiIntent.setAction(Action.WIFI_STATUS_CHANGED);
			wifiIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetId);
			PendingIntent wifiIntentPending = PendingIntent.getBroadcast(
					context, appWidgetId, wifiIntent, 0);
			remoteViews.setOnClickPendingIntent(R.id.imgWifi,
					wifiIntentPending);
			// GPS
			Intent gpsIntent = new Intent(context,
					PowerSavingWidgetProvider.class);
			gpsIntent.setAction(Action.GPS_STATUS_CHANGED);
			gpsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			PendingIntent gpsIntentPending = PendingIntent.getBroadcast(context,
					appWidgetId, gpsIntent, 0);
			remoteViews.setOnClickPendingIntent(R.id.imgGps, gpsIntentPending);
			// Rotate
			Intent rotateIntent = new Intent(context,
					PowerSavingWidgetProvider.class);
			rotateIntent.setAction(Action.AUTOROTATE_STATUS_CHANGED);
			rotateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetId);
			PendingIntent rotateIntentPending = PendingIntent.getBroadcast(
					context, appWidgetId, rotateIntent, 0);
			remoteViews.setOnClickPendingIntent(R.id.imgRotate,
					rotateIntentPending);
			// SILENT
			Intent silentIntent = new Intent(context,
					PowerSavingWidgetProvider.class);
			silentIntent.setAction(Action.SILENT_STATUS_CHANGED);
			silentIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetId);
			PendingIntent silentIntentPending = PendingIntent.getBroadcast(
					context, appWidgetId, silentIntent, 0);
			remoteViews.setOnClickPendingIntent(R.id.imgRing,
					silentIntentPending);
			// BRIGHTNESS
			Intent brIntent = new Intent(context,
					PowerSavingWidgetProvider.class);
			brIntent.setAction(Action.BRIGHTNESS_STATUS_CHANGED);
			brIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			PendingIntent brIntentPending = PendingIntent.getBroadcast(context,
					appWidgetId, brIntent, 0);
			remoteViews.setOnClickPendingIntent(R.id.imgBrightness,
					brIntentPending);

			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		}
	}

	/**
	 * The order matters: updateWidget resets the layout and bindings, then updateView draws the
	 * state icons on top of it.
	 */
	private void init(Context context) {
		context.startService(new Intent(context, WidgetService.class));
		updateWidget(context);
		updateView(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		DebugHelper.log(getClass(), "Action: " + action);
		// This runs on every broadcast before the action is examined, so each tap also rebinds all
		// buttons and redraws the layout from its defaults.
		updateWidget(context);
		// These are separate ifs, not an else chain. Each matching action runs init, and the same
		// action is then tested again by the chain below.
		if (action.equalsIgnoreCase(Action.Android.APPWIDGET_RESIZE)) {
			init(context);
		}
		if (action.equalsIgnoreCase(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
			init(context);
		}
		if (action.equalsIgnoreCase(Action.Android.APPWIDGET_ENABLED)) {
			init(context);
		}
		// The auto-rotate branch broadcasts this action after changing the setting. Here it
		// refreshes the icons, using the application context.
		if (intent.getAction().equals(Action.ACTION_UPDATE)) {
			updateWidget(context);
			updateView(context.getApplicationContext());
		} else if (intent.getAction().equals(
				Action.BLUETOOTH_STATUS_CHANGED)) {
			try {
				BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
				RemoteViews remoteViews = new RemoteViews(
						context.getPackageName(),
						R.layout.powersaving_layout);
				// The icon shows the state after the toggle: an adapter that is enabled now gets
				// the off icon, because it is about to be disabled.
				remoteViews.setImageViewResource(R.id.imgBluetooth,
						ba.isEnabled() ? R.drawable.bluetooth_off
								: R.drawable.bluetooth_on);
				ComponentName myComponentName = new ComponentName(context,
						PowerSavingWidgetProvider.class);
				AppWidgetManager manager = AppWidgetManager
						.getInstance(context);
				// The partial update merges only this icon into every instance and keeps the click
				// bindings.
				manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(myComponentName), remoteViews);

				// The one-second sleep blocks the receiver thread so the new icon appears before
				// the radio switches. Any exception is swallowed, including the one from a null
				// adapter on a device without Bluetooth, so nothing changes in that case.
				Thread.sleep(1000);
				if (ba.isEnabled())
					ba.disable();
				else
					ba.enable();
			} catch (Exception e) {
			}
		} else if (intent.getAction().equals(
				Action.WIFI_STATUS_CHANGED)) {
			try {
				WifiManager wifi = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				RemoteViews remoteViews = new RemoteViews(
						context.getPackageName(),
						R.layout.powersaving_layout);
				// Same pattern as Bluetooth: the icon for the opposite of the current state is
				// shown first, then the state is toggled after the pause.
				remoteViews.setImageViewResource(R.id.imgWifi, wifi
						.isWifiEnabled() ? R.drawable.wireless_off
						: R.drawable.wireless_on);
				ComponentName myComponentName = new ComponentName(context,
						PowerSavingWidgetProvider.class);
				AppWidgetManager manager = AppWidgetManager
						.getInstance(context);
				manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(myComponentName), remoteViews);

				Thread.sleep(1000);
				// The state is read again after the pause, and the opposite value is set.
				wifi.setWifiEnabled(!wifi.isWifiEnabled());
			} catch (Exception e) {
			}
		} else if (intent.getAction().equals(Action.GPS_STATUS_CHANGED)) {
			// Rather than changing the GPS provider, the tap opens the system location settings
			// screen. The new-task flag is needed because a receiver's context has no activity
			// task.
			Intent in = new Intent(
					Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(in);
		} else if (intent.getAction().equals(
				Action.AUTOROTATE_STATUS_CHANGED)) {
			try {
				// Only a stored 1 counts as on. A missing value defaults to 0, so in that case the
				// tap turns rotation on.
				boolean oldValue = Settings.System.getInt(
						context.getContentResolver(),
						Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
				boolean newValue = !oldValue;
				Settings.System.putInt(context.getContentResolver(),
						Settings.System.ACCELEROMETER_ROTATION,
						newValue ? 1 : 0);

				// send broadcast
				Intent in = new Intent(Action.ACTION_UPDATE);
				// No icon is set in this branch; the icons are refreshed by the ACTION_UPDATE
				// broadcast sent here.
				context.sendBroadcast(in);
			} catch (Exception ex) {
			}
		} else if (intent.getAction().equals(
				Action.SILENT_STATUS_CHANGED)) { // Silent
			try {
				AudioManager am = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);
				// Only normal mode switches to silent. Any other mode, vibrate included, switches
				// to normal.
				boolean normal = am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
				if (normal) {
					am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				} else {
					am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				}
			} catch (Exception e) {
			}
		} else if (intent.getAction().equals(
				Action.BRIGHTNESS_STATUS_CHANGED)) { // BRIGHTNESS
			DebugHelper.log(getClass(), "BRIGHTNESS: "
					+ Settings.System.getInt(context.getContentResolver(),
							Settings.System.SCREEN_BRIGHTNESS, 0));
			int brightness = Settings.System.getInt(
					context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS, 0);
			// Cycles through three levels: up to 30 becomes 100, 31 to 100 becomes 255, and above
			// 100 becomes 30. For example, 30 goes to 100, then 255, then back to 30. At 30 and
			// 100 the bounds overlap, and the first matching branch decides.
			if (brightness <= 30) // Bright
				brightness = 100;
			else if (brightness >= 30 && brightness <= 100) // Very Bright
				brightness = 255;
			else if (brightness >= 100) // Dim
				brightness = 30;
			// The new level is not written to settings here. It is passed to InvisibleActivity as
			// an extra, together with the set-brightness action name.
			Intent in = new Intent(context.getApplicationContext(), InvisibleActivity.class);
			in.putExtra(Dictionary.KEY_ACTION_NAME, Action.ACTION_SET_BRIGHTNESS);
			in.putExtra(Dictionary.KEY_BRIGHTNESS_VALUE, brightness);
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(in);
		} else {
			// Any action not matched above goes to AppWidgetProvider's default dispatch.
			super.onReceive(context, intent);
		}
	}

	/**
	 * Builds one RemoteViews that holds only image changes and applies it to all instances at
	 * once. Any exception aborts the whole refresh silently, so a failure on one setting leaves
	 * every icon unchanged.
	 */
	private void updateView(Context context) {
		try {
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			int[] ids = manager.getAppWidgetIds(new ComponentName(context,
					PowerSavingWidgetProvider.class));

			DebugHelper.log("PowerSaving : Updating View... , Count: "
					+ ids.length);
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.powersaving_layout);

			DebugHelper.log("Step 1");

			// Bluetooth
			BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
			// A null default adapter means the device has no Bluetooth; it is shown as off.
			if (ba != null) {
				DebugHelper.log("Step 1.5");
				remoteViews.setImageViewResource(R.id.imgBluetooth, ba.isEnabled() ? R.drawable.bluetooth_on
						: R.drawable.bluetooth_off);
			} else {
				remoteViews.setImageViewResource(R.id.imgBluetooth, R.drawable.bluetooth_off);
			}
			// WIFI
			DebugHelper.log("Step 2");
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			remoteViews.setImageViewResource(R.id.imgWifi,
					wifiManager.isWifiEnabled() ? 
							R.drawable.wireless_on
							: R.drawable.wireless_off);
			// Rotate
			DebugHelper.log("Step 3");
			remoteViews.setImageViewResource(R.id.imgRotate,
					Settings.System.getInt(context.getContentResolver(),
							Settings.System.ACCELEROMETER_ROTATION, 0) == 1 ? R.drawable.rotate_on
							: R.drawable.rotate_off);
			// GPS
			DebugHelper.log("Step 4");
			LocationManager locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			remoteViews.setImageViewResource(R.id.imgGps, locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER) ? R.drawable.gps_on
					: R.drawable.gps_off);
			// Silent
			DebugHelper.log("Step 5");
			AudioManager am = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			remoteViews.setImageViewResource(R.id.imgRing, am.getRingerMode()==AudioManager.RINGER_MODE_NORMAL ? R.drawable.ring_on
					: R.drawable.ring_off);
			// Brightness
			DebugHelper.log("Step 6");
			int brightness = Settings.System.getInt(
					context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS, 0);
			// Only the two exact values the button writes, 30 and 100, get their own icons. Every
			// other level, 255 included, shows the third icon.
			if (brightness == 30) // Dim
				remoteViews.setImageViewResource(R.id.imgBrightness, R.drawable.bightness_mode_0);
			else if (brightness == 100) // Bright
				remoteViews.setImageViewResource(R.id.imgBrightness, R.drawable.bightness_mode_1);
			else 
				remoteViews.setImageViewResource(R.id.imgBrightness, R.drawable.bightness_mode_3);
			DebugHelper.log("Step 7");

			manager.partiallyUpdateAppWidget(ids, remoteViews);
		} catch (Exception e) {
		}
	}
}
