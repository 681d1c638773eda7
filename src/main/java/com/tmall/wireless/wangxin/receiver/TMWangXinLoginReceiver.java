/*
 * Maps two explicit app broadcasts onto the messaging account: the manual-logout action triggers
 * logout and the login action triggers single sign-on login. Any other action is ignored, and
 * every throwable from either call is discarded so the receiver returns normally.
 */
package com.tmall.wireless.wangxin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tmall.wireless.wangxin.WangxinAccountManager;

public class TMWangXinLoginReceiver extends BroadcastReceiver {

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.tmall.wireless.receiver.EXPLICIT_BROADCAST_ACTION_ONLOGOUT_MANUAL".equals(action)) {
            logout();
        }
        else if ("com.tmall.wireless.receiver.EXPLICIT_BROADCAST_ACTION_ONLOGIN".equals(action)) {
            login();
        }
    }

    private void login() {
        try {
            WangxinAccountManager.getInstance().ssoLogin();
        } catch (Throwable e) {
        }
    }

    private void logout() {
        try {
            WangxinAccountManager.getInstance().logout();
        } catch (Throwable e) {
        }
    }
}
