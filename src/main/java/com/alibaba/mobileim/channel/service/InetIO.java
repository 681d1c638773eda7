/*
 * Manages the per-account TCP connections to the IM server and the registry of bound clients that
 * hear about them. login tries the account's addresses in order and keeps the first connection
 * that answers with code 0. It starts a reader thread on that connection and makes it current.
 * asyncCall sends commands over the current connection and matches replies by sequence number,
 * with a per-command timeout on one shared timer thread. Concurrent maps and volatile fields hold
 * the state shared by callers, reader threads and the timer; close fails every command still
 * waiting.
 */
package com.alibaba.mobileim.channel.service;

import android.os.RemoteException;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.LoginParam;
import com.alibaba.mobileim.channel.constant.WXType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountIdUtils;
import unnamed.ChannelPrefs;
import unnamed.WxLog;

/**
 * The channel's network core: one TCP connection to the IM server per signed-in account, and the
 * bound clients (one WxBinder per app and account) that hear its login events and pushes through
 * ChannelStrategy. Commands go out over the connection of the account signed in last.
 */
public class InetIO {
    private static final String TAG = "InetIO";
    /** The error code of a command or login that found no connection. */
    public static final int ERR_NOT_CONNECTED = 252;
    /** The error code of a command whose reply did not come within its timeout. */
    public static final int ERR_TIMEOUT = 253;
    /**
     * Milliseconds, used both for connecting and for waiting on the login reply.
     */
    private static final int CONNECT_TIMEOUT = 10000;

    static final int CMD_LOGIN = 0x01010001;
    /** The server's push that ends a session, e.g. when the account signs in elsewhere. */
    static final int CMD_FORCE_DISCONNECT = 0x01020005;

    /** Send message: a client's request, and the server's push of a message it relays. */
    static final int CMD_SEND_MSG = 0x01000021;

    private static final InetIO instance = new InetIO();

    /**
     * Keyed by a counter-issued id, not by app id, so one app can hold binders for several
     * accounts.
     */
    private final Map<Integer, WxBinder> bindeds = new ConcurrentHashMap<Integer, WxBinder>();
    private final InetPush pusher = new InetPush();
    private final AtomicInteger binderIds = new AtomicInteger();
    /**
     * One listener per app id; each is told account_change with value 0 after every successful
     * login.
     */
    private final Map<Integer, IWXSysListener> accountChangeListeners = new ConcurrentHashMap<Integer, IWXSysListener>();
    private volatile IImageMsgPacker imageMsgPacker;
    private volatile String currentConversationId;
    /**
     * At most one connection per account as getId(0) gives it; close removes an entry only if it
     * still maps to that same connection.
     */
    private final Map<String, Connection> connections = new ConcurrentHashMap<String, Connection>();
    /**
     * The connection that commands use. The latest successful login sets it, and closing that
     * connection clears it, so another account that is still connected does not take over.
     */
    private volatile Connection current;
    /**
     * Shared by all connections and starting at 1, so the first command gets 2, keeping clear of
     * 0, which marks a push, and of 1, the login's sequence.
     */
    private final AtomicInteger sequence = new AtomicInteger(1);
    /**
     * A single thread runs every command timeout of every connection, so timeout callbacks run
     * here rather than on the caller's thread.
     */
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();

    public static InetIO getInstance() {
        return instance;
    }

    public static void doLog(String msg) {
        WxLog.debug(TAG, msg);
    }

    /** A client of the channel: an app signed in with one account, and its listener. */
    static class WxBinder {
        private final int appId;
        private final IIChannelListener listener;
        private final String laccount;
        /**
         * The message collection types this binder is marked hot for, guarded by the binder's
         * monitor in setHot and isHot.
         */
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
        // The old binder is removed first, so ChannelStrategy sees it leave before the new one
        // joins.
        unbind(appId, account);
        WxBinder binder = new WxBinder(appId, listener, account);
        // Put in bindeds before defaultJoin2MsgCollection, so the new binder is already registered
        // when the join is handled.
        bindeds.put(binderIds.incrementAndGet(), binder);
        ChannelStrategy.defaultJoin2MsgCollection(binder);
        return binder;
    }

