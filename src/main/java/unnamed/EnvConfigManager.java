package unnamed;

/**
 * The host's build environment: which servers it uses, and the app key and ttid (channel id) it
 * signs requests with.
 */
public class EnvConfigManager {
    public enum Env {
        ONLINE, STAGE, TEST
    }

    private static final EnvConfigManager INSTANCE = new EnvConfigManager();

    public static EnvConfigManager getInstance() {
        return INSTANCE;
    }

    public Env getCurrentEnv() {
        return Env.ONLINE;
    }

    public String getAppKey() {
        return "wangxin";
    }

    public String getTtid() {
        return "wangxin@android_" + AppInfo.version;
    }
}
