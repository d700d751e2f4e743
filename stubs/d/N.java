// Stand-in for the obfuscated HTTP client's response class (d.N): status code and body bytes.
package d;

public final class N {
    public final int code;
    public final byte[] body;

    public N(int code, byte[] body) {
        this.code = code;
        this.body = body;
    }
}
