/*
 * Stand-in for the weather service that the app asks (its `weather` and `forecast` requests under
 * .../data/2.5/), which can't be reached here. It answers for the places in places.txt beside this
 * file, read from the checkout's root, converting the stored metric values for `units`: "metric"
 * gives °C and m/s, "imperial" °F and mi/h, anything else kelvin and m/s. An unknown place gets
 * HTTP 404. Start it by itself from the checkout's root with
 *     java stubs/test/weather/WeatherService.java [port]
 * and point the app's base_url setting at the address that it prints.
 */
package weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeatherService {

    private final Map<String, String[]> places = new HashMap<>();
    private final Map<String, List<String[]>> entries = new HashMap<>();
    private final HttpServer server;

    /** Starts the service on 127.0.0.1 at the given port, 0 for a free one. */
    public WeatherService(int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/test/weather/places.txt"))) {
            String[] fields = line.split(";", -1);
            String key = fields[0].toLowerCase(Locale.ROOT);
            if (fields.length == 3) {
                places.put(key, fields);
            } else if (fields.length == 7) {
                entries.computeIfAbsent(key, k -> new ArrayList<>()).add(fields);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/data/2.5/weather", this::answer);
        server.createContext("/data/2.5/forecast", this::answer);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        WeatherService service = new WeatherService(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Weather service at " + service.base());
    }

    /** The address to give the app's base_url setting. */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/data/2.5/";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(nameValue[0], nameValue.length < 2 ? "" : URLDecoder.decode(nameValue[1], "UTF-8"));
        }
        String key = query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
        String units = query.get("units");
        String path = exchange.getRequestURI().getPath();
        String[] place = places.get(key);

        int status = HttpURLConnection.HTTP_OK;
        String body = "{\"cod\":\"404\",\"message\":\"city not found\"}";
        if (place == null) {
            status = HttpURLConnection.HTTP_NOT_FOUND;
        } else if (path.endsWith("/weather")) {
            String[] now = entries.get(key).get(0);
            body = "{\"coord\":{\"lon\":" + place[2] + ",\"lat\":" + place[1] + "},"
                    + entry(now, units) + ",\"name\":\"" + place[0] + "\",\"cod\":200}";
        } else {
            List<String> list = new ArrayList<>();
            for (String[] fields : entries.get(key)) {
                list.add("{" + entry(fields, units) + ",\"dt_txt\":\"" + fields[1] + "\"}");
            }
            body = "{\"cod\":\"200\",\"cnt\":" + list.size() + ",\"list\":[" + String.join(",", list) + "]}";
        }

        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The members "main", "weather" and "wind" of one entry, converted for units. */
    private static String entry(String[] fields, String units) {
        double temp = Double.parseDouble(fields[2]);
        double speed = Double.parseDouble(fields[5]);
        if ("imperial".equals(units)) {
            temp = temp * 9 / 5 + 32;
            speed = speed * 2.23694;
        } else if (!"metric".equals(units)) {
            temp = temp + 273.15;
        }
        String deg = fields[6].isEmpty() ? "" : ",\"deg\":" + fields[6];
        return String.format(Locale.ROOT,
                "\"main\":{\"temp\":%.2f},\"weather\":[{\"main\":\"%s\",\"description\":\"%s\"}],"
                        + "\"wind\":{\"speed\":%.2f%s}",
                temp, fields[3], fields[4], speed, deg);
    }
}
