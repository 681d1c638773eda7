package unnamed;

/**
 * The host's online switches; disableWangxin turns the native chat off in favour of the web chat.
 */
public class FeatureSwitches {
    private static final FeatureSwitches INSTANCE = new FeatureSwitches();
    public volatile boolean disableWangxin;

    public static FeatureSwitches getInstance() {
        return INSTANCE;
    }
}
