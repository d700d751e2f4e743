// Stand-in for the obfuscated REST adapter's response class (f.J): status and the converted body.
package f;

public final class J<T> {
    public final int code;
    /** The converted body; null when the call was not successful. */
    public final T b;

    public J(int code, T body) {
        this.code = code;
        this.b = body;
    }

    /** True for a 2xx status. */
    public boolean a() {
        return code >= 200 && code < 300;
    }
}