    private void unbind(int appId, String account) {
        for (Iterator<WxBinder> it = bindeds.values().iterator(); it.hasNext();) {
            WxBinder binder = it.next();
            // A null account matches every account of the app, which quit relies on; otherwise
            // accounts are compared with AccountIdUtils.isSameAccount rather than equals.
            if (binder.getAppId() == appId && (account == null || AccountIdUtils.isSameAccount(binder.getLaccount(), account))) {
                it.remove();
                ChannelStrategy.leaveFromMsgCollection(binder);
            }
        }
    }

    /**
     * Connects the account to the server, at the last address it had or else at the allot address,
     * and signs it in. The outcome goes to the account's clients through ChannelStrategy.
     */
    void login(IEgoAccount ego, LoginParam param) {
        // Only WXContextDefault accounts can sign in; any other IEgoAccount throws
        // ClassCastException here, before any state changes.
        WXContextDefault ctx = (WXContextDefault) ego;
        // getId(0) is the account as stored, the key for connections and binders.
        String account = ctx.getId(0);
        bind(param.getAppId(), param.getListener(), account);
        // An earlier connection of the same account is closed first, which fails its waiting
        // commands, before the state turns logining.
        close(connections.get(account));
        ctx.setLoginState(WXType.WXLoginState.logining);
        ChannelStrategy.dispatchDoLogining(bindeds, account);
        // LinkedHashSet keeps the order and drops repeats: for lastIp "a:1,b:2" and allot "a:1",
        // the tries are a:1 then b:2.
        Set<String> addresses = new LinkedHashSet<String>();
        if (!TextUtils.isEmpty(param.getLastIp())) {
            addresses.addAll(Arrays.asList(param.getLastIp().split(",")));
        }
        // A null allot address becomes the text "null", which has no colon, so that try fails with
        // IOException and is skipped.
        addresses.add(String.valueOf(param.getAllotUrl()));
        for (String address : addresses) {
            Connection conn;
            JSONObject rsp;
            try {
                conn = new Connection(ctx, account, address);
                // The request is a copy of the login parameters' JSON, made through its text, with
                // "account" added to the copy.
                rsp = conn.login(new JSONObject(param.toJson().toString()).put("account", account));
            } catch (IOException | JSONException e) {
                // A refused or timed-out connect, an address without a colon, or a login reply
                // that is late or not JSON moves on to the next address.
                doLog("login at " + address + " failed: " + e);
                continue;
            }
            // A nonzero code from the server ends the login at once, and the remaining addresses
            // are not tried.
            if (rsp.optInt("code") != 0) {
                close(conn);
                ChannelStrategy.dispatchLoginFail(bindeds, account, rsp.optInt("code"), rsp.optString("errstr"), null, null);
                return;
            }
            long serverTime = rsp.optLong("serverTime");
            ctx.setServerTime(serverTime);
            ctx.setLoginState(WXType.WXLoginState.success);
            // Registered and made current before the reader thread starts, so asyncCall can use
            // the connection at once.
            connections.put(account, conn);
            current = conn;
            // The preference key is the account as this app writes it, followed by "last_ip"; the
            // value is the address that worked.
            ChannelPrefs.putString(ctx.getId(param.getAppId()) + "last_ip", address);
            new Thread(conn, "InetIO " + account).start();
            JSONArray srvs = rsp.optJSONArray("loginsrvs");
            String[] loginsrvs = new String[srvs == null ? 0 : srvs.length()];
            for (int i = 0; i < loginsrvs.length; i++) {
                loginsrvs[i] = srvs.optString(i);
            }
            ChannelStrategy.dispatchLoginSuccess(bindeds, account, rsp.optString("userId"), loginsrvs,
                    rsp.optString("clientIp"), address, null, rsp.optString("nickName"), null, serverTime);
            // Every app's account-change listener hears of the login, not only the app that asked;
            // a RemoteException from one is logged and the rest still run.
            for (IWXSysListener listener : accountChangeListeners.values()) {
                try {
                    listener.onWXSysListener(WXType.WXSysEventType.account_change.getValue(), 0);
                } catch (RemoteException e) {
                    WxLog.warn(TAG, e);
                }
            }
            return;
        }
        // Reached only when every address failed before an answer came; the state returns to idle
        // and clients get ERR_NOT_CONNECTED.
        ctx.setLoginState(WXType.WXLoginState.idle);
        ChannelStrategy.dispatchLoginFail(bindeds, account, ERR_NOT_CONNECTED, "not connected", null, null);
    }

