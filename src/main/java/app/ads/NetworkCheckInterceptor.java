/*
 * Interceptor run for each request of the counter client. If the active network is missing or not
 * connected it throws NoInternetException. Otherwise it rebuilds the request with JSON
 * Content-Type and Accept header values and passes it on through the same chain, keeping the
 * chain's other fields.
 */
package app.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import d.B;
import d.J;
import d.N;

public class NetworkCheckInterceptor implements B {
    /**
     * The application context given by ApiCounter, used only to reach ConnectivityManager.
     */
    public Context context;

    public NetworkCheckInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public N a(B.a_2 chain) {
        boolean isOnline = false;
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A null active network counts as offline, just as a disconnected one does.
        if (netInfo != null && netInfo.isConnected())
            isOnline = true;
        if (!isOnline)
            throw NetworkCheckInterceptor.<RuntimeException>rethrowUnchecked(new NoInternetException());

        // Get the request from the chain.
        J.a_2 builder = ((d.a.c.g) chain).f.c();

        builder.c_3.c("Content-Type", "application/json");
        builder.c_3.c("Accept", "application/json");


        // The rebuilt request carries the two header values in place of the original.
        J request = builder.a();

        d.a.c.g realChain = (d.a.c.g) chain;
        // Only the request changes; the chain's other three fields are passed on as they are.
        return realChain.a(request, realChain.b, realChain.c_3, realChain.d);
    }

    // Lets the checked exception pass through a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // Since T is erased, the cast is not checked at runtime, so the original exception keeps
        // its type as it propagates.
        throw (T) thrown;
    }
}
