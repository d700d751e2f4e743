// Stand-in for the debug event server behind https://events.example/getevents: records each posted
// body and answers {"message":200}. Its certificate is the key store named by javax.net.ssl.keyStore.
package app.servers;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class EventServer {
    /** The bodies received, in order. */
    public final List<String> bodies = new CopyOnWriteArrayList<>();
    private final HttpsServer server;

    private EventServer(HttpsServer server) {
        this.server = server;
    }

    /** Starts the server on 127.0.0.1:443, where the hosts file sends events.example. */
    public static EventServer start() throws IOException, GeneralSecurityException {
        char[] password = System.getProperty("javax.net.ssl.keyStorePassword", "").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.keyStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        EventServer events = new EventServer(HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0));
        events.server.setHttpsConfigurator(new HttpsConfigurator(tls));
        events.server.createContext("/getevents", exchange -> {
            try (InputStream body = exchange.getRequestBody()) {
                events.bodies.add(new String(body.readAllBytes(), StandardCharsets.UTF_8));
            }
            byte[] reply = "{\"message\":200}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        events.server.start();
        return events;
    }

    public void stop() {
        server.stop(0);
    }
}
