package com.alibaba.mobileim.channel.event;

import com.alibaba.mobileim.channel.constant.WXType;

/**
 * What the app hears of its IM account's sign-in, through MessageDispatcher.addLoginNotify.
 */
public interface ILoginCallback {
    void onLogining();

    void onLoginSuccess(String userId, String nickName);

    void onReLoginSuccess();

    void onFail(int errorCode, WXType.WXPwdType pwdType);

    void onForceDisconnect(byte disconnectCode, String info, String extra);

    void onLogout();

    /** The login servers the server named; the app passes them back on its next login. */
    void onServerAddressNotify(String svrs);

    void onVersionNotify(String version, String url);

    void onOtherPlatformLoginStateChange(int appId, int devType, int status);
}
