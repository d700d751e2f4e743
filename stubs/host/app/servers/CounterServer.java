// Stand-in for the launch counter server behind http://counter.example/: records the app name of
// each POST to apicounter/apicounterinsert and answers {"Message":"1"} as CounterCallback expects.
package app.servers;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CounterServer {
    /** The app names received, in order. */
    public final List<String> appNames = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    private CounterServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on 127.0.0.1:80, where the hosts file sends counter.example. */
    public static CounterServer start() throws IOException {
        CounterServer counter = new CounterServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0));
        counter.server.createContext("/apicounter/apicounterinsert", exchange -> {
            try (InputStreamReader body = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                counter.appNames.add(JsonParser.parseReader(body).getAsJsonObject().get("appname").getAsString());
            }
            byte[] reply = "{\"Message\":\"1\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        counter.server.start();
        return counter;
    }

    public void stop() {
        server.stop(0);
    }
}
