/*
 * Robolectric tests of the power-saving widget. Bluetooth, Wi-Fi and auto-rotate are switched on,
 * the ringer is set to silent and brightness to 100 through the platform's shadows, then
 * WidgetService is started and a widget is bound. The tests check that the icons mirror that
 * state, that taps change it and redraw, that device broadcasts make the service redraw, that the
 * brightness tap picks the next level, and that InvisibleActivity applies a level.
 */
package dg.widgets.hdmetallic;

import static dg.widgets.hdmetallic.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;

import dg.widgets.hdmetallic.ui.InvisibleActivity;
import dg.widgets.hdmetallic.ui.PowerSavingWidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PowerSavingTest {
    private BluetoothAdapter bluetooth;
    private WifiManager wifi;
    private AudioManager audio;
    private int widget;

    @Before
    public void deviceState() {
        bluetooth = BluetoothAdapter.getDefaultAdapter();
        // The shadow switches the adapter on without any radio behind it.
        shadowOf(bluetooth).setEnabled(true);
        wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // Auto-rotate on and brightness 100, shown below as rotate_on and brightness mode 1.
        Settings.System.putInt(app().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        // The service runs before the widget is bound; the broadcast-driven redraws tested below
        // depend on it.
        startService();
        widget = add(PowerSavingWidgetProvider.class, R.layout.powersaving_layout);
    }

    @Test
    public void widgetShowsStateAndTapsToggleIt() {
        View w = view(widget);
        // Each icon mirrors the state set up before the test: ring_off stands for the silent
        // ringer.
        assertEquals(R.drawable.bluetooth_on, image(w, R.id.imgBluetooth));
        assertEquals(R.drawable.wireless_on, image(w, R.id.imgWifi));
        assertEquals(R.drawable.rotate_on, image(w, R.id.imgRotate));
        assertEquals(R.drawable.gps_on, image(w, R.id.imgGps));
        assertEquals(R.drawable.ring_off, image(w, R.id.imgRing));
        assertEquals(R.drawable.bightness_mode_1, image(w, R.id.imgBrightness));

        // Each tap must flip the device state and redraw its icon. The views are fetched again
        // after each tap because a full update rebuilds them from the layout.
        tap(w, R.id.imgBluetooth);
        assertFalse(bluetooth.isEnabled());
        assertEquals(R.drawable.bluetooth_off, image(view(widget), R.id.imgBluetooth));

        tap(view(widget), R.id.imgWifi);
        assertFalse(wifi.isWifiEnabled());
        assertEquals(R.drawable.wireless_off, image(view(widget), R.id.imgWifi));

        tap(view(widget), R.id.imgRotate);
        assertEquals(0, Settings.System.getInt(app().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));
        assertEquals(R.drawable.rotate_off, image(view(widget), R.id.imgRotate));

        tap(view(widget), R.id.imgRing);
        // A tap on the ringer icon moves it from silent to normal.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        tap(view(widget), R.id.imgGps);
        // GPS is not toggled by the tap; it opens the location settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
    }

    @Test
    public void serviceRedrawsWidgetOnDeviceChanges() {
        // Each change is made on the shadow first, then the matching system broadcast is sent for
        // the service to react to.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        app().sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        idle();
        assertEquals(R.drawable.ring_on, image(view(widget), R.id.imgRing));

        wifi.setWifiEnabled(false);
        app().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        idle();
        assertEquals(R.drawable.wireless_off, image(view(widget), R.id.imgWifi));

        shadowOf(bluetooth).setEnabled(false);
        app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        idle();
        assertEquals(R.drawable.bluetooth_off, image(view(widget), R.id.imgBluetooth));

        // No broadcast is sent for GPS; the redraw has to follow from the shadow's provider change
        // alone.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle();
        assertEquals(R.drawable.gps_off, image(view(widget), R.id.imgGps));
    }

    @Test
    public void brightnessTapCyclesDimBrightVeryBright() {
        // Pairs of current brightness and the level the tap asks for: 0 to 30 gives 100, 31 to 100
        // gives 255, and anything above 100 goes back to 30.
        int[][] cycle = {{0, 100}, {30, 100}, {31, 255}, {100, 255}, {101, 30}, {255, 30}};
        for (int[] c : cycle) {
            Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, c[0]);
            tap(view(widget), R.id.imgBrightness);
            // The target level travels as an extra to InvisibleActivity.
            Intent started = shadowOf(app()).getNextStartedActivity();
            assertEquals(InvisibleActivity.class.getName(), started.getComponent().getClassName());
            assertEquals("from " + c[0], c[1], started.getIntExtra("KEY_BRIGHTNESS_VALUE", -1));
        }
    }

    @Test
    public void invisibleActivitySetsManualBrightnessTellsWidgetAndFinishes() throws Exception {
        // KEY_ACTION_NAME picks the brightness action and KEY_BRIGHTNESS_VALUE gives its level,
        // 30.
        Intent intent = new Intent(app(), InvisibleActivity.class)
                .putExtra("KEY_ACTION_NAME", "dg.widgets.core.action.ACTION_SET_BRIGHTNESS")
                .putExtra("KEY_BRIGHTNESS_VALUE", 30);
        // Automatic mode is set first so the switch to manual can be seen.
        Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        InvisibleActivity activity = Robolectric.buildActivity(InvisibleActivity.class, intent).setup().get();

        assertEquals(30, Settings.System.getInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        // The window's brightness is the level scaled to 0..1: 30 / 255 is about 0.118.
        assertEquals(30 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        // The finish is polled for, up to 100 times 50 ms, five seconds in all, before it is
        // asserted.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
        }
        assertTrue(activity.isFinishing());
        idle();
        // Once idle has run the redraw, level 30, the dim step of the cycle, is expected to show
        // as brightness mode 0.
        assertEquals(R.drawable.bightness_mode_0, image(view(widget), R.id.imgBrightness));
    }
}
