package unnamed;

import android.util.Log;

/**
 * The SDK's logger.
 */
public class CrashReporter {
    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