    /** Sends the command over the current account's connection; the reply reaches the callback. */
    void asyncCall(int cmdid, byte[] reqparam, int ts, int appId, int msgCollectionType, int ackFlag,
            IIChannelCallback callback) {
        // ChannelStrategy hears of the command before the send, even if the send then fails for
        // lack of a connection.
        ChannelStrategy.updateRecentChannel(bindeds, cmdid, appId, msgCollectionType);
        // current is read once into a local, so a close on another thread cannot clear it between
        // the check and the call.
        Connection conn = current;
        if (conn == null) {
            fail(callback, cmdid, ERR_NOT_CONNECTED, reqparam);
        } else {
            conn.call(cmdid, reqparam, ts, callback);
        }
    }

    /**
     * A null callback means no one hears of the failure; a RemoteException from the callback is
     * only logged.
     */
    private static void fail(IIChannelCallback callback, int cmdid, int errcode, byte[] reqparam) {
        if (callback != null) {
            try {
                callback.ResponseFail(cmdid, errcode, reqparam);
            } catch (RemoteException e) {
                WxLog.warn(TAG, e);
            }
        }
    }

    /** Closes the connection, if any, and fails the commands still waiting on it. */
    private void close(Connection conn) {
        if (conn == null) {
            return;
        }
        // closed is set before the socket closes, so the reader thread takes its resulting
        // IOException as an intended close rather than a lost connection.
        conn.closed = true;
        connections.remove(conn.account, conn);
        if (current == conn) {
            current = null;
        }
        // The login state goes idle even when conn was not the current connection.
        conn.ctx.setLoginState(WXType.WXLoginState.idle);
        try {
            conn.socket.close();
        } catch (IOException e) {
            WxLog.warn(TAG, e);
        }
        // Each entry is removed before it is failed; a null from remove means a reply or the
        // timeout took it first, so no callback is answered twice.
        for (Integer seq : conn.pending.keySet()) {
            Pending waiting = conn.pending.remove(seq);
            if (waiting != null) {
                fail(waiting.callback, waiting.cmdid, ERR_NOT_CONNECTED, waiting.reqparam);
            }
        }
    }

    /** A command waiting for its reply. */
    private static class Pending {
        final int cmdid;
        final byte[] reqparam;
        final IIChannelCallback callback;
        /**
         * Cancelled once a reply or a send failure takes the entry.
         */
        ScheduledFuture<?> timeout;

        Pending(int cmdid, byte[] reqparam, IIChannelCallback callback) {
            this.cmdid = cmdid;
            this.reqparam = reqparam;
            this.callback = callback;
        }
    }

    /**
     * One account's TCP connection. Each frame is the command id, the sequence number, a result
     * code (0, or the server's error code) and the length of the packer's bytes, then the bytes.
     * A reply carries its request's sequence number; a push carries 0. Run, it reads until the
     * connection closes.
     */
    private class Connection implements Runnable {
        final WXContextDefault ctx;
        final String account;
        final Socket socket = new Socket();
        final DataInputStream in;
        final DataOutputStream out;
        /**
         * Keyed by sequence number; whichever of reader, timer, send failure or close removes an
         * entry first is the one that answers its callback.
         */
        final Map<Integer, Pending> pending = new ConcurrentHashMap<Integer, Pending>();
        volatile boolean closed;

