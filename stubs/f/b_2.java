// Stand-in for the obfuscated REST adapter's call interface (f.b_2): a(callback) sends it in the background.
package f;

public interface b_2<T> {
    void a(d_2<T> callback);
}
