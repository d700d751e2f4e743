// Stand-in for the obfuscated HTTP client's utilities (d.a.e_2): UTF-8 and timeout checks.
package d.a;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

public final class e_2 {
    public static final Charset i = StandardCharsets.UTF_8;

    /** The duration in milliseconds, checked to be neither negative nor too large. */
    public static int a(String name, long duration, TimeUnit unit) {
        if (duration < 0) throw new IllegalArgumentException(name + " < 0");
        if (unit == null) throw new NullPointerException("unit == null");
        long millis = unit.toMillis(duration);
        if (millis > Integer.MAX_VALUE) throw new IllegalArgumentException(name + " too large.");
        if (millis == 0 && duration > 0) throw new IllegalArgumentException(name + " too small.");
        return (int) millis;
    }
}
