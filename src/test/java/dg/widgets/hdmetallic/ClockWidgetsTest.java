/*
 * Robolectric tests of the analog and digital clock widgets and of the skin picker activity.
 * Widgets are bound through Host, skins and the time format are seeded through Settings, and the
 * drawn views are read back from the widget manager's shadow. Digital clock cases move the JVM
 * default time zone to get a chosen local hour, and restoreZone undoes that after each test.
 */
package dg.widgets.hdmetallic;

import static dg.widgets.hdmetallic.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.provider.AlarmClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dg.widgets.hdmetallic.core.Resources;
import dg.widgets.hdmetallic.core.Settings;
import dg.widgets.hdmetallic.core.UIManager;
import dg.widgets.hdmetallic.core.WidgetService;
import dg.widgets.hdmetallic.ui.AnalogClockSkinsActivity;
import dg.widgets.hdmetallic.ui.AnalogClockWidgetProvider;
import dg.widgets.hdmetallic.ui.DigitalClockWidgetProvider;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ClockWidgetsTest {
    /**
     * Saved when the test instance is built, so restoreZone can undo setLocalHour after each test.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void analogClockShowsSavedSkinAndGlassOpensPicker() {
        // Bound without an update broadcast, so the skin can be saved before the widget is first
        // drawn.
        int id = widgets().createWidget(AnalogClockWidgetProvider.class, R.layout.analog_clock_layout);
        set("AnalogClock" + id, "1");
        // Only this add sends an update, yet the first widget's views are checked below, so that
        // update has to redraw it as well.
        int other = add(AnalogClockWidgetProvider.class, R.layout.analog_clock_layout);

        // The earliest recorded startService has to be for WidgetService.
        assertEquals(WidgetService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        View clock = view(id);
        // Skin index "1" is expected to select the second set of dial and glass images.
        assertEquals(R.drawable.analog_clock_back_2, image(clock, R.id.imgDial));
        assertEquals(R.drawable.analog_clock_glass2, image(clock, R.id.imgGlass));
        assertEquals(String.valueOf(new Date().getDate()), text(clock, R.id.tbxDate));
        assertNotNull(clock.findViewById(R.id.AnalogClock));
        // a widget with no saved skin keeps its initial layout
        assertEquals(R.drawable.analog_clock_glass1, image(view(other), R.id.imgGlass));

        // Tapping the glass must open the picker for this widget's id, not for the other widget.
        tap(clock, R.id.imgGlass);
        Intent picker = shadowOf(app()).getNextStartedActivity();
        assertEquals(AnalogClockSkinsActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(id, picker.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void skinPickerSavesPickAndReturnsWidgetId() {
        int id = widgets().createWidget(AnalogClockWidgetProvider.class, R.layout.analog_clock_layout);
        ActivityController<AnalogClockSkinsActivity> controller = Robolectric.buildActivity(AnalogClockSkinsActivity.class,
                new Intent(app(), AnalogClockSkinsActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup();
        AnalogClockSkinsActivity picker = controller.get();
        ListView list = picker.getListView();
        // Until a pick is made the result is a cancel, so leaving the picker reports no choice.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        // Two skins are listed, and row 1 is the square one, which is picked below.
        assertEquals(2, list.getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Square Clock", ((TextView) row.findViewById(R.id.tbxLabel)).getText());
        assertEquals(R.drawable.analog_clock_preview_2,
                shadowOf(((ImageView) row.findViewById(R.id.imgPreview)).getDrawable()).getCreatedFromResId());

        // Position 1 matches the skin index "1" checked in the first test.
        list.performItemClick(row, 1, 1);

        // The pick is stored under "AnalogClock" plus the widget id, the same key the first test
        // seeds.
        assertEquals("1", new Settings(app()).getValue("AnalogClock" + id));
        assertEquals(R.drawable.analog_clock_back_2, image(view(id), R.id.imgDial));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The widget id is handed back in the result intent alongside RESULT_OK.
        assertEquals(id, shadowOf(picker).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void skinPickerWithoutExtrasFinishes() {
        // Started with no extras and therefore no widget id, the picker has to finish at once with
        // a cancel.
        AnalogClockSkinsActivity picker = Robolectric.buildActivity(AnalogClockSkinsActivity.class).setup().get();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }

    @Test
    public void digitalClockShowsTimeAndTapOpensAlarms() {
        // Local 15:00 on a 24-hour clock must show hour digits 1 and 5.
        setLocalHour(15);
        set("key-time-format", "24");
        int id = add(DigitalClockWidgetProvider.class, R.layout.digital_clock_layout);
        View clock = view(id);
        // Read after the widget has drawn; add's wait near the end of a minute keeps both readings
        // in the same minute.
        int minutes = new Date().getMinutes();

        assertEquals(Resources.numbers[1], image(clock, R.id.imgHour1));
        assertEquals(Resources.numbers[5], image(clock, R.id.imgHour2));
        assertEquals(Resources.numbers[minutes / 10], image(clock, R.id.imgMin1));
        assertEquals(Resources.numbers[minutes % 10], image(clock, R.id.imgMin2));
        // The date text is expected to span two lines.
        assertEquals(2, text(clock, R.id.tbxDate).split("\n").length);
        // The AM/PM label stays hidden in 24-hour mode.
        assertFalse(shown(clock, R.id.tbxAmPm));

        // A tap on the background must start the system alarms screen.
        tap(clock, R.id.imgBack);
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(app()).getNextStartedActivity().getAction());
    }

    @Test
    public void twelveHourClockShiftsAfternoonOnlyAndShowsAmPm() {
        // No time format is saved here, and the assertions expect 12-hour output, so 12-hour is
        // the default.
        int id = add(DigitalClockWidgetProvider.class, R.layout.digital_clock_layout);
        int[][] cases = { // local hour, first digit, second digit, PM
                {13, 0, 1, 1}, {12, 1, 2, 1}, {0, 1, 2, 0}, {9, 0, 9, 0}, {23, 1, 1, 1}};
        for (int[] c : cases) {
            setLocalHour(c[0]);
            // Redraws directly after each zone change, so the next view shows the new local hour.
            UIManager.updateClocksView(app());
            View clock = view(id);
            assertEquals("hour " + c[0], Resources.numbers[c[1]], image(clock, R.id.imgHour1));
            assertEquals("hour " + c[0], Resources.numbers[c[2]], image(clock, R.id.imgHour2));
            assertEquals("hour " + c[0], c[3] == 1 ? "PM" : "AM", text(clock, R.id.tbxAmPm));
            assertTrue(shown(clock, R.id.tbxAmPm));
        }
    }

    /** Moves the default time zone so that the local hour is the given one. */
    static void setLocalHour(int hour) {
        // The current hour in UTC, the base that the offset is counted from.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Java's % keeps the dividend's sign, so adding 24 and taking % again maps the difference
        // into 0..23: for hour 15 at UTC 20, (-5 % 24 + 24) % 24 is 19.
        int offset = ((hour - utcHour) % 24 + 24) % 24;
        // Offsets above 12 become negative so the zone stays within GMT-11 to GMT+12: 19 turns
        // into -5, and GMT-5 gives 20 - 5 = 15.
        if (offset > 12) {
            offset -= 24;
        }
        // The format gives IDs such as GMT+3, GMT-5 or GMT+0, which TimeZone reads as fixed
        // whole-hour offsets, so minutes are not moved.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
    }
}
