package com.alibaba.mobileim.channel;

import android.content.pm.PackageManager;
import android.os.Process;

/**
 * Tells whether another app may use the channel service: it must be signed with this app's
 * certificate.
 */
public class WxSecurity {
    private static final WxSecurity instance = new WxSecurity();

    public static WxSecurity getInstance() {
        return instance;
    }

    public boolean checkCertificateByUID(int appId, int uid) {
        return IMChannel.getApplication().getPackageManager().checkSignatures(Process.myUid(), uid)
                == PackageManager.SIGNATURE_MATCH;
    }
}
