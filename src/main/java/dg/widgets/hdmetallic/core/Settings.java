/*
 * Wraps the app's default SharedPreferences to read, write, delete and test string values by key,
 * with key constants for weather and time settings. Each method checks the preferences for null
 * first, and when they are null it returns null or false or does nothing.
 */
package dg.widgets.hdmetallic.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Settings {
    public final static String KEY_WEATHER_UPDATED_TIME = "key-weather-updated-time";
    public final static String KEY_AUTO_REFRESH = "key-auto-refresh";
    public final static String KEY_UNITS = "key-units";
    public final static String KEY_REFRESH_INTERVAL = "key-refreshInterval";
    public final static String KEY_TIME_FORMAT = "key-time-format";

    SharedPreferences _prefs;

    public Settings(Context context) {
        _prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (_prefs == null) {
            DebugHelper.log(getClass(), "DefaultSharedPreferences is null");
        }
    }

    public String getValue(String key) {
        return _prefs != null ? _prefs.getString(key, null) : null;
    }

    /**
     * Returns null, not defaultValue, when the preferences are missing. getString throws
     * ClassCastException if the key holds a non-string value.
     */
    public String getValue(String key, String defaultValue) {
        return _prefs == null ? null : _prefs.getString(key, defaultValue);
    }

    public void setValue(String key, String value) {
        if (_prefs != null) {
            SharedPreferences.Editor prefEditor = _prefs.edit();
            prefEditor.putString(key, value);
            // commit writes synchronously, so the value is stored by the time setValue returns.
            prefEditor.commit();
        }
    }

    public void deleteValue(String key) {
        if (_prefs != null) {
            SharedPreferences.Editor prefEditor = _prefs.edit();
            prefEditor.remove(key);
            prefEditor.commit();
        }
    }

    /**
     * True only when the preferences exist and hold the key, whatever type its value has.
     */
    public boolean contains(String key) {
        return _prefs != null && _prefs.contains(key);
    }
}
