/*
 * Stand-in for the geo-IP lookup server that the SDK asks for the player's country, which can't be
 * had here. It answers a GET with {"countryCode": ...} for the caller's address, as a table maps
 * it, and 404 for an address the table lacks.
 * Run: java geoip.GeoIpServer PORT TABLE_FILE (lines of address=country, e.g. 127.0.0.1=DE).
 */
package geoip;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

public class GeoIpServer {
    private final HttpServer server;

    /**
     * The table is read at each request, so a change to it answers the next lookup.
     */
    public GeoIpServer(int port, final Properties table) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String country = table.getProperty(exchange.getRemoteAddress().getAddress().getHostAddress());
                reply(exchange, country == null ? 404 : 200, "application/json",
                        country == null ? "{}" : "{\"countryCode\": \"" + country + "\"}");
            }
        });
    }

    /**
     * Sends the status and the body in UTF-8, and ends the exchange.
     */
    public static void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static Properties readTable(String file) throws IOException {
        Properties table = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            table.load(reader);
        }
        return table;
    }

    public GeoIpServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new GeoIpServer(Integer.parseInt(args[0]), readTable(args[1])).start();
        System.out.println("Geo-IP stand-in listening on port " + args[0]);
    }
}
