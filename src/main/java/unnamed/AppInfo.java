package unnamed;

/**
 * This build of the app.
 */
public class AppInfo {
    public static final String version = "1.0";
}
