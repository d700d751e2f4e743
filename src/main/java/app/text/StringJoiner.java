package app.text;

/**
 * Appends parts to a builder and returns the joined text.
 */
public class StringJoiner {

    public static String join(StringBuilder builder, String... parts) {
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
