package com.alibaba.mobileim.channel.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Hears the channel's system events (WXType.WXSysEventType) with a value.
 */
public interface IWXSysListener extends IInterface {
    void onWXSysListener(int eventType, int value) throws RemoteException;
}
