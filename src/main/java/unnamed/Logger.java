package unnamed;

/**
 * The host's debug log; it writes through the SDK logger.
 */
public class Logger {
    public static void log(String tag, String msg) {
        WxLog.debug(tag, msg);
    }
}
