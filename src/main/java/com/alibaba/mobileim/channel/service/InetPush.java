package com.alibaba.mobileim.channel.service;

import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import unnamed.WxLog;

/**
 * Hands what the server pushes to one client's listener, for ChannelStrategy.dispatchCommand. A
 * client that has gone away is skipped.
 */
public class InetPush {
    private static final String TAG = "InetPush";

    void doAction(IIChannelListener listener, int appId, int msgCollectionType, int cmdid, byte[] reqdata,
            long uuid, boolean ifNotify) {
        try {
            listener.pushCommand(cmdid, reqdata, msgCollectionType, uuid, ifNotify);
        } catch (RemoteException e) {
            WxLog.warn(TAG, "app " + appId + " gone");
        }
    }

    /** The data is the server's JSON {"code":n,"info":"..","extra":".."}. */
    void forceDisconnect(IIChannelListener listener, byte[] data, int appId) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            listener.forceDisconnect((byte) json.optInt("code"), json.optString("info"), json.optString("extra"));
        } catch (JSONException | RemoteException e) {
            WxLog.warn(TAG, e);
        }
    }
}
