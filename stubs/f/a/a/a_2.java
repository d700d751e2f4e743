// Stand-in for the obfuscated REST adapter's JSON converter factory (f.a.a.a_2): reply bodies read through the JSON library.
package f.a.a;

import c.b.b.p;

import f.e_2;

import java.lang.reflect.Type;

public final class a_2 extends e_2 {
    private final p json;

    public a_2(p json) {
        if (json == null) throw new NullPointerException("gson == null");
        this.json = json;
    }

    @Override
    public Object fromBody(Type type, String body) {
        return json.a(body, type);
    }
}
