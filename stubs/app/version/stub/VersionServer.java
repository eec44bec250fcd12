// Stand-in for the version server used by app.version.VersionLoader, for tests and local runs:
// answers https://version.example/gp and /gpd with the version it was started with.
package app.version.stub;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves TLS on 127.0.0.1 with the self-signed version.example certificate in KEYSTORE (path
 * relative to the project root). Clients trust it through version-truststore.p12 and reach it
 * through the hosts file beside it.
 */
public class VersionServer {
    public static final String KEYSTORE = "stubs/app/version/stub/version-server.p12";
    public static final String PASSWORD = "versionstub";

    private final HttpsServer server;

    public VersionServer(String version, int port) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        byte[] body = ("{'version': u'" + version + "'}").getBytes(StandardCharsets.UTF_8);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/gp") || path.equals("/gpd")) {
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Args: version [port, default 443]. Runs until killed. */
    public static void main(String[] args) throws Exception {
        new VersionServer(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 443).start();
    }
}
