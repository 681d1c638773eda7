package com.tmall.wireless.ui.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * The host's toast: a duration is Toast.LENGTH_SHORT, or anything else for a long toast (callers
 * also give milliseconds).
 */
public class TMToast {
    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration == Toast.LENGTH_SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
    }
}
