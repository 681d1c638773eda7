package com.alibaba.mobileim.channel.service;

import android.os.RemoteException;

/**
 * Stands between the channel and a client for the replies the service itself acts on. The offline
 * messages reply is handed to the account's clients as pushed messages, so they arrive where
 * pushed ones do; every reply then goes on to the caller, which may be null.
 */
class WXIMAsycCallbackWrapper extends IIChannelCallback.Stub {
    private final IIChannelCallback stub;
    private final WXContextDefault ctx;
    private final InetIO inetIO;
    private final int appId;
    private IImageMsgPacker imageMsgPacker;

    WXIMAsycCallbackWrapper(IIChannelCallback stub, WXContextDefault ctx, InetIO inetIO, int appId,
            int msgCollectionType) {
        this.stub = stub;
        this.ctx = ctx;
        this.inetIO = inetIO;
        this.appId = appId;
    }

    void setImageMsgPacker(IImageMsgPacker imageMsgPacker) {
        this.imageMsgPacker = imageMsgPacker;
    }

    @Override
    public void ResponseSuccess(int cmdid, byte[] rspdata) throws RemoteException {
        if (cmdid == 16777245) {
            inetIO.dispatchOfflineMessages(ctx.getId(0), rspdata, appId);
        }
        if (stub != null) {
            stub.ResponseSuccess(cmdid, rspdata);
        }
    }

    @Override
    public void ResponseFail(int cmdid, int errcode, byte[] reqdata) throws RemoteException {
        if (stub != null) {
            stub.ResponseFail(cmdid, errcode, reqdata);
        }
    }
}
