// Stand-in for the obfuscated HTTP client (d.F) and its builder (d.F.a_2): interceptors and timeouts.
package d;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class F {
    public final List<B> interceptors;
    public final int connectTimeoutMillis;
    public final int readTimeoutMillis;

    public F(a_2 builder) {
        interceptors = Collections.unmodifiableList(new ArrayList<>(builder.e));
        connectTimeoutMillis = builder.y;
        readTimeoutMillis = builder.z;
    }

    public static final class a_2 {
        public final List<B> e = new ArrayList<>();
        /** Connect timeout in milliseconds. */
        public int y = 10_000;
        /** Read timeout in milliseconds. */
        public int z = 10_000;
    }
}
