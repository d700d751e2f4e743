// Stand-in for the obfuscated REST adapter's converter factory: request bodies from arguments and
// objects from reply bodies; null means "not mine, ask the next factory".
package f;

import d.M;

import java.lang.reflect.Type;

public abstract class e_2 {
    public M toBody(Type type, Object value) {
        return null;
    }

    public Object fromBody(Type type, String body) {
        return null;
    }
}
