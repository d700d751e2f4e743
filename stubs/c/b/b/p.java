// Stand-in for the obfuscated JSON library's main class (c.b.b.p): hands its work to the served Gson.
package c.b.b;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public final class p {
    private final Gson gson = new Gson();

    public String a(Object value) {
        return gson.toJson(value);
    }

    public <T> T a(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
