package unnamed;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;

/**
 * What this device offers: a screen shows its own back button where the device has no back key.
 */
public class FeatureFlags {
    public static boolean isBackButtonEnabled() {
        return !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }
}
