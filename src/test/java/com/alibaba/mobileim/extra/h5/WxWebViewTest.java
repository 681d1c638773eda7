package com.alibaba.mobileim.extra.h5;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tmall.wireless.wangxin.activity.TMWangXinFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.WxApiClient;

/**
 * The module's plain screen starts from the manifest, and a web view inflated in it carries
 * the client's user agent after the default one.
 */
@RunWith(RobolectricTestRunner.class)
public class WxWebViewTest {
    @Test
    public void inflatedWebViewCarriesTheClientsUserAgent() {
        Activity screen = Robolectric.buildActivity(TMWangXinFragmentActivity.class).setup().get();
        WxWebView web = new WxWebView(screen);
        String defaultAgent = web.getSettings().getUserAgentString();
        web.onFinishInflate();
        assertTrue(web.getSettings().getUserAgentString().equals(defaultAgent + " " + WxApiClient.getUserAgent()));
    }
}
