package com.tmall.wireless.util;

import android.net.Uri;

import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.Arrays;
import java.util.Map;

/**
 * The host's statistics helper: events and clicks go to the statistics SDK, and spm values
 * ("a.b.c.d": site, page, place on the page, index) mark where a page was opened from.
 */
public class TMStaUtil {
    private static final String SPM_A = "0";

    public static void commitEvent(String pageName, int eventId, String arg1, String arg2, String arg3, String[] kvs) {
        TBS.Ext.commitEvent(pageName, eventId, arg1, arg2, arg3, Arrays.toString(kvs));
    }

    public static void commitEventWithKvs(String pageName, int eventId, String arg1, String arg2, String arg3, String[] kvs) {
        commitEvent(pageName, eventId, arg1, arg2, arg3, kvs);
    }

    public static void commitCustomEvent(String pageName, int eventId, String arg1, String arg2, String arg3, String[] kvs) {
        commitEvent(pageName, eventId, arg1, arg2, arg3, kvs);
    }

    /**
     * An event known by its name alone, with its properties.
     */
    public static void commitEvent(String eventName, Map<String, ?> properties) {
        TBS.Ext.commitEvent(eventName, 0, properties);
    }

    public static void commitCustomEvent(String eventName, Map<String, ?> properties) {
        commitEvent(eventName, properties);
    }

    public static void commitCtrlEvent(String pageName, String controlName) {
        TBS.Adv.ctrlClicked(pageName, CT.Button, controlName);
    }

    private static String spm(String spmA, String spmB, String spmC, int index) {
        return (spmA == null ? SPM_A : spmA) + "." + spmB + "." + spmC + "." + index;
    }

    public static String buildSpm(String spmB, String spmC, int index) {
        return spm(null, spmB, spmC, index);
    }

    public static String buildSpmWithIndex(String spmB, String spmC, int index) {
        return buildSpm(spmB, spmC, index);
    }

    /**
     * The url with its spm as the query parameter "spm"; a null spmA is this app's.
     */
    public static String buildSpmUrl(String url, String spmA, String spmB, String spmC, int index) {
        return Uri.parse(url).buildUpon().appendQueryParameter("spm", spm(spmA, spmB, spmC, index)).build().toString();
    }

    /**
     * A page name for the router that carries its spm, such as "wxsession?spm=0.0.WangXinContacts.0".
     */
    public static String createTrackedAction(String action, String spmA, String spmB, String spmC, int index) {
        return buildSpmUrl(action, spmA, spmB, spmC, index);
    }
}
