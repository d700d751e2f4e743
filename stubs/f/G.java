// Stand-in for the obfuscated REST adapter's platform (f.G): on Android, replies are delivered on the main thread.
package f;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

public class G {
    public static final G a = new G();

    /** The executor callbacks run on: posts to the main looper. */
    public Executor a() {
        Handler handler = new Handler(Looper.getMainLooper());
        return handler::post;
    }

    /** The platform's call adapter factories; calls here deliver straight to the executor. */
    public List<Object> a(Executor callbackExecutor) {
        return Collections.emptyList();
    }

    /** The platform's own converter factories. */
    public List<e_2> b() {
        return Collections.emptyList();
    }

    /** How many converter factories b() gives. */
    public int c() {
        return 0;
    }
}
