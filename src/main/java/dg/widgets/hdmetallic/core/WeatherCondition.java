/*
 * Maps a weather icon code to a display title and to the day and night resource names that stand
 * for it. getCondition scans the fixed static table in order and returns the first entry whose day
 * or night icon code is a suffix of the trimmed input, so table order settles overlaps. When
 * nothing matches it logs the input and returns null.
 */
package dg.widgets.hdmetallic.core;

public class WeatherCondition {
	/**
	 * Only the ending is compared, and the first hit wins: for "39", "Light Rain" (night code 39)
	 * is returned before "Clear with light rain", and for "40", "Cloudy with light rain" wins over
	 * the later "Heavy Rain". A null icon throws.
	 */
	public static WeatherCondition getCondition(String icon) {
		for (WeatherCondition wc : list) {
			if ((icon.trim().endsWith(
					wc.iconCodeDay.toLowerCase().trim()))
					|| (icon.trim().endsWith(wc.iconCodeNight
							.toLowerCase().trim()))) {
				return wc;
			}
		}
		DebugHelper.log(WeatherCondition.class, "icon not found: " + icon);
		return null;
	}

	/**
	 * Several icon codes share one resource pair; the second row maps codes 05 and 37 to the same
	 * resources as 01 and 33.
	 */
	private static WeatherCondition[] list = {
		new WeatherCondition("Clear", "01", "33", "01" , "33"),
		new WeatherCondition("Clear", "01", "33", "05" , "37"),
		new WeatherCondition("Mostly Clear", "02", "34", "02" , "34"),
		new WeatherCondition("Partly Cloudy", "03", "35", "03" , "35"),
		new WeatherCondition("Intermittent Clouds", "04", "36", "04" , "36"),
		new WeatherCondition("Mostly Cloudy", "04", "34", "06" , "38"),
		new WeatherCondition("Cloudy", "07", "07"),
		new WeatherCondition("Dreary", "08", "08"),
		new WeatherCondition("Fog", "11", "11"),
		new WeatherCondition("Ice", "24", "24"),
		new WeatherCondition("Sleet", "24", "25"),
		new WeatherCondition("Freezing Rain", "24", "26"),
		new WeatherCondition("Windy", "32", "32"),
		new WeatherCondition("Light Rain", "12", "40", "12" , "39"),
		new WeatherCondition("Cloudy with light rain", "13", "40", "13" , "40"),
		new WeatherCondition("Clear with light rain", "14", "39", "14" , "39"),
		new WeatherCondition("Heavy Rain", "18", "40", "18" , "40"),
		new WeatherCondition("Heavy Rain", "29", "29"),
		new WeatherCondition("Light Snow", "19", "43", "19" , "43"),
		new WeatherCondition("Light Snow", "20", "43", "20" , "43"),
		new WeatherCondition("Light Snow", "20", "43", "21" , "43"),
		new WeatherCondition("Heavy Snow", "22", "22"),
		new WeatherCondition("Heavy Snow", "23", "44", "23" , "44"),
		new WeatherCondition("Thundery", "15", "15"),
		new WeatherCondition("Thundery", "16", "41", "16" , "41"),
		new WeatherCondition("Cloudy with Thunder Showers", "16", "42", "17" , "42"), };
	
	
	/**
	 * Argument order differs from field order: the second and third values are resource names, and
	 * the last two are icon codes.
	 */
	public WeatherCondition(String t, String rd, String rn, String id , String  idn) {
		title = t;
		iconCodeDay = id;
		iconCodeNight = idn;
		resourceNameDay = rd;
		resourceNameNight = rn;
	}

	/**
	 * One code and one resource name serve both day and night.
	 */
	public WeatherCondition(String t, String r, String i) {
		title = t;
		iconCodeDay = iconCodeNight = i;
		resourceNameDay = resourceNameNight = r;
	}

	public String resourceNameDay;
	public String resourceNameNight;
	public String iconCodeDay;
	public String iconCodeNight;
	public String title;
}
