/*
 * Starts an HTTP server on a free local port that records each request's query string and answers
 * with a fixed status and body, then points the app's weather URL at it. It also plants a GPS fix
 * in the location shadow. It builds the weather XML the app parses and writes that XML into the
 * settings as if a fetch had saved it. The server and the query list are static and shared by
 * every test, so serve() resets both and stop() has to run after each test.
 */
package dg.widgets.hdmetallic;

import static dg.widgets.hdmetallic.Host.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.sun.net.httpserver.HttpServer;

import dg.widgets.hdmetallic.core.WeatherProvider;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** A weather server on this machine, the device's position and the weather XML the tests serve. */
final class WeatherFixture {
    /**
     * Holds the raw query of each request in arrival order, for example "slat=52.5&slon=13.4". It
     * is filled on the server's handler thread and read by the tests.
     */
    static final List<String> queries = new ArrayList<>();
    private static HttpServer server;

    private WeatherFixture() {
    }

    /** Serves the body with the status and points the app at this server. */
    static void serve(int status, String body) throws IOException {
        stop();
        queries.clear();
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/widget/thale/weather-data.asp", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The declared length is the byte count of the UTF-8 body, not its character count.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        set(WeatherProvider.KEY_WEATHER_URL, "http://127.0.0.1:" + server.getAddress().getPort()
                + "/widget/thale/weather-data.asp?slat=%s&slon=%s");
    }

    static void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    static void locate(double latitude, double longitude) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Stamped with the current time so the fix is fresh when the app reads it.
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Current temperature and icon, then five days from today, each 5F above and below it. */
    static String xml(String city, int temperatureF, String icon) {
        // The US locale fixes the MM/dd/yyyy form whatever the default locale is.
        SimpleDateFormat date = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        StringBuilder days = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            // Day i is today plus i whole days, with high temperatureF+5+i and low
            // temperatureF-5-i. For 59 that gives 64/54 on day 1 and 68/50 on day 5. Sunrise and
            // sunset span almost the whole day.
            days.append("<day><obsdate>").append(date.format(new Date(System.currentTimeMillis() + i * 86400000L)))
                    .append("</obsdate><sunrise>12:01 AM</sunrise><sunset>11:58 PM</sunset><daytime>")
                    .append("<hightemperature>").append(temperatureF + 5 + i).append("</hightemperature>")
                    .append("<lowtemperature>").append(temperatureF - 5 - i).append("</lowtemperature>")
                    .append("<weathericon>").append(icon).append("</weathericon></daytime></day>");
        }
        // The five days follow the current conditions directly inside the root element.
        return "<weather><local><city>" + city + "</city></local><currentconditions><temperature>" + temperatureF
                + "</temperature><weathericon>" + icon + "</weathericon></currentconditions>" + days + "</weather>";
    }

    /** Weather as a fetch left it: the XML and the time of the update. */
    static void cache(String xml) {
        set(WeatherProvider.KEY_WEATHER_XML_DATA, xml);
        set("key-weather-updated-time", new Date().toGMTString());
    }
}
