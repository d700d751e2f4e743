// Stand-in for the obfuscated REST adapter's callback interface (f.d_2): a reply, or the failure.
package f;

public interface d_2<T> {
    void a(b_2<T> call, J<T> response);

    void a(b_2<T> call, Throwable t);
}
