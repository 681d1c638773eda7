/* Stand-in for the security SDK's secure store: a plain key-value store over SharedPreferences. */
package com.taobao.securityjni;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the security SDK's secure store: a plain key-value store over SharedPreferences,
 * without the encryption.
 */
public class DynamicDataStore {
    private final SharedPreferences prefs;

    public DynamicDataStore(Context context) {
        prefs = context.getSharedPreferences("dynamic_data_store", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
