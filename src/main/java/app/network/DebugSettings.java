package app.network;

import android.util.Log;

/**
 * Debug logging switch. Messages are written to the log only while enabled is set.
 */
public class DebugSettings {

    public static boolean enabled = false;

    public static void log(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }

    public static void logValue(String tag, Object value) {
        log(tag, String.valueOf(value));
    }

    public static void logInfo(String tag, String message) {
        if (enabled) {
            Log.i(tag, message);
        }
    }

    public static void logDebug(String tag, String message) {
        log(tag, message);
    }
}
