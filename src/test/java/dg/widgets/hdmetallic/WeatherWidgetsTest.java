/*
 * Checks how each weather widget draws cached weather. The small one uses digit images, the large
 * one adds five forecast days, and the composed and complex ones sit beside a clock and battery.
 * It also checks what each widget shows with no data and which screen a tap opens. Further tests
 * cover the temperature digits with sign and hundred in both units, the day or night choice of
 * icon from sunrise and sunset, and the lookup from icon code to condition. Weather comes from
 * WeatherFixture.cache, so the Fahrenheit values in its XML fix every expected number.
 */
package dg.widgets.hdmetallic;

import static dg.widgets.hdmetallic.Host.*;
import static dg.widgets.hdmetallic.WeatherFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.provider.AlarmClock;
import android.view.View;
import android.widget.ImageView;

import dg.widgets.hdmetallic.core.Resources;
import dg.widgets.hdmetallic.core.UIManager;
import dg.widgets.hdmetallic.core.Weather;
import dg.widgets.hdmetallic.core.WeatherCondition;
import dg.widgets.hdmetallic.ui.ComplexWidgetProvider;
import dg.widgets.hdmetallic.ui.Composed2WidgetProvider;
import dg.widgets.hdmetallic.ui.LargeWeatherWidgetProvider;
import dg.widgets.hdmetallic.ui.SmallWeatherWidgetProvider;
import dg.widgets.hdmetallic.ui.WeatherSettingsActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeatherWidgetsTest {
    /**
     * One hour in milliseconds.
     */
    private static final int HOUR = 3600000;

    @Test
    public void smallWeatherWidgetShowsCurrentWeatherAndTapOpensSettings() {
        cache(xml("Rome", 59, "03"));
        View widget = view(add(SmallWeatherWidgetProvider.class, R.layout.weather_small_layout));
        startService();

        assertEquals("Rome", text(widget, R.id.tbxCity));
        // 59°F is 15°C, drawn as digits 1 and 5 with no minus sign or hundred image. The first
        // day's 64/54°F become 18 and 12.
        assertEquals(Resources.numbers[1], image(widget, R.id.imgNum1));
        assertEquals(Resources.numbers[5], image(widget, R.id.imgNum2));
        assertFalse(shown(widget, R.id.imgSign));
        assertFalse(shown(widget, R.id.imgHundred));
        assertEquals(R.drawable.weather_small_degree_c, image(widget, R.id.imgDegree));
        assertEquals("18\u00b0", text(widget, R.id.tbxDegreeMax));
        assertEquals("12\u00b0", text(widget, R.id.tbxDegreeMin));
        assertEquals("Partly Cloudy", text(widget, R.id.tbxStatus));
        // The small widget uses the medium icon size.
        assertEquals(R.drawable.weather_icon_03_m, image(widget, R.id.imgWeather));
        assertFalse(shown(widget, R.id.lytRefresh));

        tap(widget, R.id.imgGlass);
        assertSettingsOpened();
    }

    @Test
    public void largeWeatherWidgetAddsFiveForecastDays() {
        cache(xml("Rome", 59, "12"));
        View widget = view(add(LargeWeatherWidgetProvider.class, R.layout.weather_large_layout));
        startService();

        assertEquals("Rome", text(widget, R.id.tbxCity));
        assertTrue(shown(widget, R.id.lytNextDays));
        SimpleDateFormat weekday = new SimpleDateFormat("E");
        // Day labels are the short weekday name in the default locale, upper-cased. Day 5 is today
        // plus four days, and its 68/50°F become 20 and 10°C.
        assertEquals(weekday.format(new Date()).toUpperCase(), text(widget, R.id.tbxDay1Text));
        assertEquals("18\u00b0 | 12\u00b0", text(widget, R.id.tbxDay1Degree));
        assertEquals(weekday.format(new Date(System.currentTimeMillis() + 4 * 24L * HOUR)).toUpperCase(),
                text(widget, R.id.tbxDay5Text));
        assertEquals("20\u00b0 | 10\u00b0", text(widget, R.id.tbxDay5Degree));
        // Forecast days use the small icon size.
        assertEquals(R.drawable.weather_icon_12_s, image(widget, R.id.imgDay5Weather));

        tap(widget, R.id.lytRefresh);
        assertSettingsOpened();
    }

    @Test
    public void composedWidgetShowsClockAndWeatherAndOpensSettingsOrAlarms() {
        set("key-units", "F");
        cache(xml("Rome", 59, "03"));
        View widget = view(add(Composed2WidgetProvider.class, R.layout.composed_layout2));
        // a minute's tick redraws the clock part alone
        UIManager.updateClocksView(app());

        Date now = new Date();
        // Converts the current hour to 12-hour form, so 15 gives 3, drawn as digits 0 and 3, while
        // 12 stays 12.
        int hour = now.getHours() > 12 ? now.getHours() - 12 : now.getHours();
        assertEquals(Resources.numbers[hour / 10], image(widget, R.id.imgHour1));
        assertEquals(Resources.numbers[hour % 10], image(widget, R.id.imgHour2));
        // The PM image is expected from hour 12 on.
        assertEquals(now.getHours() >= 12 ? R.drawable.digital_clock_pm : R.drawable.digital_clock_am,
                image(widget, R.id.imgAmPm));
        assertEquals("Rome", text(widget, R.id.tbxCity));
        assertEquals("Partly Cloudy", text(widget, R.id.tbxStatus));
        // With units F the values are shown as served: 59 now, and 64 and 54 for the first day.
        assertEquals("59\u00b0F", text(widget, R.id.tbxDegree));
        assertEquals("64\u00b0 | 54\u00b0", text(widget, R.id.tbxDegreeMinMax));

        tap(widget, R.id.imgWeather);
        assertSettingsOpened();
        tap(widget, R.id.lytTime);
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(app()).getNextStartedActivity().getAction());
    }

    @Test
    public void complexWidgetShowsClockBatteryAndWeather() {
        cache(xml("Rome", 59, "03"));
        View widget = view(add(ComplexWidgetProvider.class, R.layout.complex_layout));
        // a minute's tick and a battery change redraw their own parts alone
        UIManager.updateClocksView(app());
        UIManager.updateBatteryView(app());

        // Minute digits index the complex widget's own digit images, so minute 47 uses entries 4
        // and 7.
        int minutes = new Date().getMinutes();
        assertEquals(Resources.digital_complex_light[minutes / 10], image(widget, R.id.imgMin1));
        assertEquals(Resources.digital_complex_light[minutes % 10], image(widget, R.id.imgMin2));
        assertEquals(new SimpleDateFormat("EEE, MMM dd").format(new Date()), text(widget, R.id.tbxDate));
        assertTrue(shown(widget, R.id.tbxAmPm));
        // Checks the width of the battery overlay bitmap drawn by updateBatteryView.
        assertEquals(150, ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.imgBatteryOver)).getDrawable())
                .getBitmap().getWidth());
        assertEquals("Rome", text(widget, R.id.tbxCity));
        assertEquals("15\u00b0C", text(widget, R.id.tbxDegree));
        assertEquals("18\u00b0 | 12\u00b0", text(widget, R.id.tbxDegreeMinMax));
        // This widget uses the large icon size.
        assertEquals(R.drawable.weather_icon_03_l, image(widget, R.id.imgWeather));

        tap(widget, R.id.imgWeather);
        assertSettingsOpened();
        tap(widget, R.id.btnInvisibe);
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(app()).getNextStartedActivity().getAction());
    }

    @Test
    public void weatherWidgetsWithoutDataShowTheirRefreshState() {
        View small = view(add(SmallWeatherWidgetProvider.class, R.layout.weather_small_layout));
        View large = view(add(LargeWeatherWidgetProvider.class, R.layout.weather_large_layout));
        View composed = view(add(Composed2WidgetProvider.class, R.layout.composed_layout2));
        View complex = view(add(ComplexWidgetProvider.class, R.layout.complex_layout));

        // The complex widget is left out of this loop because it shows a placeholder instead of
        // hiding its weather.
        for (View widget : new View[] {small, large, composed}) {
            assertTrue(shown(widget, R.id.lytRefresh));
            assertFalse(shown(widget, R.id.imgWeather));
        }
        assertFalse(shown(small, R.id.lytMain));
        assertFalse(shown(large, R.id.lytNextDays));
        assertFalse(shown(composed, R.id.lytRight));
        assertEquals("No data", text(complex, R.id.tbxCity));
        assertEquals(R.drawable.ic_action_refresh_medium, image(complex, R.id.imgWeather));
        assertEquals(View.INVISIBLE, complex.findViewById(R.id.lytDegree).getVisibility());

        tap(small, R.id.lytRefresh);
        assertSettingsOpened();
    }

    @Test
    public void degreeDigitsShowSignAndHundredInChosenUnits() {
        View widget = view(widgets().createWidget(SmallWeatherWidgetProvider.class, R.layout.weather_small_layout));
        // -5°F is -20.6°C, drawn as 2 and 1 with a sign. 212°F is 100°C, drawn as 0 and 0 with the
        // hundred image, and in F as 1 and 2 with the hundred. 33°F is 0.6°C, which rounds to 1
        // and is drawn as 0 and 1.
        Object[][] cases = { // temperature F, units, first digit, second digit, sign, hundred
                {-5, "C", 2, 1, true, false}, {-5, "F", 0, 5, true, false},
                {212, "C", 0, 0, false, true}, {212, "F", 1, 2, false, true}, {33, "C", 0, 1, false, false}};
        for (Object[] c : cases) {
            cache(xml("Nome", (Integer) c[0], "01"));
            set("key-units", (String) c[1]);
            // Redraws with the new cache and units; no server runs in this test.
            UIManager.updateWeatherView(app(), false);
            // A label such as "-5C" lets a failing assertion name its case.
            String name = c[0] + c[1].toString();
            assertEquals(name, Resources.numbers[(Integer) c[2]], image(widget, R.id.imgNum1));
            assertEquals(name, Resources.numbers[(Integer) c[3]], image(widget, R.id.imgNum2));
            assertEquals(name, c[4], shown(widget, R.id.imgSign));
            assertEquals(name, c[5], shown(widget, R.id.imgHundred));
            assertEquals(name, c[1].equals("C") ? R.drawable.weather_small_degree_c : R.drawable.weather_small_degree_f,
                    image(widget, R.id.imgDegree));
        }
    }

    @Test
    public void iconIsDayUntilAnHourAfterSunsetAndAlwaysDayWhenSmall() {
        // Each Weather gets only an icon code and sun times, so getDrawable decides day or night
        // from those and the current clock.
        long now = System.currentTimeMillis();
        Weather day = weather("01", now - HOUR, now + HOUR);
        // A sunset half an hour ago still counts as day, while two hours ago counts as night.
        Weather dusk = weather("01", now - 5 * HOUR, now - HOUR / 2);
        Weather night = weather("01", now - 5 * HOUR, now - 2 * HOUR);
        Weather beforeSunrise = weather("02", now + HOUR, now + 5 * HOUR);

        assertEquals(R.drawable.weather_icon_01_m, day.getDrawable(Weather.ICON_MEDIUM));
        assertEquals(R.drawable.weather_icon_01_m, dusk.getDrawable(Weather.ICON_MEDIUM));
        // At night code 01 maps to icon 33, and code 02 maps to 34.
        assertEquals(R.drawable.weather_icon_33_l, night.getDrawable(Weather.ICON_LARGE));
        assertEquals(R.drawable.weather_icon_34_m, beforeSunrise.getDrawable(Weather.ICON_MEDIUM));
        // The small size keeps the day icon even at night.
        assertEquals(R.drawable.weather_icon_01_s, night.getDrawable(Weather.ICON_SMALL));
    }

    @Test
    public void conditionLookupMatchesIconCodeSuffixAndFirstRowWins() {
        assertEquals("Clear", WeatherCondition.getCondition("05").title);
        // A code with text before its digits still finds a row: "icon-37" gives the day resource
        // 01.
        assertEquals("01", WeatherCondition.getCondition("icon-37").resourceNameDay);
        assertEquals("Mostly Cloudy", WeatherCondition.getCondition("38").title);
        assertEquals("Cloudy with light rain", WeatherCondition.getCondition("40").title);
        assertEquals("Light Snow", WeatherCondition.getCondition("21").title);
        // An unknown code gives null.
        assertNull(WeatherCondition.getCondition("99"));

        // a code with no row shows the weather without its title and icon
        cache(xml("Nome", 50, "99"));
        View widget = view(widgets().createWidget(LargeWeatherWidgetProvider.class, R.layout.weather_large_layout));
        // With no row for 99 the widget still draws: the update returns 0, the city shows and the
        // status is empty.
        assertEquals(0, UIManager.updateWeatherView(app(), false));
        assertEquals("Nome", text(widget, R.id.tbxCity));
        assertEquals("", text(widget, R.id.tbxStatus));
        View screen = Robolectric.buildActivity(WeatherSettingsActivity.class).setup().get().getWindow().getDecorView();
        assertEquals("Nome", text(screen, R.id.tbxCity));
    }

    /**
     * Builds a Weather directly, so no XML parsing is involved.
     */
    private static Weather weather(String icon, long sunrise, long sunset) {
        Weather w = new Weather(app());
        w.iconCode = icon;
        w.sunrise = new Date(sunrise);
        w.sunset = new Date(sunset);
        return w;
    }

    private static void assertSettingsOpened() {
        // Reads the next activity started from the application, which is the one the widget tap
        // launched.
        assertEquals(WeatherSettingsActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }
}
