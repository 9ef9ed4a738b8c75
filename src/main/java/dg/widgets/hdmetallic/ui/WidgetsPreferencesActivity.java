/*
 * Shows the widget settings screen from a preferences XML resource and keeps each list
 * preference's summary showing its chosen entry. Once onCreate registers the activity as a
 * shared-preference listener, each change to time format or units also redraws the clock or
 * weather widgets through UIManager, while the two refresh settings only update their summaries.
 */
package dg.widgets.hdmetallic.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import dg.widgets.hdmetallic.R;
import dg.widgets.hdmetallic.core.Settings;
import dg.widgets.hdmetallic.core.UIManager;

public class WidgetsPreferencesActivity extends PreferenceActivity implements OnSharedPreferenceChangeListener {

	Context _context;
	ListPreference timeFormats;
	ListPreference autoRefresh;
	ListPreference units;
	ListPreference refreshInterval;
	Settings settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		settings = new Settings(this);

		// Each key must name a ListPreference in R.xml.preferences, since the result is cast and
		// then used without a null check.
		timeFormats = (ListPreference) findPreference(Settings.KEY_TIME_FORMAT);
		// getEntry gives the human-readable label matching the stored value, so the summary shows
		// that label rather than the raw value.
		timeFormats.setSummary(timeFormats.getEntry());

		units = (ListPreference) findPreference(Settings.KEY_UNITS);
		units.setSummary(units.getEntry());

		autoRefresh = (ListPreference) findPreference(Settings.KEY_AUTO_REFRESH);
		autoRefresh.setSummary(autoRefresh.getEntry());

		refreshInterval = (ListPreference) findPreference(Settings.KEY_REFRESH_INTERVAL);
		refreshInterval.setSummary(refreshInterval.getEntry());

		// Registered here and unregistered in onDestroy, so updates arrive only while this
		// activity exists.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);

		this.onContentChanged();

	}

	@Override
	protected void onDestroy() {
		// Must mirror the registration in onCreate so a destroyed activity receives no further
		// change callbacks.
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		// The four checks are independent, and a key matching none of them is ignored.
		if (key.contentEquals(Settings.KEY_TIME_FORMAT)) {
			timeFormats.setSummary(timeFormats.getEntry());
			UIManager.updateClocksView(getApplicationContext());
		}

		if (key.contentEquals(Settings.KEY_UNITS)) {
			units.setSummary(units.getEntry());
			UIManager.updateWeatherView(getApplicationContext(), false);
		}

		if (key.contentEquals(Settings.KEY_REFRESH_INTERVAL)) {
			refreshInterval.setSummary(refreshInterval.getEntry());
		}

		if (key.contentEquals(Settings.KEY_AUTO_REFRESH)) {
			autoRefresh.setSummary(autoRefresh.getEntry());
		}

	}
}
