/*
 * Sends a usage counter for the app. On the first call it builds a client with two 60-second
 * timeouts and a connectivity-checking interceptor, then caches it in ClientHolder.client so later
 * calls reuse it. Each call gets an ApiService from that client, posts a JSON body holding the
 * app's name to the counter endpoint, and gives the call a CounterCallback. isNetworkAvailable is
 * a separate check that scans every network the system reports for one in the CONNECTED state.
 */
package app.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.network.DebugSettings;

import c.b.b.p;

import d.A;
import d.C;
import d.F;
import d.M;

import f.G;
import f.L;
import f.P;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiCounter {
    /**
     * Incremented by MainActivity.onBackPressed, once per back press.
     */
    public static int count;
    public static String version = "392";

    public static void sendAppCount(Context context) {
        // The client is built only on the first call and then reused. The interceptor keeps the
        // application context of that first call.
        if (ClientHolder.client == null) {

            // The builder's fields are filled in before the client is made from it, because the
            // client is built from the finished builder.
            F.a_2 builder = new F.a_2();
            // Two timeout fields on the builder each get 60 seconds.
            builder.y = d.a.e_2.a("timeout", 60L, TimeUnit.SECONDS);
            builder.z = d.a.e_2.a("timeout", 60L, TimeUnit.SECONDS);

            NetworkCheckInterceptor interceptor = new NetworkCheckInterceptor(context.getApplicationContext());
            builder.e.add(interceptor);

            F client = new F(builder);

            G platform = G.a;
            List converterFactories = new ArrayList();
            ArrayList adapterFactories = new ArrayList();

            // The base URL is checked for null twice, once as text and again after parsing.
            P.a("http://counter.example/", "baseUrl == null");
            A baseUrl = A.b("http://counter.example/");
            P.a(baseUrl, "baseUrl == null");
            List<String> segments = baseUrl.g;
            if (!("".equals(segments.get(segments.size() - 1)))) {
                throw new IllegalArgumentException("baseUrl must end in /: " + baseUrl);
            }
            P.a(client, "client == null");
            P.a(client, "factory == null");
            // One converter factory, wrapping a p instance, is registered here.
            p converter = new p();
            f.a.a.a_2 converterFactory = new f.a.a.a_2(converter);
            P.a(converterFactory, "factory == null");
            converterFactories.add(converterFactory);

            // The platform supplies the callback executor, and its adapter factories are appended
            // after any custom ones (none here).
            Executor callbackExecutor = platform.a();
            List callAdapterFactories = new ArrayList(adapterFactories);
            callAdapterFactories.addAll(platform.a(callbackExecutor));
            // The capacity counts the platform's entries, the registered factories and the one
            // default converter added first. With one factory it is platform.c() + 2.
            int capacity = platform.c() + (converterFactories.size() + 1);
            ArrayList converters = new ArrayList(capacity);
            // The default converter goes first, the registered factory next and the platform's
            // converters last, so earlier entries are tried before later ones.
            converters.add(new f.a_2());
            converters.addAll(converterFactories);
            converters.addAll(platform.b());

            // The lists are wrapped as unmodifiable, and storing the client makes the null check
            // above skip this whole block on later calls.
            ClientHolder.client = new L(client, baseUrl, Collections.unmodifiableList(converters), Collections.unmodifiableList(callAdapterFactories), callbackExecutor, false);
        }

        // A service is created on every call, but all of them share the cached client.
        ApiService service = ClientHolder.client.a(ApiService.class);
        JSONObject jsonObject = new JSONObject();
        try {
            // The body is {"appname": <app_name string>}. If put throws, the error is printed and
            // an empty object "{}" is sent instead.
            jsonObject.put("appname", context.getResources().getString(StringIds.app_name));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonString = jsonObject.toString();
        // Encode the body with the media type's charset, falling back to UTF-8
        C mediaType = C.b("application/json; charset=utf-8");
        Charset charset = d.a.e_2.i;
        if (mediaType != null) {
            charset = mediaType.a(null);
            if (charset == null) {
                charset = d.a.e_2.i;
                mediaType = C.b(mediaType + "; charset=utf-8");
            }
        }
        // The body bytes are the JSON text encoded with the charset chosen above.
        M requestBody = M.a(mediaType, jsonString.getBytes(charset));
        f.b_2<Object> call = service.insertApiCounter(requestBody);
        // The outcome is handled by CounterCallback, not by this method.
        call.a(new CounterCallback());
    }

    public static String getPlaceholder() {
        return "";
    }

    /**
     * Returns true as soon as any reported network is CONNECTED. It returns false when there is no
     * ConnectivityManager, when the network array is null or empty, or when none is connected, and
     * logs each step.
     */
    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            DebugSettings.logDebug("isNetworkAvailable", " connectivity is null");
            return false;
        } else {
            DebugSettings.logDebug("isNetworkAvailable", " connectivity is not null");
        }
        NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
        if (info != null) {
            DebugSettings.logDebug("isNetworkAvailable", " info is not null");
            for (int i = 0; i < info.length; i++) {
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                } else {
                    DebugSettings.logDebug("isNetworkAvailable", " info[" + i + "] is not connected");
                }
            }
        } else {
            DebugSettings.logDebug("isNetworkAvailable", " info is null");
        }
        return false;
    }
}
