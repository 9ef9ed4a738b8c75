/*
 * Fetches a forecast XML for the device location, or reuses the copy cached in Settings, and
 * parses it into a current Weather plus one Weather per forecast day. load chooses the source by
 * network state, and loadFromServer and loadFromDatabase both end in loadData. Afterwards
 * getCurrent and getList expose the results. errorCode records the last failure: 1 offline, 2 no
 * location, an exception or no cache, 3 empty download, 4 unparsable XML.
 */
package dg.widgets.hdmetallic.core;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WeatherProvider {
	/**
	 * The two placeholders are filled with latitude, then longitude.
	 */
	private static final String URL = "http://thale.accu-weather.com/widget/thale/weather-data.asp?slat=%s&slon=%s";
	public static final String KEY_WEATHER_XML_DATA = "key-weather-xml-data";
	/**
	 * Setting that replaces URL, with the same two placeholders.
	 */
	public static final String KEY_WEATHER_URL = "key-weather-url";
	public static final String KEY_WEATHER_CITY = "key-weather-city";
	private Weather _current = null;
	public int errorCode = 0;
	ArrayList<Weather> _list = new ArrayList<Weather>();
	Context _context;

	public WeatherProvider(Context context) {
		_context = context;
	}

	/**
	 * When offline, errorCode becomes 1 before the cache is read, and a successful cache load
	 * leaves it at 1. When online, the cache is tried only after the server load fails.
	 */
	public synchronized void load() {
		if (!BasicHelper.isNetworkAvailable(_context)) {
			DebugHelper.log(this.getClass(),
					"Start Loading Data from db ...");
			errorCode = 1;
			if (isOfflineDataAvailable()) {
				loadFromDatabase();
			}

		} else {
			DebugHelper.log(this.getClass(),
					" Start Loading Data from server ...");
			// As offline: without cached data, the server's error code stays.
			if (!loadFromServer() && isOfflineDataAvailable())
				loadFromDatabase();
		}
	}

	public ArrayList<Weather> getList() {
		return _list;
	}

	private synchronized boolean loadFromServer() {
		try {
			LocationFinder locFinder = new LocationFinder(_context);

			Coordinates loc = locFinder.getLocation(20000, 10000);
			// A position of exactly 0,0 is treated as no fix and ends as errorCode 2 through the
			// catch below.
			if (loc.getLatitude() == 0 && loc.getLongitude() == 0) {
				throw new Exception("Could not find location.");
			}

			DebugHelper.log(this.getClass(),
					"lat:" + loc.getLatitude() + " lng: " + loc.getLongitude());

			Settings setting = new Settings(_context);
			String xml = BasicHelper.getContent(String.format(setting
					.getValue(KEY_WEATHER_URL, URL), loc.getLatitude(), loc.getLongitude()));

			if (xml == null) {
				errorCode = 3;
			} else {
				// The raw XML and the fetch time are stored before parsing. If loadData then
				// fails, it sets them back to null, so bad content does not stay cached.
				setting.setValue(KEY_WEATHER_XML_DATA, xml);
				setting.setValue(Settings.KEY_WEATHER_UPDATED_TIME,
						new Date().toGMTString());
				return loadData(xml);
			}
		} catch (Exception e) {
			errorCode = 2;
			DebugHelper.log(this.getClass(), "error: " + e.getMessage());
		}

		return false;

	}

	public synchronized boolean loadFromDatabase() {
		if (isOfflineDataAvailable()) {
			String xml = new Settings(_context)
					.getValue(KEY_WEATHER_XML_DATA);
			return loadData(xml);
		}
		errorCode = 2;
		return false;
	}

	private synchronized boolean loadData(String xml) {
		try {
			Document doc = BasicHelper.getXmlFromString(xml);
			doc.getDocumentElement().normalize();

			SimpleDateFormat sdf0 = new SimpleDateFormat("MM/dd/yyyy");
			// The feed's AM/PM markers are English whatever the device's language.
			SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.US);

			DebugHelper.log("Parsing data, step1.");
			Element local = (Element) doc.getElementsByTagName("local")
					.item(0);

			String city = getTagValue("city", local);

			DebugHelper.log("Parsing data, step2.");
			Element currentconditions = (Element) doc.getElementsByTagName(
					"currentconditions").item(0);
			_current = new Weather(_context);
			_current.city = city;
			_current.date = new Date();
			_current.currentF = Integer.parseInt(getTagValue("temperature",
					currentconditions));
			_current.currentC = (int) fahrenheitToCelsius(_current.currentF);

			_current.iconCode = getTagValue("weathericon", currentconditions);

			NodeList nList = doc.getElementsByTagName("day");
			for (int i = 0; i < nList.getLength(); i++) {
				Node nNode = nList.item(i);
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;
					Element daytime = (Element) eElement.getElementsByTagName(
							"daytime").item(0);

					Weather w = new Weather(_context);
					w.city = city;
					w.date = sdf0.parse(getTagValue("obsdate", eElement));

					Date now = new Date();
					w.sunrise = sdf.parse(getTagValue("sunrise", eElement));
					// Sunrise and sunset carry only a clock time, so they are rebuilt on today's
					// date: "6:45 AM" becomes today at 06:45, whichever day obsdate names.
					w.sunrise = new Date(now.getYear(), now.getMonth(),
							now.getDate(), w.sunrise.getHours(),
							w.sunrise.getMinutes());
					w.sunset = sdf.parse(getTagValue("sunset", eElement));
					w.sunset = new Date(now.getYear(), now.getMonth(),
							now.getDate(), w.sunset.getHours(),
							w.sunset.getMinutes());

					w.maxF = Integer.parseInt(getTagValue("hightemperature",
							daytime));
					w.maxC = (int) fahrenheitToCelsius(w.maxF);

					w.minF = Integer.parseInt(getTagValue("lowtemperature",
							daytime));
					w.minC = (int) fahrenheitToCelsius(w.minF);
					w.iconCode = getTagValue("weathericon", daytime);

					// The first day's range and sun times also fill in the current conditions,
					// which otherwise hold only temperature and icon.
					if (i == 0) {
						_current.maxC = w.maxC;
						_current.minC = w.minC;
						_current.maxF = w.maxF;
						_current.minF = w.minF;
						_current.sunrise = w.sunrise;
						_current.sunset = w.sunset;
					}
					_list.add(w);
				}
			}

			return true;
		} catch (Exception e) {
			// A missing tag, a bad number or a bad date lands here, and the cached XML, city and
			// update time are set to null.
			errorCode = 4;
			clearSavedData();
			DebugHelper.log(e.getMessage());
		}

		return false;
	}

	public Weather getCurrent() {
		return _current;
	}

	public boolean isOfflineDataAvailable() {
		return new Settings(_context).getValue(KEY_WEATHER_XML_DATA) != null;
	}

	private void clearSavedData() {
		Settings setting = new Settings(_context);

		setting.setValue(KEY_WEATHER_XML_DATA, null);
		setting.setValue(KEY_WEATHER_CITY, null);
		setting.setValue(Settings.KEY_WEATHER_UPDATED_TIME, null);
	}

	/**
	 * Returns the text of the first matching descendant's first child. A missing tag or an empty
	 * element throws, and loadData catches it.
	 */
	private String getTagValue(String sTag, Element eElement) {
		NodeList nlList = eElement.getElementsByTagName(sTag).item(0)
				.getChildNodes();

		Node nValue = nlList.item(0);

		return nValue.getNodeValue();
	}

	/**
	 * Rounds to the nearest degree: 75°F gives 43 × 5/9 ≈ 23.9, which becomes 24.
	 */
	private long fahrenheitToCelsius(double f) {
		return Math.round((5.0 / 9.0) * (f - 32));
	}
}
