/*
 * Stand-in for the SDK's attribution API and its analytics hit URL, fixed https hosts in the SDK
 * that can't be had here. GET /read/<size>/<appId>.android answers the affiliate id that a table
 * gives the caller's address, and an empty body for an address the table lacks; GET
 * /play/hit/<uuid>/<aid> answers 200 and logs the hit; anything else 404.
 * It serves HTTPS with the JVM's default TLS context: javax.net.ssl.keyStore names the key pair the
 * build makes (target/stand-in-tls.p12), and a hosts file (stubs/hosts) points the hosts here.
 * Run: java -Djavax.net.ssl.keyStore=KEY_STORE -Djavax.net.ssl.keyStorePassword=PASSWORD
 *      attribution.AttributionServer PORT TABLE_FILE (lines of address=affiliate id).
 */
package attribution;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

import javax.net.ssl.SSLContext;

import geoip.GeoIpServer;

public class AttributionServer {
    private final HttpsServer server;

    /**
     * The table is read at each request, so a change to it answers the next lookup.
     */
    public AttributionServer(int port, final Properties table) throws IOException, NoSuchAlgorithmException {
        server = HttpsServer.create(new InetSocketAddress(port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                boolean get = "GET".equals(exchange.getRequestMethod());
                if (get && path.matches("/read/[^/]+/[^/]+\\.android")) {
                    String address = exchange.getRemoteAddress().getAddress().getHostAddress();
                    GeoIpServer.reply(exchange, 200, "text/plain", table.getProperty(address, ""));
                } else if (get && path.matches("/play/hit/[^/]+/[^/]+")) {
                    System.out.println("Attribution stand-in: hit " + path);
                    GeoIpServer.reply(exchange, 200, "text/plain", "");
                } else {
                    GeoIpServer.reply(exchange, 404, "text/plain", "");
                }
            }
        });
    }

    public AttributionServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        new AttributionServer(Integer.parseInt(args[0]), GeoIpServer.readTable(args[1])).start();
        System.out.println("Attribution stand-in listening on port " + args[0]);
    }
}
