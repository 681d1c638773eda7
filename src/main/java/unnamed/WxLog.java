/*
 * Writes log lines through android.util.Log, dropping those below a process-wide threshold. Every
 * overload funnels into one private method that applies the threshold and appends any throwable's
 * stack trace. dumpFullLogcat saves the process's logcat output to a file.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * The SDK's logger. Lines below the level set with setLogLevel are dropped.
 */
public class WxLog {
    /**
     * The default of VERBOSE, the lowest Android priority, lets every line through until
     * setLogLevel raises it.
     */
    private static int logLevel = Log.VERBOSE;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    private static void log(int priority, String tag, String msg, Throwable t) {
        // Compares Android priority constants, so setting the level to WARN drops VERBOSE, DEBUG
        // and INFO lines.
        if (priority >= logLevel) {
            // String.valueOf turns a null tag into "null". A throwable's stack trace goes on a new
            // line after the message, so the throwable-only overloads print just the trace.
            Log.println(priority, String.valueOf(tag), msg + (t == null ? "" : "\n" + Log.getStackTraceString(t)));
        }
    }

    public static void verbose(String tag, String msg) {
        log(Log.VERBOSE, tag, msg, null);
    }

    public static void debug(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    public static void debug(String tag, Throwable t) {
        log(Log.DEBUG, tag, "", t);
    }

    public static void info(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    public static void warn(String tag, String msg) {
        log(Log.WARN, tag, msg, null);
    }

    public static void warn(String tag, Throwable t) {
        log(Log.WARN, tag, "", t);
    }

    public static void warn(String tag, String msg, Throwable t) {
        log(Log.WARN, tag, msg, t);
    }

    public static void error(String tag, String msg) {
        log(Log.ERROR, tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable t) {
        log(Log.ERROR, tag, msg, t);
    }

    /**
     * Writes what this process has logged to a file in the app's cache, for a debug build to read.
     */
    public static void dumpFullLogcat(Context context) {
        try {
            // logcat -d dumps the buffer and exits instead of following it, and -f writes into
            // logcat.txt in the cache directory, replacing any earlier dump.
            Process p = Runtime.getRuntime().exec(new String[] {"logcat", "-d", "-f",
                    new java.io.File(context.getCacheDir(), "logcat.txt").getPath()});
            // Blocks the calling thread until the dump finishes.
            p.waitFor();
        } catch (Exception e) {
            // Any failure, whether starting the process or being interrupted while waiting, is
            // logged as a warning and not thrown.
            warn("WxLog", e);
        }
    }
}
