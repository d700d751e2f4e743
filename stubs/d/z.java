// Stand-in for the obfuscated HTTP client's header list builder: ordered names and values.
package d;

import java.util.LinkedHashMap;
import java.util.Map;

public final class z {
    public final Map<String, String> values = new LinkedHashMap<>();

    /** Sets the header, replacing any value it had. */
    public z c(String name, String value) {
        values.put(name, value);
        return this;
    }
}