        Connection(WXContextDefault ctx, String account, String address) throws IOException {
            this.ctx = ctx;
            this.account = account;
            // The port follows the last colon: for "h:8000" the host is "h" and the port is 8000.
            int colon = address.lastIndexOf(':');
            if (colon < 0) {
                throw new IOException("no port in " + address);
            }
            // The connect gives up with an IOException after CONNECT_TIMEOUT milliseconds.
            socket.connect(new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))),
                    CONNECT_TIMEOUT);
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
        }

        /** Sends the login request and waits for its answer: the reply's JSON, with its code. */
        JSONObject login(JSONObject request) throws IOException, JSONException {
            // The read timeout bounds the wait for the login reply; it is set back to 0, no
            // timeout, after a full reply, so the reader thread can block until the next frame.
            socket.setSoTimeout(CONNECT_TIMEOUT);
            send(CMD_LOGIN, 1, request.toString().getBytes(StandardCharsets.UTF_8));
            // The reply's command id and sequence number are read and discarded: the first frame
            // after the request is taken as the login answer.
            in.readInt();
            in.readInt();
            int code = in.readInt();
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            socket.setSoTimeout(0);
            // The frame's result code is added to the JSON as "code", which login checks.
            return new JSONObject(new String(data, StandardCharsets.UTF_8)).put("code", code);
        }

        void send(int cmdid, int seq, byte[] data) throws IOException {
            // Callers on several threads share the stream, so each whole frame is written under
            // one lock to keep frames from interleaving.
            synchronized (out) {
                out.writeInt(cmdid);
                out.writeInt(seq);
                out.writeInt(0);
                out.writeInt(data.length);
                out.write(data);
                out.flush();
            }
        }

        void call(int cmdid, byte[] reqparam, int ts, IIChannelCallback callback) {
            final int seq = sequence.incrementAndGet();
            final Pending waiting = new Pending(cmdid, reqparam, callback);
            pending.put(seq, waiting);
            // The timeout is scheduled before the send, so the callback hears within ts seconds
            // even while the send blocks; ts is in seconds.
            waiting.timeout = timer.schedule(new Runnable() {
                @Override
                public void run() {
                    if (pending.remove(seq) != null) {
                        fail(waiting.callback, waiting.cmdid, ERR_TIMEOUT, waiting.reqparam);
                    }
                }
            }, ts, TimeUnit.SECONDS);
            try {
                send(cmdid, seq, reqparam);
            } catch (IOException e) {
                // The callback fails with ERR_NOT_CONNECTED only if the entry is still there; the
                // connection is not closed here.
                if (pending.remove(seq) != null) {
                    waiting.timeout.cancel(false);
                    fail(callback, cmdid, ERR_NOT_CONNECTED, reqparam);
                }
            }
        }

        @Override
        public void run() {
            try {
                while (true) {
                    // Reads one whole frame: four big-endian ints, then exactly the announced
                    // number of bytes.
                    int cmdid = in.readInt();
                    int seq = in.readInt();
                    int code = in.readInt();
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    if (seq != 0) {
                        // A reply whose entry is gone, because it timed out or its connection
                        // closed, is dropped.
                        Pending waiting = pending.remove(seq);
                        if (waiting == null) {
                            continue;
                        }
                        waiting.timeout.cancel(false);
                        // With a null callback the timeout is still cancelled, and the command
                        // ends silently.
                        if (waiting.callback == null) {
                            continue;
                        }
                        if (code == 0) {
                            // Success carries the reply's bytes; failure carries the server's code
                            // and the original request bytes, not the reply.
                            waiting.callback.ResponseSuccess(cmdid, data);
                        } else {
                            waiting.callback.ResponseFail(cmdid, code, waiting.reqparam);
                        }
                    } else {
                        // Sequence 0 is a push: every push is dispatched as Biz_WW_P2P for this
                        // connection's account.
                        ChannelStrategy.dispatchCommand(pusher, bindeds, account, cmdid, data, 0,
                                WXType.MsgCollectionType.Biz_WW_P2P.getValue(), 0, 0);
                        // A forced disconnect reaches the clients first; the connection then
                        // closes without a lost-connection report.
                        if (cmdid == CMD_FORCE_DISCONNECT) {
                            close(this);
                            return;
                        }
                    }
                }
            } catch (IOException | RemoteException e) {
                // Once close has set closed, the socket's exception ends the thread quietly.
                // Otherwise, including a RemoteException from a callback, the connection is closed
                // here and clients hear ERR_NOT_CONNECTED.
                if (!closed) {
                    close(this);
                    ChannelStrategy.dispatchLoginFail(bindeds, account, ERR_NOT_CONNECTED, "connection lost", null, null);
                }
            }
        }
    }

    /** Hands an offline messages reply to the account's clients as pushed P2P messages. */
    void dispatchOfflineMessages(String account, byte[] rspdata, int fromId) {
        // The reply bytes go out as if pushed as CMD_SEND_MSG, with fromId in the position where
        // the reader thread passes 0.
        ChannelStrategy.dispatchCommand(pusher, bindeds, account, CMD_SEND_MSG, rspdata, fromId,
                WXType.MsgCollectionType.Biz_WW_P2P.getValue(), 0, 0);
    }

    /** Logs the account out of the app; with all set, out of every app that shares it. */
    void logout(IEgoAccount ctx, int appId, boolean all) {
        // Closing first sets the account idle and fails its waiting commands, before any client
        // hears of the logout.
        String account = ((WXContextDefault) ctx).getId(0);
        close(connections.get(account));
        if (all) {
            // With all set, clients are told before they are unbound, and each unbind drops every
            // binder of that app and account.
            ChannelStrategy.dispatchLogout(bindeds, account);
            for (WxBinder binder : bindeds.values()) {
                if (AccountIdUtils.isSameAccount(binder.getLaccount(), account)) {
                    unbind(binder.getAppId(), account);
                }
            }
        } else {
            // The connection is closed in both branches, whatever other apps still use the
            // account.
            ChannelStrategy.dispatchLogoutToAppId(bindeds, account, appId);
            unbind(appId, account);
        }
    }

    void logoutCurrentAccount(int appId) {
        // Logs the current account out of every app, not just appId, because all is passed as
        // true.
        IEgoAccount current = getLoginAccount();
        if (current != null) {
            logout(current, appId, true);
        }
    }

    /**
     * Drops the app's clients and closes the connections no client uses any more; returns how
     * many clients the channel still has.
     */
    int quit(int appId) {
        // A null account drops every binder of the app, whatever its account.
        unbind(appId, null);
        removeAccountChangeListener(appId);
        for (Connection conn : connections.values()) {
            boolean used = false;
            for (WxBinder binder : bindeds.values()) {
                // A connection stays open while any remaining binder names its account; with two
                // apps on one account, one app quitting keeps the connection.
                used |= AccountIdUtils.isSameAccount(binder.getLaccount(), conn.account);
            }
            if (!used) {
                close(conn);
            }
        }
        // Counts the binders left across all apps; 0 means no client remains.
        return bindeds.size();
    }

    /** The account signed in last, which commands go out as. */
    IEgoAccount getLoginAccount() {
        Connection conn = current;
        return conn == null ? null : conn.ctx;
    }

    /**
     * One id per binder, so an app bound for two accounts appears twice.
     */
    List<String> getBoundAppIds() {
        List<String> ids = new ArrayList<String>();
        for (WxBinder binder : bindeds.values()) {
            ids.add(String.valueOf(binder.getAppId()));
        }
        return ids;
    }

    void destroyInetIO() {
        // Connections are closed, failing their waiting commands, before the binders are dropped
        // and the strategy is cleared.
        for (Connection conn : connections.values()) {
            close(conn);
        }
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
