package com.alibaba.mobileim.channel.service;

import android.os.RemoteException;

import com.alibaba.mobileim.channel.LoginParam;
import com.alibaba.mobileim.channel.constant.WXType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.AccountIdUtils;
import unnamed.CrashReporter;

/**
 * The channel's network core: it keeps the bound clients (one WxBinder per app and account) and
 * their listeners. It has no connection to a server yet, so every login and command ends in a
 * "not connected" failure.
 */
public class InetIO {
    private static final String TAG = "InetIO";
    /** The error code of a command or login that found no connection. */
    public static final int ERR_NOT_CONNECTED = 252;

    /** Send message: a client's request, and the server's push of a message it relays. */
    static final int CMD_SEND_MSG = 0x01000021;

    private static final InetIO instance = new InetIO();

    private final Map<Integer, WxBinder> bindeds = new ConcurrentHashMap<Integer, WxBinder>();
    private final InetPush pusher = new InetPush();
    private final AtomicInteger binderIds = new AtomicInteger();
    private final Map<Integer, IWXSysListener> accountChangeListeners = new ConcurrentHashMap<Integer, IWXSysListener>();
    private volatile IImageMsgPacker imageMsgPacker;
    private volatile String currentConversationId;

    public static InetIO getInstance() {
        return instance;
    }

    public static void doLog(String msg) {
        CrashReporter.debug(TAG, msg);
    }

    /** A client of the channel: an app signed in with one account, and its listener. */
    static class WxBinder {
        private final int appId;
        private final IIChannelListener listener;
        private final String laccount;
        private final Set<Integer> hot = new HashSet<Integer>();

        WxBinder(int appId, IIChannelListener listener, String laccount) {
            this.appId = appId;
            this.listener = listener;
            this.laccount = laccount;
        }

        int getAppId() {
            return appId;
        }

        IIChannelListener getChannelListener() {
            return listener;
        }

        String getLaccount() {
            return laccount;
        }

        synchronized void setHot(int msgCollectionType, boolean isHot) {
            if (isHot) {
                hot.add(msgCollectionType);
            } else {
                hot.remove(msgCollectionType);
            }
        }

        synchronized boolean isHot(int msgCollectionType) {
            return hot.contains(msgCollectionType);
        }
    }

    /** Registers the app's listener for the account, in place of one it had before. */
    private WxBinder bind(int appId, IIChannelListener listener, String account) {
        unbind(appId, account);
        WxBinder binder = new WxBinder(appId, listener, account);
        bindeds.put(binderIds.incrementAndGet(), binder);
        ChannelStrategy.defaultJoin2MsgCollection(binder);
        return binder;
    }

    private void unbind(int appId, String account) {
        for (Iterator<WxBinder> it = bindeds.values().iterator(); it.hasNext();) {
            WxBinder binder = it.next();
            if (binder.getAppId() == appId && (account == null || AccountIdUtils.isSameAccount(binder.getLaccount(), account))) {
                it.remove();
                ChannelStrategy.leaveFromMsgCollection(binder);
            }
        }
    }

    void login(IEgoAccount ctx, LoginParam param) {
        String account = ((WXContextDefault) ctx).getId(0);
        bind(param.getAppId(), param.getListener(), account);
        ChannelStrategy.dispatchLoginFail(bindeds, account, ERR_NOT_CONNECTED, "not connected", null, null);
    }

    void asyncCall(int cmdid, byte[] reqparam, int ts, int appId, int msgCollectionType, int ackFlag,
            IIChannelCallback callback) {
        ChannelStrategy.updateRecentChannel(bindeds, cmdid, appId, msgCollectionType);
        if (callback != null) {
            try {
                callback.ResponseFail(cmdid, ERR_NOT_CONNECTED, reqparam);
            } catch (RemoteException e) {
                CrashReporter.warn(TAG, e);
            }
        }
    }

    /** Hands an offline messages reply to the account's clients as pushed P2P messages. */
    void dispatchOfflineMessages(String account, byte[] rspdata, int fromId) {
        ChannelStrategy.dispatchCommand(pusher, bindeds, account, CMD_SEND_MSG, rspdata, fromId,
                WXType.MsgCollectionType.Biz_WW_P2P.getValue(), 0, 0);
    }

    /** Logs the account out of the app; with all set, out of every app that shares it. */
    void logout(IEgoAccount ctx, int appId, boolean all) {
        String account = ((WXContextDefault) ctx).getId(0);
        if (all) {
            ChannelStrategy.dispatchLogout(bindeds, account);
            for (WxBinder binder : bindeds.values()) {
                if (AccountIdUtils.isSameAccount(binder.getLaccount(), account)) {
                    unbind(binder.getAppId(), account);
                }
            }
        } else {
            ChannelStrategy.dispatchLogoutToAppId(bindeds, account, appId);
            unbind(appId, account);
        }
    }

    void logoutCurrentAccount(int appId) {
        IEgoAccount current = getLoginAccount();
        if (current != null) {
            logout(current, appId, true);
        }
    }

    /** Drops the app's clients; returns how many clients the channel still has. */
    int quit(int appId) {
        unbind(appId, null);
        removeAccountChangeListener(appId);
        return bindeds.size();
    }

    IEgoAccount getLoginAccount() {
        return null;
    }

    List<String> getBoundAppIds() {
        List<String> ids = new ArrayList<String>();
        for (WxBinder binder : bindeds.values()) {
            ids.add(String.valueOf(binder.getAppId()));
        }
        return ids;
    }

    void destroyInetIO() {
        bindeds.clear();
        ChannelStrategy.cleanStrategy();
    }

    void addAccountChangeListener(IWXSysListener listener, int appId) {
        accountChangeListeners.put(appId, listener);
    }

    void removeAccountChangeListener(int appId) {
        accountChangeListeners.remove(appId);
    }

    void setImageMsgPacker(IImageMsgPacker packer) {
        imageMsgPacker = packer;
    }

    void setCurrentConversationId(String conversationId) {
        currentConversationId = conversationId;
    }
}
