package com.tmall.wireless.mui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The host's icon text view. No icon font ships with this module, so its glyphs are drawn in the
 * view's own font.
 */
public class TMIconFontTextView extends TextView {
    public TMIconFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
