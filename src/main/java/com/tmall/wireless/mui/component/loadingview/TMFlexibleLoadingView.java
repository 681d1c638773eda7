package com.tmall.wireless.mui.component.loadingview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The host's loading view: shows its layout text while loading, then what showEmptyView gives.
 */
public class TMFlexibleLoadingView extends TextView {
    public TMFlexibleLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showEmptyView(String text) {
        setText(text);
    }
}
