/*
 * Holds one day's weather in both Celsius and Fahrenheit and turns its icon code into a drawable
 * resource id. The code is looked up in the WeatherCondition table, a day or night resource name
 * is picked from sunrise and sunset, and that name fills one of the icon patterns before the id is
 * resolved by name.
 */
package dg.widgets.hdmetallic.core;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

public class Weather {
	/**
	 * Patterns whose %s takes a condition's resource name.
	 */
	public static final String ICON_SMALL = "drawable/weather_icon_%s_s";
	public static final String ICON_MEDIUM = "drawable/weather_icon_%s_m";
	public static final String ICON_LARGE = "drawable/weather_icon_%s_l";
	private Context _context;
	
	public String city;
	public String iconCode;
	public Date date;
	public Date sunrise;
	public Date sunset;
	public int currentC = 0;
	public int maxC = 0;
	public int minC = 0;
	public int currentF = 0;
	public int maxF = 0;
	public int minF = 0;
	
	public Weather(Context context){
		_context = context;
	}
	
	/**
	 * A code with no row in the table gets a condition with no title and no icon.
	 */
	public WeatherCondition getCondition(){
		WeatherCondition wc = WeatherCondition.getCondition(iconCode);
		return wc != null ? wc : new WeatherCondition("", "", "");
	}
	
	public int getDrawable(String iconType){
		WeatherCondition wc = getCondition();
		
		Date nightTime;
		Calendar cal = Calendar.getInstance();
		Date now = new Date();

		DebugHelper.log("START");
		DebugHelper.log("Weather -> sunrise:" + sunrise.toLocaleString());
		DebugHelper.log("Weather -> sunset:" + sunset.toLocaleString());
		
		// sets night time 1 hour after sunset
		cal.setTime(sunset);
		cal.add(Calendar.HOUR_OF_DAY, 1);
		nightTime = cal.getTime();
		// Night starts an hour after sunset, so a 19:30 sunset gives night from 20:30; sunrise and
		// sunset must be set, since the log lines above already use them.
		boolean isDayTime  =  now.after(sunrise) && now.before(nightTime);
		DebugHelper.log("Weather -> isDayTime:" + isDayTime);
		
		String rn = wc.resourceNameDay;
		
		// Compared by identity, so only the ICON_SMALL constant itself forces the day icon.
		if(iconType == ICON_SMALL || isDayTime) // always use day light icon on small
			rn = wc.resourceNameDay;
		else
			rn = wc.resourceNameNight;
		
		DebugHelper.log("Weather -> rn:" + rn);
		DebugHelper.log("END");
		
		String url = String.format(iconType, rn);
		// getIdentifier returns 0 when no resource has the built name.
		return _context.getResources().getIdentifier(url, null, _context.getPackageName());
	}
	
	
}
