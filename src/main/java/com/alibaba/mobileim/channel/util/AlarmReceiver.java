/*
 * Looks up the broadcast PendingIntent for the awake action in this package and, only if one is
 * pending, cancels both the alarm and the intent.
 */
package com.alibaba.mobileim.channel.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * The alarm that keeps the channel awake; stopAwake cancels it when the service goes.
 */
public class AlarmReceiver {
    private static final String ACTION = "com.alibaba.mobileim.channel.AWAKE";

    public static void stopAwake(Context context) {
        // With FLAG_NO_CREATE this returns null when no such intent is pending, so no new one is
        // made just to cancel it.
        PendingIntent alarm = PendingIntent.getBroadcast(context, 0, new Intent(ACTION).setPackage(context.getPackageName()),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (alarm != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarm);
            alarm.cancel();
        }
    }
}
