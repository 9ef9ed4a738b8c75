/*
 * Robolectric tests of the horizontal battery widgets' bar image. Both widgets are bound and
 * WidgetService is started. ACTION_BATTERY_CHANGED broadcasts are then sent, and the bar's pixels
 * are read back: the lit length counted from the right edge, its tint, and while charging a bar
 * that moves on once per second of main-looper time.
 */
package dg.widgets.hdmetallic;

import static dg.widgets.hdmetallic.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import dg.widgets.hdmetallic.core.UIManager;
import dg.widgets.hdmetallic.ui.LargeHorizontalBatteryWidgetProvider;
import dg.widgets.hdmetallic.ui.SmallHorizontalBatteryWidgetProvider;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatteryTest {
    /**
     * The untinted bar colour, which the charging animation is expected to draw unchanged.
     */
    private static final int BAR = Color.rgb(60, 180, 70);
    private int large;
    private int small;

    @Before
    public void addWidgets() {
        // UIManager keeps the battery reading in static fields, so it is cleared before each test
        // to keep an earlier reading from carrying over.
        UIManager.batteryLevel = 0;
        UIManager.chargingLevel = 0;
        UIManager.batteryStatus = "";
        large = add(LargeHorizontalBatteryWidgetProvider.class, R.layout.horizontal_battery_layout);
        small = add(SmallHorizontalBatteryWidgetProvider.class, R.layout.horizontal_battery_small_layout);
        // A widget's startService is only recorded, not run, so the service is created and started
        // here, after both widgets exist.
        startService();
    }

    @Test
    public void barsFillFromTheRightWithLevelTintedByBrightness() {
        battery(40, BatteryManager.BATTERY_STATUS_DISCHARGING);

        // 40 percent of 200 and 100 pixels, from the right edge
        Bitmap bar = bar(large);
        // 40 percent of the 200-pixel bar is 80 lit pixels, columns 120 to 199, so 119 is the last
        // clear one.
        assertEquals(0, Color.alpha(bar.getPixel(119, 12)));
        // brightness 55 gives 44 percent of the contrast around mid-grey
        assertEquals(Color.rgb(99, 150, 103), bar.getPixel(120, 12));
        assertEquals(Color.rgb(99, 150, 103), bar.getPixel(199, 12));
        // The small bar is 100 pixels wide, so its 40 lit pixels begin at column 60.
        assertEquals(0, Color.alpha(bar(small).getPixel(59, 8)));
        assertEquals(Color.rgb(99, 150, 103), bar(small).getPixel(60, 8));

        battery(80, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // brightness capped at 100 gives 80 percent
        assertEquals(Color.rgb(74, 169, 82), bar(large).getPixel(40, 12));
        // 80 percent of 200 is 160 lit pixels, starting at column 40.
        assertEquals(0, Color.alpha(bar(large).getPixel(39, 12)));
    }

    @Test
    public void chargingAnimatesUntouchedBarEverySecondAndWrapsAtFull() {
        battery(40, BatteryManager.BATTERY_STATUS_CHARGING);
        // each second adds (100 - 40) / (10 - 4) = 10 percent, never below the level, and after
        // the full bar it starts again from the level
        int[] steps = {40, 50, 60, 70, 80, 90, 100, 40};
        for (int percent : steps) {
            // Runs the main looper's tasks due within one more second, which is one animation
            // step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Bitmap bar = bar(large);
            // At 50 percent this is 100 pixels, so column 100 must be lit and column 99 clear.
            int lit = 200 * percent / 100;
            assertEquals(percent + "%", BAR, bar.getPixel(200 - lit, 12));
            // At 100 percent all 200 columns are lit and there is no clear pixel to check.
            if (percent < 100) {
                assertEquals(percent + "%", 0, Color.alpha(bar.getPixel(199 - lit, 12)));
            }
        }

        // A switch back to discharging must stop the animation: three seconds later the bar still
        // shows the tinted, static 40 percent.
        battery(40, BatteryManager.BATTERY_STATUS_DISCHARGING);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, Color.alpha(bar(large).getPixel(119, 12)));
        assertEquals(Color.rgb(99, 150, 103), bar(large).getPixel(120, 12));
    }

    private static void battery(int level, int status) {
        // Only level and status extras are sent; idle then runs the receivers and the redraw they
        // post.
        app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_STATUS, status));
        idle();
    }

    private static Bitmap bar(int widgetId) {
        View widget = view(widgetId);
        // The overlay image whose drawable the redraw sets as a bitmap.
        return ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.imgBatteryOver)).getDrawable()).getBitmap();
    }
}
