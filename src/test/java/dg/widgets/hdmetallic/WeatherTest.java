/*
 * Drives the weather fetch against the local server and checks what the settings screen and its
 * toasts show. A good answer is cached and can be parsed back. No network, no location, no server,
 * or a body that is not weather XML each end in their own toast. It also checks the stored-weather
 * view, the refresh view and menu items, and that every known condition code has an icon resource
 * in each size, by day and by night. Fetch results reach the screen asynchronously, so tests poll
 * with short sleeps, idling the main looper, until a view, toast or query appears.
 */
package dg.widgets.hdmetallic;

import static dg.widgets.hdmetallic.Host.*;
import static dg.widgets.hdmetallic.WeatherFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;

import dg.widgets.hdmetallic.core.Settings;
import dg.widgets.hdmetallic.core.UIManager;
import dg.widgets.hdmetallic.core.Weather;
import dg.widgets.hdmetallic.core.WeatherCondition;
import dg.widgets.hdmetallic.core.WeatherProvider;
import dg.widgets.hdmetallic.ui.SmallWeatherWidgetProvider;
import dg.widgets.hdmetallic.ui.WeatherSettingsActivity;
import dg.widgets.hdmetallic.ui.WidgetsPreferencesActivity;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    /**
     * Saved before a test changes the default locale, and restored after it.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void stopServer() {
        stop();
        Locale.setDefault(locale);
    }

    @Test
    public void fetchAsksServerForDevicePositionAndCachesWeather() throws Exception {
        String xml = xml("Berlin", 70, "07");
        serve(200, xml);
        locate(52.5, 13.4);
        // the feed's sun times are in English whatever the device's language
        Locale.setDefault(Locale.JAPAN);

        // A result of 0 marks a fetch that succeeded; the query and the cache are checked next.
        assertEquals(0, UIManager.updateWeatherView(app(), true));

        // Latitude fills the URL's first %s and longitude the second, written as plain decimals.
        assertEquals("slat=52.5&slon=13.4", queries.get(0));
        assertEquals(xml, new Settings(app()).getValue(WeatherProvider.KEY_WEATHER_XML_DATA));
        WeatherProvider cached = new WeatherProvider(app());
        assertTrue(cached.loadFromDatabase());
        assertEquals("Berlin", cached.getCurrent().city);
        // 70°F gives (70 - 32) × 5 / 9 ≈ 21.1, kept as 21.
        assertEquals(21, cached.getCurrent().currentC);
        assertEquals(5, cached.getList().size());
    }

    @Test
    public void noNetworkToastsAndKeepsShowingCachedWeather() throws Exception {
        cache(xml("Paris", 50, "01"));
        int widget = widgets().createWidget(SmallWeatherWidgetProvider.class, R.layout.weather_small_layout);
        // A null active network means the device has no connection.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        assertEquals("Sorry, Network not available.", refresh(open()));
        assertEquals("Paris", text(view(widget), R.id.tbxCity));
    }

    @Test
    public void noLocationToastsWithoutAskingServer() throws Exception {
        serve(200, xml("Berlin", 70, "07"));
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        // With both providers off there is no fix, and the empty query list shows no request was
        // sent.
        assertEquals("Sorry, Could not find loacation.", refresh(open()));
        assertTrue(queries.isEmpty());
    }

    @Test
    public void unreachableServerToastsConnectError() throws Exception {
        serve(200, "");
        // The URL now points at a closed port, so the connection fails.
        stop();
        locate(52.5, 13.4);

        assertEquals("Sorry, unable to connect, Please try later.", refresh(open()));
    }

    @Test
    public void unparsableAnswerToastsAndWipesCachedXml() throws Exception {
        cache(xml("Paris", 50, "01"));
        serve(200, "Service unavailable");
        locate(52.5, 13.4);

        assertEquals("Sorry, unable to parse data, Please try later.", refresh(open()));
        // A failed parse also removes the XML that was stored before.
        assertNull(new Settings(app()).getValue(WeatherProvider.KEY_WEATHER_XML_DATA));
    }

    @Test
    public void screenShowsStoredWeatherOrRefreshView() {
        // With nothing cached, the screen shows only the refresh view.
        WeatherSettingsActivity empty = open();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.lytRefresh).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.lytMain).getVisibility());

        cache(xml("Oslo", 41, "01"));
        WeatherSettingsActivity screen = open();
        View root = screen.getWindow().getDecorView();
        assertTrue(shown(root, R.id.lytMain));
        assertEquals("Oslo", text(root, R.id.tbxCity));
        // 41°F is 5°C. The first day's 46/36°F become 8 and 2 (7.8 and 2.2 rounded).
        assertEquals("5\u00b0C", text(root, R.id.tbxDegree));
        assertEquals("8\u00b0 | 2\u00b0", text(root, R.id.tbxDegreeMinMax));
        assertEquals("Clear", text(root, R.id.tbxStatus));
        assertEquals(R.drawable.weather_icon_01_l, image(root, R.id.imgWeather));
        assertTrue(text(root, R.id.tbxUpdatedTime).startsWith("Last Update: "));
        assertFalse(text(root, R.id.tbxDate).isEmpty());
        assertEquals(5, ((LinearLayout) screen.findViewById(R.id.lytNextDays)).getChildCount());
    }

    @Test
    public void refreshViewFetchesWeatherAndMenuOpensPreferences() throws Exception {
        serve(200, xml("Oslo", 41, "01"));
        locate(59.9, 10.7);
        WeatherSettingsActivity screen = open();

        screen.findViewById(R.id.lytRefresh).performClick();
        View root = screen.getWindow().getDecorView();
        // Waits up to 200 × 50 ms = 10 s; idle() runs the main-thread work the fetch posts.
        for (int i = 0; i < 200 && !shown(root, R.id.lytMain); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("Oslo", text(root, R.id.tbxCity));
        assertNull(ShadowToast.getTextOfLatestToast());

        // The update menu item fetches again, which makes a second recorded query.
        shadowOf(screen).clickMenuItem(R.id.mnuUpdate);
        for (int i = 0; i < 200 && queries.size() < 2; i++) {
            Thread.sleep(50);
        }
        assertEquals(2, queries.size());

        shadowOf(screen).clickMenuItem(R.id.mnuSettings);
        assertEquals(WidgetsPreferencesActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyConditionHasItsIconInEachSizeByDayAndNight() {
        // Codes 1 to 44 are padded to two digits, and codes with no condition are skipped.
        for (int code = 1; code <= 44; code++) {
            WeatherCondition condition = WeatherCondition.getCondition(String.format("%02d", code));
            if (condition == null) {
                continue;
            }
            for (String name : new String[] {condition.resourceNameDay, condition.resourceNameNight}) {
                for (String size : new String[] {Weather.ICON_SMALL, Weather.ICON_MEDIUM, Weather.ICON_LARGE}) {
                    // Each size constant is a format pattern taking the resource name.
                    // getIdentifier returns 0 for a name with no drawable, and the assertion
                    // message names it.
                    String icon = String.format(size, name);
                    assertNotEquals(icon, 0, app().getResources().getIdentifier(icon, null, app().getPackageName()));
                }
            }
        }
    }

    private static WeatherSettingsActivity open() {
        return Robolectric.buildActivity(WeatherSettingsActivity.class).setup().get();
    }

    /** Taps the refresh button and waits for the toast of the fetch's error. */
    private static String refresh(WeatherSettingsActivity screen) throws InterruptedException {
        // Returns null if no toast appears within 200 × 50 ms = 10 s.
        screen.findViewById(R.id.btnRefresh).performClick();
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }
}
