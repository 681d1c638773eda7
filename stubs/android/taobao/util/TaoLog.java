/*
 * Stand-in for the host's logging SDK (android.taobao.util.TaoLog): hands each line on to
 * android.util.Log.
 */
package android.taobao.util;

import android.util.Log;

public class TaoLog {
    public static void Logd(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void Logi(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void Loge(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
