/*
 * Holds shared string constants: four keys whose values equal their own names, and two battery
 * state labels, Charging and DisCharging, whose exact casing matters when compared.
 */
package dg.widgets.hdmetallic.core;

public class Dictionary {
    public static final String CURRENT_WIDGET_ID = "CURRENT_WIDGET_ID";
    public static final String SELECTED_ID = "SELECTED_ID";
    public static final String KEY_ACTION_NAME = "KEY_ACTION_NAME";
    public static final String KEY_BRIGHTNESS_VALUE = "KEY_BRIGHTNESS_VALUE";
    public static final String BATTERY_CHARGING = "Charging";
    public static final String BATTERY_DISCHARGING = "DisCharging";
}
