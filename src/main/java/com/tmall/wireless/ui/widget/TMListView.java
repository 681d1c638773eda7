package com.tmall.wireless.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The host's list view, inside the pull-to-refresh lists.
 */
public class TMListView extends ListView {
    public TMListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
