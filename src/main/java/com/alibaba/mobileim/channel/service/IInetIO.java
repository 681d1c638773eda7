/*
 * Declares the calls a client makes on the channel service, as an Android IInterface whose Stub
 * attaches itself under a fixed descriptor. The Stub has no transaction handling: asInterface
 * returns whatever object is attached locally under that descriptor. A binder from another process
 * therefore yields null rather than a proxy.
 */
package com.alibaba.mobileim.channel.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.alibaba.mobileim.channel.LoginParam;

import java.util.List;

/**
 * The channel service's binder interface. Client and service share the process, so the Stub is
 * local: asInterface hands back the service's own object.
 */
public interface IInetIO extends IInterface {

    abstract class Stub extends Binder implements IInetIO {
        private static final String DESCRIPTOR = "com.alibaba.mobileim.channel.service.IInetIO";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; the cast holds because the Stub's constructor attached the
         * object itself under DESCRIPTOR.
         */
        public static IInetIO asInterface(IBinder obj) {
            return obj == null ? null : (IInetIO) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /**
     * InetIO's own asyncCall treats ts as the reply timeout in seconds and accepts a null
     * callback, which then hears nothing.
     */
    void asyncCall(IEgoAccount ctx, int cmdid, byte[] reqparam, int ts, int appId, int msgCollectionType, int ackFlag,
            IIChannelCallback callback) throws RemoteException;

    void login(IEgoAccount ctx, LoginParam param) throws RemoteException;

    void logout(IEgoAccount ctx, int appId) throws RemoteException;

    void logoutCurrentAccount(int appId) throws RemoteException;

    void quit(int appId) throws RemoteException;

    IEgoAccount getEgoAccount(String id) throws RemoteException;

    IEgoAccount getLoginEgoAccount() throws RemoteException;

    void addWXSysListener(IWXSysListener listener, int appId) throws RemoteException;

    void setImageMsgPacker(IImageMsgPacker imagePacker) throws RemoteException;

    void introduceMe(String secretkey) throws RemoteException;

    List<String> getBoundAppIds() throws RemoteException;

    void destryoInetIO() throws RemoteException;

    void setWxInBound() throws RemoteException;

    boolean isWxInBound() throws RemoteException;

    void setCurrentConversationId(String conversationId) throws RemoteException;
}
