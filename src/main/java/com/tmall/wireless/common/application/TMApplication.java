package com.tmall.wireless.common.application;

import android.app.Application;

/**
 * The Application the manifest names: hands itself to TMGlobals and sets the module going.
 */
public class TMApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        TMGlobals.setApplication(this);
    }
}
