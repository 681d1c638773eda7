/*
 * Implements the channel listener for one account and forwards each event to the callbacks
 * registered for it. Login events go to every ILoginCallback in registration order. A successful
 * login first asks the channel for offline messages. Pushed message commands are unpacked, grouped
 * by author and handed to every IP2PMessageCallback. Both callback lists are copy-on-write, so
 * callbacks can be added while events are being delivered.
 */
package com.alibaba.mobileim.channel;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.event.ILoginCallback;
import com.alibaba.mobileim.channel.event.IP2PMessageCallback;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspOfflinemsg;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.service.IIChannelListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.ChannelManager;
import unnamed.WxLog;
import unnamed.WxAccount;

/**
 * The app's listener on the channel for one account: login events become ILoginCallback calls,
 * pushed messages become IP2PMessageCallback calls, one conversation per sender. After a login
 * it fetches the messages kept while the account was offline; they arrive as pushed ones.
 */
public class MessageDispatcher extends IIChannelListener.Stub {
    private static final String TAG = "MessageDispatcher";
    /** How many offline messages one fetch asks for. */
    private static final int OFFLINE_COUNT = 50;

    private final WxAccount account;
    private final List<IP2PMessageCallback> messageCallbacks = new CopyOnWriteArrayList<IP2PMessageCallback>();
    private final List<ILoginCallback> loginCallbacks = new CopyOnWriteArrayList<ILoginCallback>();

    public MessageDispatcher(WxAccount account, Context context) {
        this.account = account;
    }

    public void addMessageCallback(IP2PMessageCallback callback) {
        messageCallbacks.add(callback);
    }

    public void addLoginNotify(ILoginCallback callback) {
        loginCallbacks.add(callback);
    }

    @Override
    public void doLogining() {
        for (ILoginCallback callback : loginCallbacks) {
            callback.onLogining();
        }
    }

    @Override
    public void loginSuccess(String lAccount, String userId, String[] loginsrvs, String clientIp, String lastIp,
            String newestVer, String nickName, String newverUrl, long successTime) {
        // Asked first, so the fetch goes out before anything the app starts on hearing of the login.
        ChannelManager.getInstance().getOfflineMessages(account, null, 0, OFFLINE_COUNT, 10);
        for (ILoginCallback callback : loginCallbacks) {
            // For each callback in turn: server addresses are joined by commas, so {"a", "b"}
            // becomes "a,b", and the notice is skipped when there are none. The version notice is
            // sent only for a non-empty newestVer. onLoginSuccess always comes last.
            if (loginsrvs != null && loginsrvs.length > 0) {
                callback.onServerAddressNotify(TextUtils.join(",", loginsrvs));
            }
            if (!TextUtils.isEmpty(newestVer)) {
                callback.onVersionNotify(newestVer, newverUrl);
            }
            callback.onLoginSuccess(userId, nickName);
        }
    }

    @Override
    public void loginFail(String lAccount, int errcode, String errstr, String newestVer, String newverUrl) {
        for (ILoginCallback callback : loginCallbacks) {
            // A dispatcher with no account reports a null password type. Otherwise it reports the
            // type set in the account's login parameters.
            callback.onFail(errcode, account == null ? null : account.getLoginParam().getPwdType());
        }
    }

    @Override
    public void reconnLoginSuccess() {
        for (ILoginCallback callback : loginCallbacks) {
            callback.onReLoginSuccess();
        }
    }

    @Override
    public void onUpdateData(String lAccount, String userId, String key, String value) {
        WxLog.debug(TAG, "update " + key + " of " + userId);
    }

    @Override
    public void logout() {
        for (ILoginCallback callback : loginCallbacks) {
            callback.onLogout();
        }
    }

    @Override
    public void forceDisconnect(byte code, String info, String extra) {
        for (ILoginCallback callback : loginCallbacks) {
            callback.onForceDisconnect(code, info, extra);
        }
    }

    @Override
    public void pushCommand(int cmdid, byte[] data, int msgCollectionType, long uuid, boolean ifNotify) {
        ImRspOfflinemsg push = new ImRspOfflinemsg();
        // Only one command id is handled, and only when its body unpacks with status 0. Anything
        // else is logged and dropped.
        if (cmdid != 16777249 || push.unpackData(data) != 0) {
            WxLog.warn(TAG, "push not handled: " + cmdid);
            return;
        }
        // Grouped by author in a LinkedHashMap, so conversations keep the order of their first
        // message and each list keeps arrival order. For example, authors A, B, A give {A: [1st,
        // 3rd], B: [2nd]}.
        Map<String, List<IMsg>> conversations = new LinkedHashMap<String, List<IMsg>>();
        for (MessageItem item : push.getMessages()) {
            List<IMsg> msgs = conversations.get(item.getAuthorId());
            if (msgs == null) {
                msgs = new ArrayList<IMsg>();
                conversations.put(item.getAuthorId(), msgs);
            }
            msgs.add(item);
        }
        // Grouped once, so every callback gets the same map and lists. One conversation goes to
        // onPushMessage, several go to onPushMessages, and an empty push reaches no callback. The
        // callbacks' boolean results are ignored.
        for (IP2PMessageCallback callback : messageCallbacks) {
            if (conversations.size() == 1) {
                Map.Entry<String, List<IMsg>> only = conversations.entrySet().iterator().next();
                callback.onPushMessage(only.getKey(), only.getValue(), ifNotify);
            } else if (!conversations.isEmpty()) {
                callback.onPushMessages(conversations, ifNotify);
            }
        }
    }
}
