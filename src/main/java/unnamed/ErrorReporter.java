/*
 * Each overload joins its arguments into one line and passes it to WxLog.warn under a single tag;
 * reportEvent only calls the four-argument report.
 */
package unnamed;

/**
 * Reports an SDK error or event: each goes to the log under the tag "ErrorReporter".
 */
public class ErrorReporter {
    private static final String TAG = "ErrorReporter";

    public static void report(Throwable t) {
        WxLog.warn(TAG, t);
    }

    public static void report(int appId, String module, String msg) {
        WxLog.warn(TAG, appId + " " + module + ": " + msg);
    }

    public static void report(int appId, int eventId, String module, String msg) {
        WxLog.warn(TAG, appId + " " + eventId + " " + module + ": " + msg);
    }

    public static void reportEvent(int appId, int eventId, String module, String msg) {
        report(appId, eventId, module, msg);
    }

    public static void report(int eventId, String module, String msg, String... args) {
        // The varargs print as a bracketed list: "a" and "b" give "[a, b]", and no arguments give
        // "[]".
        WxLog.warn(TAG, eventId + " " + module + ": " + msg + " " + java.util.Arrays.toString(args));
    }
}
