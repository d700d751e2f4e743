// Stand-in for the obfuscated HTTP client's request class (d.J) and its builder (d.J.a_2).
package d;

public final class J {
    public final A url;
    public final String method;
    public final z headers;
    public final M body;

    J(a_2 builder) {
        url = builder.url;
        method = builder.method;
        headers = builder.c_3;
        body = builder.body;
    }

    /** A builder holding a copy of this request. */
    public a_2 c() {
        a_2 builder = new a_2(url, method, body);
        builder.c_3.values.putAll(headers.values);
        return builder;
    }

    public static final class a_2 {
        public final z c_3 = new z();
        final A url;
        final String method;
        final M body;

        public a_2(A url, String method, M body) {
            this.url = url;
            this.method = method;
            this.body = body;
        }

        public J a() {
            return new J(this);
        }
    }
}
