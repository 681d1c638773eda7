/*
 * Keeps one process-wide receiver for connectivity broadcasts and a map of system listeners keyed
 * by app id. A flag makes repeated registration happen only once. On each broadcast the receiver
 * checks the active network and sends every listener the net_state event with 1 or 0. A listener
 * that throws RemoteException is logged, and the remaining listeners still hear the event.
 */
package com.alibaba.mobileim.channel.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.RemoteException;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.WxLog;

/**
 * Watches the device's data network and tells the apps' system listeners when it comes or goes
 * (WXSysEventType.net_state, value 1 connected, 0 not).
 */
public class DataNetworkManager extends BroadcastReceiver {
    private static final String TAG = "DataNetworkManager";
    private static final DataNetworkManager instance = new DataNetworkManager();

    private final Map<Integer, IWXSysListener> listeners = new ConcurrentHashMap<Integer, IWXSysListener>();
    /**
     * Read and written only inside the two synchronized methods, so register and unregister cannot
     * interleave across threads.
     */
    private boolean registered;

    public static DataNetworkManager getInstance() {
        return instance;
    }

    /** Starts watching; before IMChannel.prepare there is no application to watch with. */
    synchronized void registerNetBroadCastReceiver() {
        if (!registered && IMChannel.getApplication() != null) {
            IMChannel.getApplication().registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registered = true;
        }
    }

    synchronized void unRegisterNetBroadCastReceiver() {
        if (registered) {
            IMChannel.getApplication().unregisterReceiver(this);
            registered = false;
        }
    }

    void addDataNetworkListener(IWXSysListener listener, int appId) {
        // One listener per app id: adding again for the same app replaces the earlier listener.
        listeners.put(appId, listener);
    }

    void removeDataNetworkListener(int appId) {
        listeners.remove(appId);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Counts as 1 only when an active network exists and reports connected; no active network
        // gives 0.
        int connected = info != null && info.isConnected() ? 1 : 0;
        for (IWXSysListener listener : listeners.values()) {
            try {
                listener.onWXSysListener(WXType.WXSysEventType.net_state.getValue(), connected);
            } catch (RemoteException e) {
                WxLog.warn(TAG, e);
            }
        }
    }
}
