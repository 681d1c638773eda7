/*
 * Looks for this package's process among the running app processes and reports whether its
 * importance is foreground.
 */
package com.tmall.wireless.common.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Whether the app is what the user sees now.
 */
public class TMAppStatusUtil {
    public static boolean isForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // The list may be null; then, as when no process matches, the answer is false.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // The first exact name match decides; a process whose name adds a colon suffix to
                // the package name never matches.
                if (process.processName.equals(context.getPackageName())) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }
}
