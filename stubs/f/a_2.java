// Stand-in for the obfuscated REST adapter's built-in converters (f.a_2): a request body argument goes out as it is.
package f;

import d.M;

import java.lang.reflect.Type;

public final class a_2 extends e_2 {
    @Override
    public M toBody(Type type, Object value) {
        return type == M.class ? (M) value : null;
    }
}
