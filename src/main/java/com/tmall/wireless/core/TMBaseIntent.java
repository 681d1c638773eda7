package com.tmall.wireless.core;

import android.content.Intent;
import android.net.Uri;

/**
 * An intent to one of the host's pages, as the page router builds it.
 */
public class TMBaseIntent extends Intent {
    public TMBaseIntent(String action, Uri uri) {
        super(action, uri);
    }
}
