package unnamed;

/**
 * The host's clock. The host learns no offset to the server's clock here, so server time is this
 * device's time.
 */
public class TimeUtils {
    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public static long getServerTime() {
        return currentTime();
    }
}
