package com.tmall.wireless.common.util;

import android.content.Context;

import unnamed.NetworkUtils;

/**
 * The host's network check, under the name the controller uses.
 */
public class TMNetworkUtil {
    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkConnected(context);
    }
}
