package com.tmall.wireless.common.application;

import android.app.Application;

/**
 * The host's globals: the running Application, handed in by TMApplication.
 */
public class TMGlobals {
    private static Application application;

    public static Application getApplication() {
        return application;
    }

    public static void setApplication(Application app) {
        application = app;
    }
}
