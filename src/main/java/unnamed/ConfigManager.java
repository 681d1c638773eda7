package unnamed;

import android.content.Context;

import com.tmall.wireless.common.application.TMGlobals;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The host's configuration: each named config is the string array of that name in the app's
 * resources (res/values/configs.xml).
 */
public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * Null when there is no config of that name.
     */
    public ArrayList<String> getConfigList(String name) {
        Context context = TMGlobals.getApplication();
        int id = context.getResources().getIdentifier(name, "array", context.getPackageName());
        return id == 0 ? null : new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(id)));
    }
}
