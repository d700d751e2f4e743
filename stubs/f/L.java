// Stand-in for the obfuscated REST adapter (f.L): makes service interfaces whose methods POST their
// body to the annotated path and hand the converted reply to the callback on the callback executor.
package f;

import d.A;
import d.F;
import d.M;
import d.N;

import java.io.UncheckedIOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Executor;

public final class L {
    private final F client;
    private final A baseUrl;
    private final List<e_2> converters;
    private final Executor callbackExecutor;

    /**
     * Adapters and validateEagerly are ignored here; the library uses them to adapt return types
     * and to check all methods when the proxy is made.
     */
    public L(F client, A baseUrl, List converters, List adapters, Executor callbackExecutor, boolean validateEagerly) {
        this.client = client;
        this.baseUrl = baseUrl;
        this.converters = converters;
        this.callbackExecutor = callbackExecutor;
    }

    @SuppressWarnings("unchecked")
    public <T> T a(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            return call(method, args);
        });
    }

    private b_2<Object> call(Method method, Object[] args) {
        f.b.l post = method.getAnnotation(f.b.l.class);
        M body = null;
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < annotations.length; i++) {
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof f.b.a_2) {
                    body = toBody(method.getGenericParameterTypes()[i], args[i]);
                }
            }
        }
        A url = A.b(URI.create(baseUrl.toString()).resolve(post.value()).toString());
        d.J request = new d.J.a_2(url, "POST", body).a();
        Type replyType = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
        return new b_2<Object>() {
            @Override
            public void a(d_2<Object> callback) {
                b_2<Object> self = this;
                // Each send gets its own thread, and one call may be sent again, which the library
                // refuses.
                new Thread(() -> {
                    try {
                        N reply = new d.a.c.g(client, 0, request, null, null, null).a(request, null, null, null);
                        Object converted = null;
                        if (reply.code >= 200 && reply.code < 300) {
                            converted = fromBody(replyType, new String(reply.body, StandardCharsets.UTF_8));
                        }
                        J<Object> response = new J<>(reply.code, converted);
                        callbackExecutor.execute(() -> callback.a(self, response));
                    } catch (Throwable t) {
                        Throwable failure = t instanceof UncheckedIOException ? t.getCause() : t;
                        callbackExecutor.execute(() -> callback.a(self, failure));
                    }
                }, "counter-call").start();
            }
        };
    }

    private M toBody(Type type, Object value) {
        for (e_2 converter : converters) {
            M body = converter.toBody(type, value);
            if (body != null) return body;
        }
        throw new IllegalArgumentException("Unable to create @Body converter for " + type);
    }

    private Object fromBody(Type type, String body) {
        for (e_2 converter : converters) {
            Object value = converter.fromBody(type, body);
            if (value != null) return value;
        }
        // A reply type that no converter takes gives a null body here; the library throws instead.
        return null;
    }
}
