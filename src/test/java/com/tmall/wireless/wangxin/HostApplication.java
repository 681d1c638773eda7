package com.tmall.wireless.wangxin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.mobileim.channel.service.InetIOService;
import com.tmall.wireless.common.application.TMApplication;

import org.robolectric.Robolectric;

/**
 * The manifest's Application as Robolectric hosts it (robolectric.properties names this class):
 * Android's part of binding the channel service is done first, then the app starts as usual.
 */
public class HostApplication extends TMApplication {
    @Override
    public void onCreate() {
        Intent channel = new Intent(this, InetIOService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(channel.getComponent(),
                Robolectric.buildService(InetIOService.class, channel).create().get().onBind(channel));
        super.onCreate();
    }
}
