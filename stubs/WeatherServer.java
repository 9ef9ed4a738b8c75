/*
 * Stand-in for the outside weather service that WeatherProvider reads, which these machines can't
 * reach. JDK only; start it with
 *
 *     java stubs/WeatherServer.java PORT [stubs/places.csv]
 *
 * from the project's root
 * and point the app at it with the setting WeatherProvider.KEY_WEATHER_URL =
 * http://127.0.0.1:PORT/widget/thale/weather-data.asp?slat=%s&slon=%s
 *
 * It answers GET /widget/thale/weather-data.asp?slat=LAT&slon=LON with the weather of the place in
 * places.csv (beside this file) nearest to the coordinates: today's and four more days, dated from
 * today, with temperatures from the place's yearly mean and seasonal swing, and sunrise and sunset
 * worked out from its latitude, in the place's solar time. Missing or bad coordinates get 400.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeatherServer {
    static final int DAYS = 5;

    static class Place {
        String city;
        double latitude, longitude, meanF, swingF;
        String[] icons;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        List<Place> places = readPlaces(Paths.get(args.length > 1 ? args[1] : "stubs/places.csv"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/widget/thale/weather-data.asp", exchange -> answer(exchange, places));
        server.start();
        System.out.println("Weather stand-in on http://127.0.0.1:" + port + "/widget/thale/weather-data.asp");
    }

    static List<Place> readPlaces(Path file) throws IOException {
        List<Place> places = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split(",");
            Place p = new Place();
            p.city = f[0];
            p.latitude = Double.parseDouble(f[1]);
            p.longitude = Double.parseDouble(f[2]);
            p.meanF = Double.parseDouble(f[3]);
            p.swingF = Double.parseDouble(f[4]);
            p.icons = f[5].trim().split(" ");
            places.add(p);
        }
        return places;
    }

    static void answer(HttpExchange exchange, List<Place> places) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        double lat, lon;
        try {
            lat = Double.parseDouble(query.get("slat"));
            lon = Double.parseDouble(query.get("slon"));
        } catch (RuntimeException e) {
            send(exchange, 400, "missing or bad slat/slon");
            return;
        }
        if (!"GET".equals(exchange.getRequestMethod()) || Math.abs(lat) > 90 || Math.abs(lon) > 180) {
            send(exchange, 400, "bad request");
            return;
        }
        send(exchange, 200, weatherXml(nearest(places, lat, lon), LocalDate.now()));
    }

    static Place nearest(List<Place> places, double lat, double lon) {
        Place best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Place p : places) {
            double d = distance(lat, lon, p.latitude, p.longitude);
            if (d < bestDistance) {
                bestDistance = d;
                best = p;
            }
        }
        return best;
    }

    /** Great-circle angle between two points, in radians. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dl = Math.toRadians(lon2 - lon1);
        double c = Math.sin(p1) * Math.sin(p2) + Math.cos(p1) * Math.cos(p2) * Math.cos(dl);
        return Math.acos(Math.max(-1, Math.min(1, c)));
    }

    static String weatherXml(Place place, LocalDate today) {
        DateTimeFormatter obsdate = DateTimeFormatter.ofPattern("MM/dd/yyyy");
        StringBuilder days = new StringBuilder();
        for (int i = 0; i < DAYS; i++) {
            LocalDate day = today.plusDays(i);
            double mean = seasonalMean(place, day);
            // a day's range widens away from the tropics
            double range = 6 + Math.abs(place.latitude) / 6;
            days.append("<day number=\"").append(i + 1).append("\">")
                .append("<obsdate>").append(day.format(obsdate)).append("</obsdate>")
                .append("<sunrise>").append(clock(12 - dayLength(place.latitude, day) / 2)).append("</sunrise>")
                .append("<sunset>").append(clock(12 + dayLength(place.latitude, day) / 2)).append("</sunset>")
                .append("<daytime><weathericon>").append(place.icons[i % place.icons.length]).append("</weathericon>")
                .append("<hightemperature>").append(Math.round(mean + range / 2)).append("</hightemperature>")
                .append("<lowtemperature>").append(Math.round(mean - range / 2)).append("</lowtemperature>")
                .append("</daytime></day>");
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><weather>"
            + "<local><city>" + place.city + "</city></local>"
            + "<currentconditions><temperature>" + Math.round(seasonalMean(place, today))
            + "</temperature><weathericon>" + place.icons[0] + "</weathericon></currentconditions>"
            + "<forecast>" + days + "</forecast></weather>";
    }

    /** Mean temperature of the day: warmest in late July in the north, late January in the south. */
    static double seasonalMean(Place place, LocalDate day) {
        double season = Math.cos(2 * Math.PI * (day.getDayOfYear() - 202) / 365.0);
        return place.meanF + (place.latitude >= 0 ? season : -season) * place.swingF;
    }

    /** Hours of daylight from the sun's declination on that day. */
    static double dayLength(double latitude, LocalDate day) {
        double declination = Math.toRadians(-23.44 * Math.cos(2 * Math.PI * (day.getDayOfYear() + 10) / 365.0));
        double x = -Math.tan(Math.toRadians(latitude)) * Math.tan(declination);
        return 24 * Math.acos(Math.max(-1, Math.min(1, x))) / Math.PI;
    }

    /** Solar time in hours as h:mm AM/PM. */
    static String clock(double hours) {
        int minutes = (int) Math.round(hours * 60) % (24 * 60);
        int h = minutes / 60 % 12;
        return String.format(Locale.US, "%d:%02d %s", h == 0 ? 12 : h, minutes % 60, minutes < 12 * 60 ? "AM" : "PM");
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "text/xml; charset=utf-8" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
