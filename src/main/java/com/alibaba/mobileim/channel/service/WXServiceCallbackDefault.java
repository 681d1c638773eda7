package com.alibaba.mobileim.channel.service;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.ItfPacker;

import unnamed.WxLog;

/**
 * Turns a command's reply into the caller's IWxCallback: the reply bytes are read into a new
 * packer of the given class, which onSuccess receives; a failed command or an unreadable reply
 * goes to onError. The callback may be null.
 */
public class WXServiceCallbackDefault extends IIChannelCallback.Stub {
    /** The code onError gets for a reply that the packer cannot read. */
    public static final int ERR_UNPACK = 255;
    private static final String TAG = "WXServiceCallbackDefault";

    private final IWxCallback callback;
    private final int cmdId;
    private final Class<? extends ItfPacker> packerClass;

    public WXServiceCallbackDefault(IWxCallback callback, int cmdId, Class<? extends ItfPacker> packerClass) {
        this.callback = callback;
        this.cmdId = cmdId;
        this.packerClass = packerClass;
    }

    @Override
    public void ResponseSuccess(int cmdid, byte[] rspdata) {
        if (callback == null) {
            return;
        }
        ItfPacker rsp;
        try {
            rsp = packerClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (rspdata != null && rsp.unpackData(rspdata) == 0) {
            callback.onSuccess(rsp);
        } else {
            WxLog.warn(TAG, "unreadable reply to " + cmdId);
            callback.onError(ERR_UNPACK, "unreadable reply");
        }
    }

    @Override
    public void ResponseFail(int cmdid, int errcode, byte[] reqdata) {
        if (callback != null) {
            callback.onError(errcode, "");
        }
    }
}
