/*
 * Builds home-screen widget views as RemoteViews and pushes them through AppWidgetManager to every
 * instance of each matching provider. The clock path splits the current time into single digits
 * mapped to digit drawables. The battery path shows a share of an overlay bitmap proportional to
 * the static battery fields, which callers must set first. The weather path fills four layouts
 * from WeatherProvider data, or switches them to a retry state, and returns the provider's error
 * code. The complex and composed layouts receive partial updates from several methods, each
 * setting only its own views.
 */
package dg.widgets.hdmetallic.core;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.widget.RemoteViews;

import dg.widgets.hdmetallic.R;
import dg.widgets.hdmetallic.ui.ComplexWidgetProvider;
import dg.widgets.hdmetallic.ui.Composed2WidgetProvider;
import dg.widgets.hdmetallic.ui.DigitalClockWidgetProvider;
import dg.widgets.hdmetallic.ui.LargeHorizontalBatteryWidgetProvider;
import dg.widgets.hdmetallic.ui.LargeWeatherWidgetProvider;
import dg.widgets.hdmetallic.ui.SmallHorizontalBatteryWidgetProvider;
import dg.widgets.hdmetallic.ui.SmallWeatherWidgetProvider;
import dg.widgets.hdmetallic.ui.WeatherSettingsActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UIManager {
	
	/**
	 * Shared battery state read by updateBatteryView, treated as a 0 to 100 percentage; it holds
	 * whatever was last written, so the widgets show zero until a caller stores a reading.
	 */
	public static int batteryLevel = 0;
	/**
	 * Used instead of batteryLevel for the bar width while batteryStatus matches the charging
	 * constant, also as a percentage.
	 */
	public static float chargingLevel = 0f;
	/**
	 * Compared case-insensitively against Dictionary.BATTERY_CHARGING; any other text, including
	 * the empty default, counts as not charging.
	 */
	public static String batteryStatus = "";
	
	/**
	 * This methods updates the GUI for all the Clock widgets
	 * @param context
	 */
	public static void updateClocksView(Context context){
		Settings settings = new Settings(context);
		
		// Any exception is logged and swallowed, so a failure in one layout stops the later
		// layouts from being pushed while the earlier ones stay updated.
		try{
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			
			Date dt = new Date();
			// Date.getHours uses the default time zone, so the widgets show device local time.
			int hours = dt.getHours();
			// Only the exact value "12", which is also the default when the setting is absent,
			// selects 12-hour mode; any other stored value gives 24-hour.
			boolean is24h = !settings.getValue(Settings.KEY_TIME_FORMAT, "12").equals("12");
			
			// Taken before the 12-hour shift so that 13:05 still reads PM after hours becomes 1.
			boolean pm = hours >= 12;
			
			// Hours 13 to 23 are shifted down and midnight shows as 12 AM; 12 stays 12.
			if(!is24h && hours - 12 > 0)
				hours -= 12;
			else if(!is24h && hours == 0)
				hours = 12;
			
			// Each digit indexes a ten-entry drawable array and a leading zero is drawn too: 9:07
			// gives 0, 9, 0, 7, and 23:45 in 24-hour mode gives 2, 3, 4, 5.
			int hour1 = hours / 10;
			int hour2 = hours % 10;
			int min1 = dt.getMinutes() / 10;
			int min2 = dt.getMinutes() % 10;
			
			// updates complex clock
			RemoteViews rvComplex = new RemoteViews(context.getPackageName(), R.layout.complex_layout);
			// The pattern uses the default locale, so day and month names follow the device
			// language.
			SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM dd");
			rvComplex.setTextViewText(R.id.tbxDate, sdf.format(dt));
			// The complex layout draws its digits from its own set rather than Resources.numbers.
			rvComplex.setImageViewResource(R.id.imgHour1, Resources.digital_complex_light[hour1]);
			rvComplex.setImageViewResource(R.id.imgHour2, Resources.digital_complex_light[hour2]);
			rvComplex.setImageViewResource(R.id.imgMin1, Resources.digital_complex_light[min1]);
			rvComplex.setImageViewResource(R.id.imgMin2, Resources.digital_complex_light[min2]);
			
			rvComplex.setTextViewText(R.id.tbxAmPm, pm ? "PM" : "AM");
			// In 24-hour mode the marker is removed from the layout with GONE rather than left as
			// an empty gap.
			rvComplex.setViewVisibility(R.id.tbxAmPm, is24h ? View.GONE : View.VISIBLE);
			
			// Only the clock views are set here, as a partial update; the weather and battery parts
			// of the same layout are pushed by their own methods.
			appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(new ComponentName(context, ComplexWidgetProvider.class)), rvComplex);
			
			// updates combined clock
			RemoteViews rvComposed2 = new RemoteViews(context.getPackageName(), R.layout.composed_layout2);
			sdf = new SimpleDateFormat("EEE, MMM dd");
			rvComposed2.setTextViewText(R.id.tbxDate, sdf.format(dt));
			rvComposed2.setImageViewResource(R.id.imgHour1, Resources.numbers[hour1]);
			rvComposed2.setImageViewResource(R.id.imgHour2, Resources.numbers[hour2]);
			rvComposed2.setImageViewResource(R.id.imgMin1, Resources.numbers[min1]);
			rvComposed2.setImageViewResource(R.id.imgMin2, Resources.numbers[min2]);
			
			// The composed layout shows AM/PM as an image instead of text.
			rvComposed2.setImageViewResource(R.id.imgAmPm, pm ? R.drawable.digital_clock_pm : R.drawable.digital_clock_am);
			rvComposed2.setViewVisibility(R.id.imgAmPm, is24h ? View.GONE : View.VISIBLE);
			
			appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(new ComponentName(context, Composed2WidgetProvider.class)), rvComposed2);
			
			// updates simple clock
			RemoteViews rvDigitalClock = new RemoteViews(context.getPackageName(), R.layout.digital_clock_layout);
			// The newline puts the weekday and the month and day on two lines of the same text
			// view.
			sdf = new SimpleDateFormat("EEE.\nMMM. dd");
			rvDigitalClock.setTextViewText(R.id.tbxDate, sdf.format(dt));
			rvDigitalClock.setImageViewResource(R.id.imgHour1, Resources.numbers[hour1]);
			rvDigitalClock.setImageViewResource(R.id.imgHour2, Resources.numbers[hour2]);
			rvDigitalClock.setImageViewResource(R.id.imgMin1, Resources.numbers[min1]);
			rvDigitalClock.setImageViewResource(R.id.imgMin2, Resources.numbers[min2]);
			
			rvDigitalClock.setTextViewText(R.id.tbxAmPm, pm ? "PM" : "AM");
			rvDigitalClock.setViewVisibility(R.id.tbxAmPm, is24h ? View.GONE : View.VISIBLE);
			
			appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(new ComponentName(context, DigitalClockWidgetProvider.class)), rvDigitalClock);
		}
		catch(Exception _e){
			DebugHelper.log(UIManager.class, _e.getMessage());
		}
	}
	
	
	/**
	 * This methods updates the GUI for all the Battery widgets
	 * @param context
	 */
	public static void updateBatteryView(Context context){
		// Unlike the clock and weather updates, nothing here is caught, so a failure while
		// decoding or drawing reaches the caller.
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		float bright;
		
		// Brightness for the tint rises with the level and is capped at 100: level 40 gives 55,
		// and level 80 gives 105, which is clamped to 100.
		bright = batteryLevel < 50 ? batteryLevel + 15 : batteryLevel + 25;
		
		if(bright > 100)
			bright = 100;
		
		// UPDATE LARGE BATTERY WIDGET
		RemoteViews rvBatteryLarge = new RemoteViews(context.getPackageName(), R.layout.horizontal_battery_layout);
		Bitmap bmpOriLarge = BitmapFactory.decodeResource(context.getResources(), R.drawable.horizontal_battery_over); // store original bitmap
		// A new ARGB_8888 bitmap starts fully transparent, so pixels outside the clip stay
		// see-through.
		Bitmap bmpRstLarge = Bitmap.createBitmap(bmpOriLarge.getWidth(), bmpOriLarge.getHeight(), Bitmap.Config.ARGB_8888); // store result bitmap
		float fWidth = bmpOriLarge.getWidth();
		// Width of the revealed strip in pixels, using chargingLevel while charging: a 200 px wide
		// overlay at level 40 gives round(40 * 200 / 100) = 80.
		int calcValue = Math.round((batteryStatus.equalsIgnoreCase(Dictionary.BATTERY_CHARGING) ? chargingLevel : batteryLevel) * fWidth / 100.0f); // calculate width based on battery percentage
		
		Canvas cnvTmpLarge = new Canvas(bmpRstLarge);
		// The clip keeps only the rightmost calcValue pixels, so the bar fills from the right
		// edge; in the 200 px example only x from 120 to 200 is drawn, and at level 0 the clip is
		// empty.
		cnvTmpLarge.clipRect (bmpOriLarge.getWidth() - calcValue, 0, bmpOriLarge.getWidth(), bmpOriLarge.getHeight()); // "draw" the clipped image										
		// Drawing at 0,0 through the clip copies just that strip from the original bitmap.
		cnvTmpLarge.drawBitmap(bmpOriLarge, 0, 0, null); // call with null paint argument
		
		// While charging the strip keeps its original colours; otherwise it is colorized with a
		// percentage derived from brightness.
		if(!batteryStatus.equalsIgnoreCase(Dictionary.BATTERY_CHARGING)){
			// Maps brightness 0 to 100 onto 0 to 80: brightness 55 gives round(44.0) = 44, and
			// brightness 100 gives 80.
			int contrastPct = Math.round(80.0f * bright / 100.0f);
			bmpRstLarge = BitmapUtil.colorize(bmpRstLarge, contrastPct, 0, 0);
		}
		
		rvBatteryLarge.setImageViewBitmap(R.id.imgBatteryOver, bmpRstLarge);
		// A full update by component name replaces the whole view of every large battery widget
		// instance.
		appWidgetManager.updateAppWidget(new ComponentName(context, LargeHorizontalBatteryWidgetProvider.class), rvBatteryLarge);
		
		// UPDATE SMALL BATTERY WIDGET
		RemoteViews rvBatterySmall = new RemoteViews(context.getPackageName(), R.layout.horizontal_battery_small_layout);
		Bitmap bmpOriSmall = BitmapFactory.decodeResource(context.getResources(), R.drawable.horizontal_battery_over_small); // store original bitmap
		Bitmap bmpRstSmall = Bitmap.createBitmap(bmpOriSmall.getWidth(), bmpOriSmall.getHeight(), Bitmap.Config.ARGB_8888); // store result bitmap
		fWidth = bmpOriSmall.getWidth();
		// Same calculation as for the large widget, applied to the smaller overlay's own width.
		calcValue = Math.round((batteryStatus.equalsIgnoreCase(Dictionary.BATTERY_CHARGING) ? chargingLevel : batteryLevel) * fWidth / 100.0f); // calculate width based on battery percentage
		
		Canvas cnvTmpSmall = new Canvas(bmpRstSmall);
		cnvTmpSmall.clipRect (bmpOriSmall.getWidth() - calcValue, 0, bmpOriSmall.getWidth(), bmpOriSmall.getHeight()); // "draw" the clipped image										
		cnvTmpSmall.drawBitmap(bmpOriSmall, 0, 0, null); // call with null paint argument
		
		if(!batteryStatus.equalsIgnoreCase(Dictionary.BATTERY_CHARGING)){
			int contrastPct = Math.round(80.0f * bright / 100.0f);
			bmpRstSmall = BitmapUtil.colorize(bmpRstSmall, contrastPct, 0, 0);
		}
		
		rvBatterySmall.setImageViewBitmap(R.id.imgBatteryOver, bmpRstSmall);
		appWidgetManager.updateAppWidget(new ComponentName(context, SmallHorizontalBatteryWidgetProvider.class), rvBatterySmall);
		
		
		// UPDATE COMPLEX BATTERY WIDGET
		RemoteViews rvComplex = new RemoteViews(context.getPackageName(), R.layout.complex_layout);
		// The complex layout uses its own light-strip bitmap but the same fill and tint rules.
		Bitmap bmpOriClx = BitmapFactory.decodeResource(context.getResources(), R.drawable.complex_battery_lights); // store original bitmap
		Bitmap bmpRstClx = Bitmap.createBitmap(bmpOriClx.getWidth(), bmpOriClx.getHeight(), Bitmap.Config.ARGB_8888); // store result bitmap
		fWidth = bmpOriClx.getWidth();
		calcValue = Math.round((batteryStatus.equalsIgnoreCase(Dictionary.BATTERY_CHARGING) ? chargingLevel : batteryLevel) * fWidth / 100.0f); // calculate width based on battery percentage
		
		Canvas cnvTmpClx = new Canvas(bmpRstClx);
		cnvTmpClx.clipRect (bmpOriClx.getWidth() - calcValue, 0, bmpOriClx.getWidth(), bmpOriClx.getHeight()); // "draw" the clipped image										
		cnvTmpClx.drawBitmap(bmpOriClx, 0, 0, null); // call with null paint argument
		
		if(!batteryStatus.equalsIgnoreCase(Dictionary.BATTERY_CHARGING)){
			int contrastPct = Math.round(80.0f * bright / 100.0f);
			bmpRstClx = BitmapUtil.colorize(bmpRstClx, contrastPct, 0, 0);
		}
		
		rvComplex.setImageViewBitmap(R.id.imgBatteryOver, bmpRstClx);
		// Only the battery image of the complex layout is set here, as a partial update; the clock
		// and weather parts are pushed separately.
		appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(new ComponentName(context, ComplexWidgetProvider.class)), rvComplex);
	}
	
	
	/**
	 * Returns -1 if anything throws, otherwise the provider's errorCode after all four widgets are
	 * pushed. updateNeeded chooses between WeatherProvider.load and reading stored data through
	 * loadFromDatabase.
	 */
	public static int updateWeatherView(Context _context, boolean updateNeeded){
		int errCode = -1;
		
		try{
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(_context);
			
			WeatherProvider wp = new WeatherProvider(_context);
			Settings s = new Settings(_context);
			
			RemoteViews rvSmallWidget = new RemoteViews(_context.getPackageName(), R.layout.weather_small_layout);
			RemoteViews rvLargeWidget = new RemoteViews(_context.getPackageName(), R.layout.weather_large_layout);
			RemoteViews rvCpxWid =  new RemoteViews(_context.getPackageName(), R.layout.complex_layout);
			RemoteViews rvCom2Wid =  new RemoteViews(_context.getPackageName(), R.layout.composed_layout2);
			
			if(updateNeeded)
				wp.load();
			else
				wp.loadFromDatabase(); // loads from database
			
			// A null current entry switches every weather layout to its retry state.
			if(wp.getCurrent() != null){
				// shows current weather
				DebugHelper.log(UIManager.class, "Showing weather layout...");
				
				DebugHelper.log(UIManager.class, "Icon ID: " + wp.getCurrent().getDrawable(Weather.ICON_MEDIUM));
				
				// Only the exact value "C", which is also the default, selects Celsius; any other
				// stored value uses the Fahrenheit fields.
				boolean isC = s.getValue(Settings.KEY_UNITS, "C").equals("C");
				
				int maxDegree = isC ? wp.getCurrent().maxC : wp.getCurrent().maxF;
				int minDegree = isC ? wp.getCurrent().minC : wp.getCurrent().minF;
				int degree = isC ? wp.getCurrent().currentC : wp.getCurrent().currentF;
				
				// tens and units digits of the current degree
				int first = Math.abs(degree % 100) / 10;
				// Only the tens and units get digit images, with sign and hundreds shown as
				// separate marks: -7 gives 0 and 7 with the sign visible, and 105 gives 0 and 5
				// with the hundred mark visible.
				int second = Math.abs(degree % 100) % 10;
				
				// Each visibility is set explicitly in both branches because a partial update
				// keeps whatever an earlier push left, such as a visible retry layout.
				rvSmallWidget.setViewVisibility(R.id.lytMain, View.VISIBLE);
				rvSmallWidget.setViewVisibility(R.id.imgWeather, View.VISIBLE);
				rvSmallWidget.setViewVisibility(R.id.lytRefresh, View.GONE);
				rvSmallWidget.setViewVisibility(R.id.lytLoading, View.GONE);
				rvSmallWidget.setTextViewText(R.id.tbxCity, wp.getCurrent().city);
				rvSmallWidget.setTextViewText(R.id.tbxDegreeMax, String.valueOf(maxDegree) + "\u00b0");
				rvSmallWidget.setTextViewText(R.id.tbxDegreeMin, String.valueOf(minDegree) + "\u00b0");
				rvSmallWidget.setTextViewText(R.id.tbxStatus, wp.getCurrent().getCondition().title);
				rvSmallWidget.setImageViewResource(R.id.imgWeather, wp.getCurrent().getDrawable(Weather.ICON_MEDIUM));
				rvSmallWidget.setImageViewResource(R.id.imgNum1, Resources.numbers[first]);
				rvSmallWidget.setImageViewResource(R.id.imgNum2, Resources.numbers[second]);
				rvSmallWidget.setViewVisibility(R.id.imgSign, degree < 0 ? View.VISIBLE : View.GONE); // show sign
				rvSmallWidget.setViewVisibility(R.id.imgHundred, Math.abs(degree) >= 100 ? View.VISIBLE : View.GONE); // show hundred
				rvSmallWidget.setImageViewResource(R.id.imgDegree, isC? R.drawable.weather_small_degree_c : R.drawable.weather_small_degree_f);
				
				// Short weekday name in the default locale, uppercased below for the forecast
				// labels.
				SimpleDateFormat sdf = new SimpleDateFormat("E");
		    	
				// LARGE WIDGET
				rvLargeWidget.setViewVisibility(R.id.lytMain, View.VISIBLE);
				rvLargeWidget.setViewVisibility(R.id.imgWeather, View.VISIBLE);
				rvLargeWidget.setViewVisibility(R.id.lytNextDays, View.VISIBLE);
				rvLargeWidget.setViewVisibility(R.id.lytRefresh, View.GONE);
				rvLargeWidget.setViewVisibility(R.id.lytLoading, View.GONE);
				rvLargeWidget.setTextViewText(R.id.tbxCity, wp.getCurrent().city);
				rvLargeWidget.setTextViewText(R.id.tbxDegreeMax, String.valueOf(maxDegree) + "\u00b0");
				rvLargeWidget.setTextViewText(R.id.tbxDegreeMin, String.valueOf(minDegree) + "\u00b0");
				rvLargeWidget.setTextViewText(R.id.tbxStatus, wp.getCurrent().getCondition().title);
				rvLargeWidget.setImageViewResource(R.id.imgWeather, wp.getCurrent().getDrawable(Weather.ICON_MEDIUM));
				rvLargeWidget.setImageViewResource(R.id.imgNum1, Resources.numbers[first]);
				rvLargeWidget.setImageViewResource(R.id.imgNum2, Resources.numbers[second]);
				rvLargeWidget.setViewVisibility(R.id.imgSign, degree < 0 ? View.VISIBLE : View.GONE); // show sign
				rvLargeWidget.setViewVisibility(R.id.imgHundred, Math.abs(degree) >= 100 ? View.VISIBLE : View.GONE); // show hundred
				rvLargeWidget.setImageViewResource(R.id.imgDegree, isC? R.drawable.weather_small_degree_c : R.drawable.weather_small_degree_f);
				
				// next days
				Weather d1 = wp.getList().get(0);
		    	rvLargeWidget.setTextViewText(R.id.tbxDay1Text, sdf.format(d1.date).toUpperCase());
		    	rvLargeWidget.setTextViewText(R.id.tbxDay1Degree, String.valueOf(isC ? d1.maxC : d1.maxF) + "\u00b0 | " + String.valueOf(isC ? d1.minC : d1.minF) + "\u00b0");
		    	rvLargeWidget.setImageViewResource(R.id.imgDay1Weather, d1.getDrawable(Weather.ICON_SMALL));
		    	
		    	Weather d2 = wp.getList().get(1);
		    	rvLargeWidget.setTextViewText(R.id.tbxDay2Text, sdf.format(d2.date).toUpperCase());
		    	rvLargeWidget.setTextViewText(R.id.tbxDay2Degree, String.valueOf(isC ? d2.maxC : d2.maxF) + "\u00b0 | " + String.valueOf(isC ? d2.minC : d2.minF) + "\u00b0");
		    	rvLargeWidget.setImageViewResource(R.id.imgDay2Weather, d2.getDrawable(Weather.ICON_SMALL));
		    	
		    	Weather d3 = wp.getList().get(2);
		    	rvLargeWidget.setTextViewText(R.id.tbxDay3Text, sdf.format(d3.date).toUpperCase());
		    	rvLargeWidget.setTextViewText(R.id.tbxDay3Degree, String.valueOf(isC ? d3.maxC : d3.maxF) + "\u00b0 | " + String.valueOf(isC ? d3.minC : d3.minF) + "\u00b0");
		    	rvLargeWidget.setImageViewResource(R.id.imgDay3Weather, d3.getDrawable(Weather.ICON_SMALL));
		    	
		    	Weather d4 = wp.getList().get(3);
		    	rvLargeWidget.setTextViewText(R.id.tbxDay4Text, sdf.format(d4.date).toUpperCase());
		    	rvLargeWidget.setTextViewText(R.id.tbxDay4Degree, String.valueOf(isC ? d4.maxC : d4.maxF) + "\u00b0 | " + String.valueOf(isC ? d4.minC : d4.minF) + "\u00b0");
		    	rvLargeWidget.setImageViewResource(R.id.imgDay4Weather, d4.getDrawable(Weather.ICON_SMALL));
		    	
		    	Weather d5 = wp.getList().get(4);
		    	rvLargeWidget.setTextViewText(R.id.tbxDay5Text, sdf.format(d5.date).toUpperCase());
		    	rvLargeWidget.setTextViewText(R.id.tbxDay5Degree, String.valueOf(isC ? d5.maxC : d5.maxF) + "\u00b0 | " + String.valueOf(isC ? d5.minC : d5.minF) + "\u00b0");
		    	rvLargeWidget.setImageViewResource(R.id.imgDay5Weather, d5.getDrawable(Weather.ICON_SMALL));
		    	
		    	// COMPLEX WIDGET
		    	rvCpxWid.setViewVisibility(R.id.imgWeather, View.VISIBLE);
		    	rvCpxWid.setViewVisibility(R.id.lytDegree, View.VISIBLE);
		    	rvCpxWid.setTextViewText(R.id.tbxCity, wp.getCurrent().city);
		    	rvCpxWid.setTextViewText(R.id.tbxDegreeMinMax, String.valueOf(maxDegree) + "\u00b0 | " + String.valueOf(minDegree) + "\u00b0");
		    	// Unlike the small and large layouts, the complex and composed ones show the full
		    	// degree as text with its unit letter.
		    	rvCpxWid.setTextViewText(R.id.tbxDegree, String.valueOf(degree) + "\u00b0" + (isC ? "C" : "F"));
		    	// The large icon variant, which can resolve to a night icon after dark.
		    	rvCpxWid.setImageViewResource(R.id.imgWeather, wp.getCurrent().getDrawable(Weather.ICON_LARGE));

		    	//COMPOSED 2 WIDGET
		    	rvCom2Wid.setViewVisibility(R.id.lytRefresh, View.GONE);
		    	rvCom2Wid.setViewVisibility(R.id.lytRight, View.VISIBLE);
		    	rvCom2Wid.setViewVisibility(R.id.lytLeft, View.VISIBLE);
		    	rvCom2Wid.setViewVisibility(R.id.imgWeather, View.VISIBLE);
		    	rvCom2Wid.setTextViewText(R.id.tbxCity, wp.getCurrent().city);
		    	rvCom2Wid.setTextViewText(R.id.tbxStatus, wp.getCurrent().getCondition().title);
		    	rvCom2Wid.setTextViewText(R.id.tbxDegreeMinMax, String.valueOf(maxDegree) + "\u00b0 | " + String.valueOf(minDegree) + "\u00b0");
		    	rvCom2Wid.setTextViewText(R.id.tbxDegree, String.valueOf(degree) + "\u00b0" + (isC ? "C" : "F"));
		    	rvCom2Wid.setImageViewResource(R.id.imgWeather, wp.getCurrent().getDrawable(Weather.ICON_LARGE));
			}
			else{
				// shows retry message
				DebugHelper.log(UIManager.class, "Showing Retry layout ...");
				
				rvSmallWidget.setViewVisibility(R.id.lytMain, View.GONE);
				rvSmallWidget.setViewVisibility(R.id.imgWeather, View.GONE);
				rvSmallWidget.setViewVisibility(R.id.lytRefresh, View.VISIBLE);
				rvSmallWidget.setViewVisibility(R.id.lytLoading, View.GONE);
				
				rvLargeWidget.setViewVisibility(R.id.imgWeather, View.GONE);
				rvLargeWidget.setViewVisibility(R.id.lytMain, View.GONE);
				rvLargeWidget.setViewVisibility(R.id.lytNextDays, View.GONE);
				rvLargeWidget.setViewVisibility(R.id.lytRefresh, View.VISIBLE);
				rvLargeWidget.setViewVisibility(R.id.lytLoading, View.GONE);
				
				// The complex layout keeps its degree block's space with INVISIBLE while showing a
				// refresh icon and the short no-data text.
				rvCpxWid.setImageViewResource(R.id.imgWeather, R.drawable.ic_action_refresh_medium);
				rvCpxWid.setTextViewText(R.id.tbxCity, _context.getResources().getText(R.string.msg_nodata_short));
				rvCpxWid.setViewVisibility(R.id.lytDegree, View.INVISIBLE);
		    	
		    	rvCom2Wid.setViewVisibility(R.id.lytRefresh, View.VISIBLE);
		    	rvCom2Wid.setViewVisibility(R.id.lytRight, View.GONE);
		    	rvCom2Wid.setViewVisibility(R.id.lytLeft, View.GONE);
		    	rvCom2Wid.setViewVisibility(R.id.imgWeather, View.GONE);
			}
			
			// All four widgets are pushed after both branches, so the retry state replaces any
			// earlier weather display; partial updates keep each widget's taps and other parts.
			appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(new ComponentName(_context, SmallWeatherWidgetProvider.class)), rvSmallWidget);
			appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(new ComponentName(_context, LargeWeatherWidgetProvider.class)), rvLargeWidget);
			appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(new ComponentName(_context, ComplexWidgetProvider.class)), rvCpxWid);
			appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(new ComponentName(_context, Composed2WidgetProvider.class)), rvCom2Wid);
			
			// Read only after every push, so an exception anywhere above leaves the initial -1.
			errCode = wp.errorCode;
		}
		catch(Exception _e){
			DebugHelper.log(UIManager.class, _e.getMessage());
		}
		
		return errCode;
	}
	
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Context that is not an
	 * Activity, such as one handed to a widget provider.
	 */
	public static void showWeatherDialog(Context context){
	    Intent act = new Intent(context, WeatherSettingsActivity.class);
	    act.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    context.startActivity(act);
	}
	
}
