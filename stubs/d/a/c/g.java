// Stand-in for the obfuscated HTTP client's interceptor chain (d.a.c.g): runs each interceptor in
// turn and, after the last, sends the request over HTTP with HttpURLConnection.
package d.a.c;

import d.B;
import d.F;
import d.J;
import d.N;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public final class g implements B.a_2 {
    public final J f;
    /** State the chain passes on unchanged; this client keeps none. */
    public final Object b;
    public final Object c_3;
    public final Object d;
    private final F client;
    private final int index;

    public g(F client, int index, J request, Object b, Object c_3, Object d) {
        this.client = client;
        this.index = index;
        this.f = request;
        this.b = b;
        this.c_3 = c_3;
        this.d = d;
    }

    /** Runs the rest of the chain on the request. I/O failures come out as UncheckedIOException. */
    public N a(J request, Object b, Object c_3, Object d) {
        // Once every interceptor has run, this stub sends the request itself over
        // HttpURLConnection, whereas the library's chain throws an AssertionError at that point
        // and leaves sending to its last interceptor.
        if (index < client.interceptors.size()) {
            return client.interceptors.get(index).a(new g(client, index + 1, request, b, c_3, d));
        }
        try {
            return send(request);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private N send(J request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url.toString()).openConnection();
        try {
            connection.setConnectTimeout(client.connectTimeoutMillis);
            connection.setReadTimeout(client.readTimeoutMillis);
            connection.setRequestMethod(request.method);
            if (request.body != null && request.body.contentType != null) {
                connection.setRequestProperty("Content-Type", request.body.contentType.toString());
            }
            for (Map.Entry<String, String> header : request.headers.values.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (request.body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.body.bytes);
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    stream.transferTo(body);
                }
            }
            return new N(code, body.toByteArray());
        } finally {
            connection.disconnect();
        }
    }
}
