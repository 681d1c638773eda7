package com.tmall.wireless.common.application;

import android.app.Application;

import com.tmall.wireless.wangxin.WangxinServiceControler;

/**
 * The Application the manifest names: hands itself to TMGlobals and sets the module going.
 */
public class TMApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        TMGlobals.setApplication(this);
        // prepares the IM SDK and binds its channel service; once bound, a signed-in account logs in
        WangxinServiceControler.getInstance().bindService();
    }
}
