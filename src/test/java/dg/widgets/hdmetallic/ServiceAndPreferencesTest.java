/*
 * Runs the widget service and the preferences screen under Robolectric and checks what they do to
 * widget views. A time-tick broadcast redraws the clock, and destroying the service removes its
 * GPS listeners. The refresh timer fetches only once the last update is old enough and the network
 * the setting allows is connected. Each preference change updates its summary and redraws the
 * widgets at once. The default time zone is captured per test instance and restored afterwards,
 * together with stopping the local weather server, so no test's state reaches the next.
 */
package dg.widgets.hdmetallic;

import static dg.widgets.hdmetallic.ClockWidgetsTest.setLocalHour;
import static dg.widgets.hdmetallic.Host.*;
import static dg.widgets.hdmetallic.WeatherFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.preference.ListPreference;
import android.view.View;

import dg.widgets.hdmetallic.core.Resources;
import dg.widgets.hdmetallic.core.WidgetService;
import dg.widgets.hdmetallic.ui.DigitalClockWidgetProvider;
import dg.widgets.hdmetallic.ui.SmallWeatherWidgetProvider;
import dg.widgets.hdmetallic.ui.WidgetsPreferencesActivity;

import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ServiceAndPreferencesTest {
    /**
     * Captured when each test instance is made; restore() puts it back so a zone set during one
     * test cannot shift the clocks of the next.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        // Shuts down any weather server the test started, so its port and handler do not outlive
        // the test.
        stop();
    }

    @Test
    public void timeTickRedrawsClocks() {
        setLocalHour(13);
        View clock = view(add(DigitalClockWidgetProvider.class, R.layout.digital_clock_layout));
        ServiceController<WidgetService> service = startService();
        // The expected digits follow the 12-hour default: 13:00 puts 1 in the second hour slot,
        // and 15:00 after the tick gives 3.
        assertEquals(Resources.numbers[1], image(clock, R.id.imgHour2));

        setLocalHour(15);
        app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // Runs the main looper so the broadcast reaches the service before the view is read.
        idle();
        assertEquals(Resources.numbers[3], image(clock, R.id.imgHour2));

        // a destroyed service leaves the GPS
        service.destroy();
        assertTrue(shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void refreshTimerFetchesOnceIntervalHasPassedOnWifiOnlyWhenWifiIsConnected() throws Exception {
        serve(200, xml("Lima", 68, "02"));
        locate(-12.0, -77.0);
        set("key-auto-refresh", "2");
        set("key-refreshInterval", "1");
        set("key-weather-updated-time", new Date(System.currentTimeMillis() - 2 * 3600000L).toGMTString());
        // the Wi-Fi radio is on, but the device is on mobile data
        ((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // Auto-refresh "2" means Wi-Fi only, and the last update is set two hours back, so the
        // connection type is what decides whether the timer fetches.
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, State.CONNECTED));
        View widget = view(widgets().createWidget(SmallWeatherWidgetProvider.class, R.layout.weather_small_layout));

        // two services, whose timers first run 20 s after each was created
        long start = System.currentTimeMillis();
        startService();
        Thread.sleep(3000);
        startService();
        // The sleep is measured from start, so the 3 s pause and startup time count. At 21.5 s the
        // first timer, due near 20 s, has run on mobile data, and the second, due near 23 s, has
        // not.
        Thread.sleep(start + 21500 - System.currentTimeMillis());
        assertTrue("not on Wi-Fi", queries.isEmpty());

        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED));
        // Polls every 100 ms until a query arrives or 30 s after start have passed, which leaves
        // time for the later timer to run on Wi-Fi.
        while (queries.isEmpty() && System.currentTimeMillis() < start + 30000) {
            Thread.sleep(100);
        }
        assertEquals(1, queries.size());
        // The widget is redrawn only after the answer is parsed, so its city is polled for up to 5
        // s (50 × 100 ms).
        for (int i = 0; i < 50 && !"Lima".equals(text(widget, R.id.tbxCity)); i++) {
            Thread.sleep(100);
        }
        assertEquals("Lima", text(widget, R.id.tbxCity));
    }

    @Test
    public void preferencesShowChosenEntriesAndRedrawWidgetsOnChange() {
        cache(xml("Rome", 59, "03"));
        View clock = view(add(DigitalClockWidgetProvider.class, R.layout.digital_clock_layout));
        View weather = view(add(SmallWeatherWidgetProvider.class, R.layout.weather_small_layout));
        // setup() takes the activity through create, start and resume, so the preferences exist
        // and their summaries are set.
        WidgetsPreferencesActivity screen = Robolectric.buildActivity(WidgetsPreferencesActivity.class).setup().get();
        ListPreference timeFormat = (ListPreference) screen.findPreference("key-time-format");
        ListPreference units = (ListPreference) screen.findPreference("key-units");
        ListPreference autoRefresh = (ListPreference) screen.findPreference("key-auto-refresh");
        ListPreference interval = (ListPreference) screen.findPreference("key-refreshInterval");
        // These are the summaries of the default values, before anything is chosen.
        assertEquals("12 hours", timeFormat.getSummary());
        assertEquals("Celsius", units.getSummary());
        assertEquals("On any network", autoRefresh.getSummary());
        assertEquals("Every 2 hours", interval.getSummary());
        assertTrue(shown(clock, R.id.tbxAmPm));

        // Each setValue is followed at once by assertions with no looper run, so the new summary
        // and the widget redraw happen during the change itself.
        timeFormat.setValue("24");
        assertEquals("24 hours", timeFormat.getSummary());
        assertFalse(shown(clock, R.id.tbxAmPm));

        units.setValue("F");
        assertEquals("Fahrenheit", units.getSummary());
        assertEquals(R.drawable.weather_small_degree_f, image(weather, R.id.imgDegree));

        autoRefresh.setValue("2");
        interval.setValue("12");
        assertEquals("On Wi-Fi only", autoRefresh.getSummary());
        assertEquals("Every 12 hours", interval.getSummary());
    }
}
