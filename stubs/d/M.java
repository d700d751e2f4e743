// Stand-in for the obfuscated HTTP client's request body class (d.M): bytes with their media type.
package d;

public final class M {
    public final C contentType;
    public final byte[] bytes;

    private M(C contentType, byte[] bytes) {
        this.contentType = contentType;
        this.bytes = bytes;
    }

    public static M a(C contentType, byte[] content) {
        if (content == null) {
            throw new NullPointerException("content == null");
        }
        return new M(contentType, content);
    }
}
