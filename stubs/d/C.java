// Stand-in for the obfuscated HTTP client's media type class (d.C): a content type and its charset.
package d;

import java.nio.charset.Charset;
import java.util.Locale;

public final class C {
    private final String text;
    private final String charset;

    private C(String text, String charset) {
        this.text = text;
        this.charset = charset;
    }

    /** Parses "type/subtype; name=value...", or returns null when the text is not a media type. */
    public static C b(String text) {
        String[] parts = text.split(";");
        if (!parts[0].trim().matches("[^/\\s]+/[^/\\s]+")) {
            return null;
        }
        String charset = null;
        for (int i = 1; i < parts.length; i++) {
            String[] pair = parts[i].trim().split("=", 2);
            if (pair.length == 2 && pair[0].trim().toLowerCase(Locale.US).equals("charset")) {
                charset = pair[1].trim().replace("\"", "");
            }
        }
        return new C(text, charset);
    }

    /** The charset named by the type, or the given default when it names none or an unknown one. */
    public Charset a(Charset defaultValue) {
        try {
            return charset != null ? Charset.forName(charset) : defaultValue;
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }

    @Override
    public String toString() {
        return text;
    }
}
