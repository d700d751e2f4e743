// Stand-in for the obfuscated HTTP client's interceptor interface (d.B) and its chain (d.B.a_2).
package d;

public interface B {

    N a(a_2 chain);

    /** The chain an interceptor is given; the client's chain is d.a.c.g. */
    interface a_2 {
    }
}
