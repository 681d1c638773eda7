package unnamed;

/**
 * Set once the chat SDK can't run on this device; from then on the chat falls back to the web.
 */
public class WangxinDegradeFlags {
    private static final WangxinDegradeFlags INSTANCE = new WangxinDegradeFlags();
    public volatile boolean degraded;

    public static WangxinDegradeFlags getInstance() {
        return INSTANCE;
    }
}
