package com.alibaba.mobileim.channel.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface through which the channel service tells a client of its account's login events
 * and of the commands the server pushes. The Stub is local, as for IInetIO.
 */
public interface IIChannelListener extends IInterface {

    abstract class Stub extends Binder implements IIChannelListener {
        private static final String DESCRIPTOR = "com.alibaba.mobileim.channel.service.IIChannelListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void doLogining() throws RemoteException;

    void loginSuccess(String lAccount, String userId, String[] loginsrvs, String clientIp, String lastIp,
            String newestVer, String nickName, String newverUrl, long successTime) throws RemoteException;

    void loginFail(String lAccount, int errcode, String errstr, String newestVer, String newverUrl)
            throws RemoteException;

    void reconnLoginSuccess() throws RemoteException;

    void onUpdateData(String lAccount, String userId, String key, String value) throws RemoteException;

    void logout() throws RemoteException;

    void forceDisconnect(byte code, String info, String extra) throws RemoteException;

    /** A command the server pushed; ifNotify marks the one client that should notify the user. */
    void pushCommand(int cmdid, byte[] data, int msgCollectionType, long uuid, boolean ifNotify)
            throws RemoteException;
}
