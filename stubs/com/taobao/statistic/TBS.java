/*
 * Stand-in for the statistics SDK (com.taobao.statistic.TBS): each record is written to the log
 * under the tag "TBS" instead of being uploaded.
 */
package com.taobao.statistic;

import android.util.Log;

import java.util.Arrays;

public class TBS {
    private static void record(String kind, Object... fields) {
        Log.i("TBS", kind + " " + Arrays.deepToString(fields));
    }

    public static class Page {
        public static void enter(String pageName, String spmB) {
            record("page", pageName, spmB);
        }
    }

    public static class Ext {
        public static void commitEvent(String pageName, int eventId, Object... args) {
            record("event", pageName, eventId, args);
        }

        public static void commitEvent(int eventId, Object... args) {
            record("event", eventId, args);
        }
    }

    public static class Adv {
        public static void ctrlClicked(String pageName, CT type, String controlName, String... args) {
            record("ctrl", pageName, type, controlName, args);
        }
    }
}
