package com.alibaba.mobileim.channel.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * An IM account as the channel service keeps it: ids, login and online state, tokens and the
 * server clock. The Stub is local, as for IInetIO.
 */
public interface IEgoAccount extends IInterface {

    abstract class Stub extends Binder implements IEgoAccount {
        private static final String DESCRIPTOR = "com.alibaba.mobileim.channel.service.IEgoAccount";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /** The account as the app with appId writes it (0: as stored). */
    String getAccount(int appId) throws RemoteException;

    String getId(int appId) throws RemoteException;

    void setId(String id, int appId) throws RemoteException;

    int getLoginState() throws RemoteException;

    int getOnlineState() throws RemoteException;

    void setOnlineState(int state) throws RemoteException;

    String getWebTokenNew() throws RemoteException;

    void setWebTokenNew(String token) throws RemoteException;

    long getServerTime() throws RemoteException;

    String getCloudToken() throws RemoteException;

    void setCloudToken(String token) throws RemoteException;

    String getCloudUniqKey() throws RemoteException;

    void setCloudUniqKey(String uniqKey) throws RemoteException;

    long getCloudExpire() throws RemoteException;

    void setCloudExpire(long expire) throws RemoteException;

    long getCloudTokenTime() throws RemoteException;

    void setCloudTokenTime(long time) throws RemoteException;
}
