/*
 * Shows the stored weather: current conditions for the saved city and a row of daily forecast
 * columns, with a manual refresh. loadData runs UIManager.updateWeatherView on a background thread
 * behind a cancelable progress dialog. Back on the UI thread, a known error code becomes a toast
 * and anything else calls loadInfo. loadInfo either fills the main panel from WeatherProvider's
 * stored data or, when there is none, shows only the refresh panel; it also runs on every
 * onResume. Temperatures use Celsius unless the units setting holds something other than "C".
 */
package dg.widgets.hdmetallic.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import dg.widgets.hdmetallic.R;
import dg.widgets.hdmetallic.core.DebugHelper;
import dg.widgets.hdmetallic.core.Settings;
import dg.widgets.hdmetallic.core.UIManager;
import dg.widgets.hdmetallic.core.Weather;
import dg.widgets.hdmetallic.core.WeatherProvider;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WeatherSettingsActivity extends Activity {
	private ProgressDialog _progDialog;
	Context _context;

	/**
	 * Shared by the refresh panel and the refresh button; both start a download.
	 */
	View.OnClickListener refresh_OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			loadData();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before anything else, because the listeners and the worker thread reach the activity
		// through this field.
		_context = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_settings_layout);

		final ImageButton refreshButton = findViewById(R.id.btnRefresh);
		final LinearLayout lytRefresh = findViewById(R.id.lytRefresh);
		lytRefresh.setOnClickListener(refresh_OnClickListener);
		refreshButton.setOnClickListener(refresh_OnClickListener);
	}

	/**
	 * Result codes: 1 means no network, 2 location not found, 3 connection failure and 4 parse
	 * failure. Any other value, 0 included, is treated as success and reloads the views.
	 */
	private void loadData() {
		final Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					final int resultCode = UIManager.updateWeatherView(
							_context, true);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DebugHelper.log(
									_context.getClass(),
									"error code: "
											+ resultCode);
							if (resultCode == 1) {
								Toast.makeText(_context,
										"Sorry, Network not available.",
										Toast.LENGTH_SHORT).show();
							} else if (resultCode == 2) {
								Toast.makeText(_context,
										"Sorry, Could not find loacation.",
										Toast.LENGTH_SHORT).show();
							} else if (resultCode == 3) {
								Toast.makeText(_context,
										"Sorry, unable to connect, Please try later.",
										Toast.LENGTH_SHORT).show();
							} else if (resultCode == 4) {
								Toast.makeText(_context,
										"Sorry, unable to parse data, Please try later.",
										Toast.LENGTH_SHORT).show();
							} else {
								loadInfo();
							}
						}
					});
				} catch (Exception e) {
				}
				// This is reached even when the update throws, because the exception is swallowed.
				// The posted toast or loadInfo call may run after the dialog has closed.
				_progDialog.dismiss();
			}
		};
		// The dialog is assigned before the thread starts, so the field is set by the time the
		// thread dismisses it. Cancelling the dialog interrupts the worker thread.
		_progDialog = ProgressDialog.show(_context, "", "Loading ...", true,
				true, new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface pd) {
						thread.interrupt();
					}
				});
		thread.start();
	}

	private void loadInfo() {
		LinearLayout lytMain = findViewById(R.id.lytMain);
		LinearLayout lytRefresh = findViewById(R.id.lytRefresh);
		DebugHelper.log(getClass(), "load info, step1.");

		Settings settings = new Settings(this);
		WeatherProvider wp = new WeatherProvider(_context);
		String strDate = settings
				.getValue(Settings.KEY_WEATHER_UPDATED_TIME);
		TextView tbxCity = findViewById(R.id.tbxCity);
		TextView tbxUpdatedTime = findViewById(R.id.tbxUpdatedTime);
		TextView tbxDegree = findViewById(R.id.tbxDegree);
		TextView tbxDegreeMinMax = findViewById(R.id.tbxDegreeMinMax);
		TextView tbxDate = findViewById(R.id.tbxDate);
		TextView tbxStatus = findViewById(R.id.tbxStatus);
		ImageView imgWeather = findViewById(R.id.imgWeather);

		if (wp.isOfflineDataAvailable()) {
			lytMain.setVisibility(View.VISIBLE);
			lytRefresh.setVisibility(View.GONE);

			wp.loadFromDatabase();
			DebugHelper.log(getClass(), "load info, step2.");

			// The stored text is parsed with the Date(String) constructor and shown as
			// day/month/year with 24-hour time, for example "05/03/2024 14:30".
			Date updatedTime = new Date(strDate);
			tbxUpdatedTime.setText("Last Update: "
					+ new SimpleDateFormat("dd/MM/yyyy HH:mm")
							.format(updatedTime));

			generateNextDays(wp);

			Weather current = wp.getCurrent();
			boolean isCelsius = settings
					.getValue(Settings.KEY_UNITS,
							"C").equals("C");
			// Each value is taken from the Celsius or Fahrenheit field, depending on the units
			// setting read above.
			int degree = 0;
			if (isCelsius)
				degree = current.currentC;
			else
				degree = current.currentF;
			int degreeMax = 0;
			if (isCelsius)
				degreeMax = current.maxC;
			else
				degreeMax = current.maxF;
			int degreeMin = 0;
			if (isCelsius)
				degreeMin = current.minC;
			else
				degreeMin = current.minF;

			tbxCity.setText(current.city);
			tbxDegree.setText(degree + "\u00b0" + (isCelsius ? "C" : "F"));
			// Shows the maximum first, then the minimum, for example "24° | 15°".
			tbxDegreeMinMax.setText(degreeMax + "\u00b0 | " + degreeMin
					+ "\u00b0");
			imgWeather.setImageResource(current
					.getDrawable(Weather.ICON_LARGE));
			tbxStatus.setText(wp.getCurrent().getCondition().title);
			tbxDate.setText(new SimpleDateFormat("EEE, MMM dd")
					.format(new Date()));

		} else {
			lytMain.setVisibility(View.GONE);
			lytRefresh.setVisibility(View.VISIBLE);
		}
	}

	private void generateNextDays(WeatherProvider wp) {
		LinearLayout lytNextDays = findViewById(R.id.lytNextDays);
		// Cleared first because loadInfo runs on every resume and after every refresh; otherwise
		// the columns would pile up.
		lytNextDays.removeAllViews();
		Settings settings = new Settings(this);
		boolean isCelsius = settings
				.getValue(Settings.KEY_UNITS,
						"C").equals("C");
		int dayNumber = 0;
		lytNextDays.setGravity(Gravity.CENTER_HORIZONTAL);
		for (Weather w : wp.getList()) {
			dayNumber++;
			int min = 0, max = 0;
			max = isCelsius ? w.maxC : w.maxF;
			min = isCelsius ? w.minC : w.minF;
			LinearLayout lytDay = new LinearLayout(this);
			lytDay.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			lytDay.setGravity(Gravity.CENTER_HORIZONTAL);
			lytDay.setOrientation(LinearLayout.VERTICAL);
			// A right padding of 20 separates the columns. With five days, for example, only the
			// first four get it, so the last column adds no trailing gap to the centred row.
			if (dayNumber != wp.getList().size())
				lytDay.setPadding(0, 0, 20, 0);

			TextView tvDay = new TextView(this);
			tvDay.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			tvDay.setTextSize(14);
			// The short day name for the locale, upper-cased, above the day and month.
			tvDay.setText(new SimpleDateFormat("E").format(w.date)
					.toUpperCase());
			tvDay.setTypeface(null, Typeface.BOLD);
			tvDay.setTextColor(getResources().getColor(R.color.Colors_White));
			lytDay.addView(tvDay);

			TextView tvDate = new TextView(this);
			tvDate.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			tvDate.setTextSize(14);
			tvDate.setText(new SimpleDateFormat("dd/MM").format(w.date)
					.toUpperCase());
			tvDate.setTextColor(getResources().getColor(R.color.Colors_LightGray));
			lytDay.addView(tvDate);

			ImageView img = new ImageView(this);
			img.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			img.setImageResource(w.getDrawable(Weather.ICON_SMALL));
			lytDay.addView(img);

			TextView tvMax = new TextView(this);
			tvMax.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			tvMax.setTextSize(14);
			tvMax.setTypeface(null, Typeface.BOLD);
			tvMax.setText(max + "\u00b0");
			tvMax.setTextColor(getResources().getColor(R.color.Colors_White));
			lytDay.addView(tvMax);

			TextView tvMin = new TextView(this);
			tvMin.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			tvMin.setTextSize(14);
			tvMin.setText(min + "\u00b0");
			tvMin.setTextColor(getResources().getColor(R.color.Colors_LightGray));
			lytDay.addView(tvMin);

			lytNextDays.addView(lytDay);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.weather_activity, menu);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadInfo();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.mnuUpdate:
			loadData();
			break;
		case R.id.mnuSettings:
			Intent intent = new Intent(this, WidgetsPreferencesActivity.class);
			startActivity(intent);
			break;
		}
		// Both menu cases still return the base class's result.
		return super.onOptionsItemSelected(item);
	}

}
