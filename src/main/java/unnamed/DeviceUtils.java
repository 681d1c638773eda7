/*
 * Returns ANDROID_ID from Settings.Secure, read through the global application's content resolver.
 */
package unnamed;

import android.provider.Settings;

import com.tmall.wireless.common.application.TMGlobals;

/**
 * This device's id.
 */
public class DeviceUtils {
    public static String getDeviceId() {
        return Settings.Secure.getString(TMGlobals.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
