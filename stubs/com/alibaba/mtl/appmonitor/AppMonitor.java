/*
 * Stand-in for the monitoring SDK (com.alibaba.mtl.appmonitor.AppMonitor): an alarm is written to
 * the log instead of being uploaded.
 */
package com.alibaba.mtl.appmonitor;

import android.util.Log;

public class AppMonitor {
    public static class Alarm {
        public static void commitFail(String module, String monitorPoint, String errorCode, String errorMsg) {
            commitFail(module, monitorPoint, null, errorCode, errorMsg);
        }

        public static void commitFail(String module, String monitorPoint, String arg, String errorCode,
                String errorMsg) {
            Log.w("AppMonitor", module + "/" + monitorPoint + " " + arg + " " + errorCode + ": " + errorMsg);
        }
    }
}
