// Stand-in for ip-api.com (and ipinfo.io's /json), unreachable here: answers from a table of the bundled
// `server` asset's hosts (127.0.0.1 is also the caller). Reached as an HTTP proxy (http.proxyHost/Port).
package ipapi;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IpApiServer {
    // ip, country, countryCode, city, region, lat, lon, isp
    private static final String[][] TABLE = {
            {"127.0.0.1", "United States", "US", "Ashburn", "VA", "39.04", "-77.49", "Loopback Home ISP"},
            {"127.0.0.2", "United States", "US", "New York", "NY", "40.71", "-74.01", "Loopback Hosting US"},
            {"127.0.0.3", "Germany", "DE", "Frankfurt", "HE", "50.11", "8.68", "Loopback Hosting DE"},
            {"127.0.0.4", "Japan", "JP", "Tokyo", "13", "35.69", "139.69", "Loopback Hosting JP"},
            {"127.0.0.5", "United Kingdom", "GB", "London", "ENG", "51.51", "-0.13", "Loopback Hosting GB"},
            {"127.0.0.6", "France", "FR", "Paris", "IDF", "48.86", "2.35", "Loopback Hosting FR"},
            {"127.0.0.7", "United States", "US", "Los Angeles", "CA", "34.05", "-118.24", "Loopback Hosting US"},
            {"127.0.0.8", "Germany", "DE", "Berlin", "BE", "52.52", "13.40", "Loopback Hosting DE"},
            {"127.0.0.9", "Japan", "JP", "Osaka", "27", "34.69", "135.50", "Loopback Hosting JP"},
    };
    private final HttpServer server;
    private final Gson gson = new Gson();

    public IpApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/json", this::json);
        server.createContext("/batch", this::batch);
        // Other paths, including ipinfo.io's /{ip}/json lookups, get 404 here.
        server.createContext("/", ex -> send(ex, 404, "{\"message\":\"not found\"}"));
    }

    public IpApiServer start() {
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static String[] row(String ip) {
        for (String[] r : TABLE) {
            if (r[0].equals(ip)) return r;
        }
        return null;
    }

    private static Map<String, Object> ipApi(String ip) {
        Map<String, Object> m = new LinkedHashMap<>();
        String[] r = row(ip);
        if (r == null) {
            m.put("status", "fail");
            m.put("message", "invalid query");
        } else {
            m.put("status", "success");
            m.put("country", r[1]);
            m.put("countryCode", r[2]);
            m.put("city", r[3]);
            m.put("region", r[4]);
            m.put("lat", Double.parseDouble(r[5]));
            m.put("lon", Double.parseDouble(r[6]));
            m.put("isp", r[7]);
        }
        m.put("query", ip);
        return m;
    }

    private static Map<String, Object> ipInfo(String ip) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ip", ip);
        String[] r = row(ip);
        if (r != null) {
            m.put("city", r[3]);
            m.put("region", r[4]);
            m.put("country", r[2]);
            m.put("loc", r[5] + "," + r[6]);
            m.put("org", r[7]);
        }
        return m;
    }

    private void json(HttpExchange ex) throws IOException {
        String caller = ex.getRemoteAddress().getAddress().getHostAddress();
        URI uri = ex.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
        boolean ipinfo = host != null && host.startsWith("ipinfo.io");
        send(ex, 200, gson.toJson(ipinfo ? ipInfo(caller) : ipApi(caller)));
    }

    // Body: a JSON array of addresses, each a string or {"query": address}.
    private void batch(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 405, "{\"message\":\"use POST\"}");
            return;
        }
        List<Map<String, Object>> out = new ArrayList<>();
        try {
            // There is no 100-entry cap, unlike ip-api.com's batch endpoint.
            for (JsonElement e : JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonArray()) {
                out.add(ipApi(e.isJsonObject() ? e.getAsJsonObject().get("query").getAsString() : e.getAsString()));
            }
        } catch (RuntimeException e) {
            send(ex, 400, "{\"message\":\"invalid body\"}");
            return;
        }
        send(ex, 200, gson.toJson(out));
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        new IpApiServer(port).start();
        System.out.println("ip-api stand-in on 127.0.0.1:" + port);
    }
}
