/*
 * Stand-in for the weather server behind ApiUrls "other_weather" (the "weather_mini" service that
 * WeatherFragment asks with GET ...?city=<name>). The real server cannot be had here; this one
 * listens on 127.0.0.1 on a port the OS picks and answers from a data file of cities
 * (cities.txt beside it: city, temperature, then the weather of today and the next days).
 * A known city is answered with status 1000 and its data (wendu, forecast[].type); an unknown
 * one with status 1002 and no weather.
 */
package standin.weather;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class WeatherServer {
    private final Map<String, String[]> cities = new HashMap<>();
    private final HttpServer server;

    /**
     * Reads the cities from the data file and starts listening.
     */
    public WeatherServer(File cityFile) throws IOException {
        for (String line : Files.readAllLines(cityFile.toPath(), StandardCharsets.UTF_8)) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length >= 3 && !fields[0].startsWith("#")) {
                cities.put(fields[0], fields);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/weather_mini", this::answer);
        server.start();
    }

    /**
     * The address to put in ApiUrls "other_weather".
     */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/weather_mini";
    }

    private void answer(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        String city = query(exchange.getRequestURI().getRawQuery()).get("city");
        String[] fields = city != null ? cities.get(city.trim()) : null;
        JSONObject response = new JSONObject();
        JSONObject data = new JSONObject();
        data.put("city", city);
        if (fields != null) {
            data.put("wendu", fields[1]);
            JSONArray forecast = new JSONArray();
            for (int i = 2; i < fields.length; i++) {
                // Each day carries only type here, while the public weather_mini service also
                // gives fields such as date, high and low for each day.
                JSONObject day = new JSONObject();
                day.put("type", fields[i]);
                forecast.add(day);
            }
            data.put("forecast", forecast);
            response.put("status", 1000);
            response.put("desc", "OK");
        } else {
            response.put("status", 1002);
            response.put("desc", "invalid city");
        }
        response.put("data", data);
        byte[] body = response.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return params;
    }
}
