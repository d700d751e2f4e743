// Stand-in for the obfuscated HTTP client's utilities (d.a.e_2): UTF-8 and timeouts.
package d.a;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

public final class e_2 {
    public static final Charset i = StandardCharsets.UTF_8;

    /** The duration in milliseconds. */
    public static int a(String name, long duration, TimeUnit unit) {
        return (int) unit.toMillis(duration);
    }
}
