// Stand-in for the obfuscated REST adapter's utilities (f.P): the null check.
package f;

public final class P {
    public static <T> T a(T object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
        return object;
    }
}
