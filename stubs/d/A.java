// Stand-in for the obfuscated HTTP client's URL class (d.A): parses an address and keeps its path segments.
package d;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class A {
    /** The path segments; a trailing "/" gives a last segment of "". */
    public final List<String> g;
    private final String url;

    private A(String url, List<String> segments) {
        this.url = url;
        this.g = segments;
    }

    /** Returns the parsed http or https address, or null when the text is not one. */
    public static A b(String url) {
        try {
            URI uri = new URI(url);
            String scheme = uri.getScheme();
            if (uri.getHost() == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
                return null;
            }
            String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
            List<String> segments = new ArrayList<>(Arrays.asList(path.substring(1).split("/", -1)));
            return new A(url, segments);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return url;
    }
}
