/*
 * Holds the action strings that name broadcast or intent actions for the widgets, as compile-time
 * constants. The custom ones all share the prefix dg.widgets.core.action., which is not the Java
 * package name. A sender and a receiver match only on the exact string, so both sides must use the
 * same constant.
 */
package dg.widgets.hdmetallic.core;

public class Action {
    public static final String BATTERY_STATUS_CHANGED =
            "dg.widgets.core.action.BATTERY_STATUS_CHANGED";

    public static final String BATTERY_LEVEL_CHANGED =
            "dg.widgets.core.action.BATTERY_LEVEL_CHANGED";

    public static final String ACTION_OPEN_WEATHER_SETTINGS =
            "dg.widgets.core.action.OPEN_WEATHER_SETTINGS";

    public static final String CLOCK_DIAL_CHANGED =
            "dg.widgets.core.action.CLOCK_DIAL_CHANGED";

    public static final String ACTION_UPDATE =
            "dg.widgets.core.action.UPDATE";

    public static final String ACTION_OPEN_ACTIVITY =
            "dg.widgets.core.action.OPEN_ACTIVITY";

    public static final String CLOCK_TICK =
            "dg.widgets.core.action.CLOCK_TICK";

    public static final String ACTION_OPEN_ALARM_SCREEN =
            "dg.widgets.core.action.OPEN_ALARM_SCREEN";

    public static final String BRIGHTNESS_STATUS_CHANGED =
            "dg.widgets.core.action.BRIGHTNESS_STATUS_CHANGED";

    public static final String WIFI_STATUS_CHANGED =
            "dg.widgets.core.action.WIFI_STATUS_CHANGED";

    public static final String BLUETOOTH_STATUS_CHANGED =
            "dg.widgets.core.action.BLUETOOTH_STATUS_CHANGED";

    public static final String GPS_STATUS_CHANGED =
            "dg.widgets.core.action.GPS_STATUS_CHANGED";

    public static final String SILENT_STATUS_CHANGED =
            "dg.widgets.core.action.SILENT_STATUS_CHANGED";

    public static final String BATTERY_SERVICE_UPDATE =
            "dg.widgets.core.action.BATTERY_SERVICE_UPDATE";

    public static final String AUTOROTATE_STATUS_CHANGED =
            "dg.widgets.core.action.AUTOROTATE_STATUS_CHANGED";

    /**
     * The value keeps the ACTION_SET_BRIGHTNESS name in full after the prefix, while others such
     * as ACTION_UPDATE drop the ACTION_ part, so compare against this constant rather than a
     * retyped string.
     */
    public static final String ACTION_SET_BRIGHTNESS =
            "dg.widgets.core.action.ACTION_SET_BRIGHTNESS";

    /**
     * Groups action strings that lie outside the widget's own prefix. It is a non-static inner
     * class, but its members are static constants, so they read as Action.Android.X with no
     * instance.
     */
    public class Android {
        public static final String APPWIDGET_RESIZE =
                "com.sec.android.widgetapp.APPWIDGET_RESIZE";

        public static final String APPWIDGET_ENABLED =
                "com.sec.android.widgetapp.APPWIDGET_ENABLED";

        /**
         * Same value as the platform's AppWidgetManager.ACTION_APPWIDGET_UPDATE.
         */
        public static final String APPWIDGET_UPDATE = "android.appwidget.action.APPWIDGET_UPDATE";
    }
}
