/*
 * Singleton IM message model that sends outgoing text, image and audio messages through the IM SDK
 * and receives incoming ones as its P2P callback. Each outgoing message is stored in WxDataManager
 * in the sending state before it is sent. It is then stored again with its final state and
 * reported to every registered IWxMessageCallback. Incoming pushes are converted to WXMessage,
 * stored and shown as notifications. Three seconds later they are summed up in a local broadcast
 * that carries the unread count. The context is the application object taken at construction.
 */
package com.tmall.wireless.wangxin;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.taobao.util.TaoLog;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IP2PMessageCallback;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.helper.WXMsgSendHandler;
import com.alibaba.mobileim.channel.message.IAudioMsg;
import com.alibaba.mobileim.channel.message.IImageContentMsg;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.IReadedNotify;
import com.tmall.wireless.common.application.TMGlobals;
import com.tmall.wireless.common.util.TMAppStatusUtil;
import com.tmall.wireless.util.TMStaUtil;
import com.tmall.wireless.wangxin.datatype.WXMessage;
import com.tmall.wireless.wangxin.utils.ChatAudioManager;
import com.tmall.wireless.wangxin.utils.TMWangxinAppMonitor;
import com.tmall.wireless.wangxin.utils.WangXinUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.AccountIdUtils;
import unnamed.AccountInfo;
import unnamed.AccountManager;
import unnamed.KeyUtil;
import unnamed.NamedRunnable;
import unnamed.NetworkUtils;
import unnamed.TaskExecutor;
import unnamed.TimeUtils;
import unnamed.WxAccount;

public class WangxinModel implements IP2PMessageCallback {
    public static final String IS_DELETE_WANGXIN_KEY = "is_delete_wangxin_key";
    public static final String MESSAGEBOX_CATEGORY_PREF = "com.tmall.wireless_messagebox_new";
    private String chatUser;
    private Context context;
    /**
     * The last message a notification was shown for. processPushMessage compares against it with
     * equals, so the same message is not notified twice in a row.
     */
    private WXMessage messageCache;
    /**
     * Created lazily by either add or remove and null until then; notifyMessageCallback skips the
     * listeners while it is null.
     */
    private List<IWxMessageCallback> messageCallbacks;
    private int pid = 0;

    /**
     * Completion callback for one send. It marks the message sent or failed and passes the final
     * state through notifyMessageCallback, keyed by the contact's converted id.
     */
    class SendMessageCallback implements IWxCallback {
        private final String contactId;
        private final WXMessage item;
        private final WxAccount egoAccount;

        SendMessageCallback(String contactId, WXMessage item, WxAccount egoAccount) {
            this.contactId = contactId;
            this.item = item;
            this.egoAccount = egoAccount;
        }

        public void onProgress(int progress) {
        }

        public void onSuccess(Object... result) {
            this.item.setHasSend(WXMessage.STATE_SUCCESS);
            WangxinModel.this.notifyMessageCallback(AccountIdUtils.toHupanId(this.contactId), this.item, true);
        }

        /**
         * On failure it also reports a custom statistics event. The event holds the user's nick
         * (empty when unknown), the SDK error code and text, the IM account login state and
         * whether the network is connected.
         */
        public void onError(int code, String info) {
            this.item.setHasSend(WXMessage.STATE_FAIL);
            WangxinModel.this.notifyMessageCallback(AccountIdUtils.toHupanId(this.contactId), this.item, false);
            TMWangxinAppMonitor.appMonitor("message", "network", "send_message_fail", "发送消息失败");
            String nick = "";
            AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
            if (!(accountInfo == null || TextUtils.isEmpty(accountInfo.getNick()))) {
                nick = accountInfo.getNick();
            }
            String egoAccountStatus = "";
            if (this.egoAccount != null) {
                egoAccountStatus = " egoAccount:" + this.egoAccount.getLoginState();
            }
            TMStaUtil.commitCustomEvent("Page_Wangxin", 2201, "network", "send message fail", "isLogin: " + AccountManager.getInstance().isLogin(), new String[]{nick + " arg0:" + code + "arg1:" + info + egoAccountStatus + " isNetworkConnected:" + NetworkUtils.isNetworkConnected(TMGlobals.getApplication())});
        }
    }

    /**
     * Sends an in-process local broadcast for a new message with the sender nick, a readable form
     * of the content, the time and the unread count. The count is read when the task runs, so it
     * includes messages stored during the delay.
     */
    class UnreadCountNotifyTask extends NamedRunnable {
        private final WXMessage notifyItem;

        UnreadCountNotifyTask(String name, WXMessage notifyItem) {
            super(name);
            this.notifyItem = notifyItem;
        }

        public void run() {
            Intent localIntent = new Intent();
            localIntent.setAction("com.tmall.wireless.wangxin.NEW_MESSAGE");
            localIntent.putExtra("extra_new_message_nick", WangXinUtils.getTaobaoNick(notifyItem.getAuthorId()));
            localIntent.putExtra("lastUserContent", WangXinUtils.getTypeString(notifyItem.getSubType(), notifyItem.getContent()));
            localIntent.putExtra("lastUserTime", notifyItem.getTime());
            localIntent.putExtra("unreadNumber", WxDataManager.getInstance().getNewMsgCount());
            LocalBroadcastManager.getInstance(WangxinModel.this.context).sendBroadcast(localIntent);
        }
    }

    /**
     * Holder-class idiom: INSTANCE is built on the first getInstance call.
     */
    static class WangxinModelHolder {
        private static final WangxinModel INSTANCE = new WangxinModel();

        private WangxinModelHolder() {
        }
    }

    public void onReadTimes(List<IReadedNotify> readedNotifies, boolean complete) {
    }

    private WangxinModel() {
        this.context = TMGlobals.getApplication();
    }

    public static WangxinModel getInstance() {
        return WangxinModelHolder.INSTANCE;
    }

    /**
     * Removing a callback that was never added does nothing. ArrayList.remove drops only the first
     * matching entry, so a callback added twice needs two removals.
     */
    public void removeMessageCallback(IWxMessageCallback callback) {
        if (this.messageCallbacks == null) {
            this.messageCallbacks = new ArrayList();
        }
        this.messageCallbacks.remove(callback);
    }

    public void addMessageCallback(IWxMessageCallback callback) {
        if (this.messageCallbacks == null) {
            this.messageCallbacks = new ArrayList();
        }
        // Duplicates are allowed; a callback added twice is called twice for each message.
        this.messageCallbacks.add(callback);
    }

    public String getChatUser() {
        return this.chatUser;
    }

    public void setChatUser(String chatUser) {
        this.chatUser = chatUser;
    }

    /**
     * Stores the message again with its updated send state before telling listeners, so listeners
     * reading WxDataManager see the final state. Listeners are called in registration order on the
     * thread that reports the result.
     */
    private void notifyMessageCallback(String contactId, WXMessage item, boolean result) {
        WxDataManager.getInstance().addMessage(item.getAuthorName(), item, contactId, false);
        if (this.messageCallbacks != null) {
            for (IWxMessageCallback messageCallback : this.messageCallbacks) {
                messageCallback.onMessageCallback(item, result);
            }
        }
    }

    /**
     * A text message gets a fresh UUID and the current time. It is stored as sending, so it shows
     * before the send completes, and it is returned at once; the final state arrives later through
     * sendMessage.
     */
    public WXMessage sendP2PMessage(String fromId, String contactId, String textContent) {
        WXMessage item = new WXMessage();
        item.setMsgId(KeyUtil.generateUuid());
        item.setAuthorName(fromId);
        item.setAuthorId(AccountIdUtils.toHupanId(fromId));
        item.setContent(textContent);
        item.setTime(TimeUtils.currentTime());
        item.setSubType(WXMessage.TEXT);
        item.setHasSend(WXMessage.STATE_SENDING);
        WxDataManager.getInstance().addMessage(item.getAuthorName(), item, AccountIdUtils.toHupanId(contactId), false);
        sendMessage(item, contactId);
        return item;
    }

    /**
     * Returns null, storing and sending nothing, when no file exists at path. The content is the
     * local path, the mime type is always png and the size is the file length cast to int.
     */
    public WXMessage sendP2PImageMessage(String fromId, String contactId, String path, int width, int height) {
        WXMessage item = null;
        File file = new File(path);
        if (file != null) {
            if (file.exists()) {
                item = new WXMessage();
                item.setMsgId(KeyUtil.generateUuid());
                item.setAuthorName(fromId);
                item.setAuthorId(AccountIdUtils.toHupanId(fromId));
                item.setContent(path);
                item.setTime(TimeUtils.currentTime());
                item.setSubType(WXMessage.IMAGE);
                item.setMimeType("png");
                item.setWidth(width);
                item.setHeight(height);
                item.setFileSize((int) file.length());
                item.setHasSend(WXMessage.STATE_SENDING);
                WxDataManager.getInstance().addMessage(item.getAuthorName(), item, AccountIdUtils.toHupanId(contactId), false);
                sendMessage(item, contactId);
            }
        }
        return item;
    }

    /**
     * Same flow as the image case, for the audio file at audioFile.path, with mime type amr and
     * the play time divided by 1000. It returns null when the file is missing.
     */
    public WXMessage sendP2PAudioMessage(String fromId, String contactId, ChatAudioManager.AudioInfo audioFile) {
        WXMessage item = null;
        File file = new File(audioFile.path);
        if (file != null) {
            if (file.exists()) {
                item = new WXMessage();
                item.setMsgId(KeyUtil.generateUuid());
                item.setAuthorName(fromId);
                item.setAuthorId(AccountIdUtils.toHupanId(fromId));
                item.setContent(audioFile.path);
                item.setTime(TimeUtils.currentTime());
                item.setSubType(WXMessage.AUDIO);
                item.setMimeType("amr");
                item.setPlayTime(audioFile.playTime / 1000);
                item.setHasSend(WXMessage.STATE_SENDING);
                WxDataManager.getInstance().addMessage(item.getAuthorName(), item, AccountIdUtils.toHupanId(contactId), false);
                sendMessage(item, contactId);
            }
        }
        return item;
    }

    /**
     * Sends only when the IM account exists and reports a successful login, and the outcome then
     * comes through SendMessageCallback. If the SDK throws at once or the login is missing, the
     * message is marked failed right away, listeners are notified and a statistics event is
     * reported.
     */
    public void sendMessage(WXMessage item, String contactId) {
        WxAccount egoAccount = WangxinAccountManager.getInstance().getEgoAccount();
        if (egoAccount != null && egoAccount.isLoginSuccess()) {
            IWxCallback callBack = new SendMessageCallback(contactId, item, egoAccount);
            try {
                WXMsgSendHandler.sendMessage(egoAccount, callBack, item, AccountIdUtils.toHupanId(contactId), 120);
            } catch (Exception e) {
                item.setHasSend(WXMessage.STATE_FAIL);
                notifyMessageCallback(AccountIdUtils.toHupanId(contactId), item, false);
                TMStaUtil.commitCustomEvent("Page_Wangxin", 2201, "network", "send message fail", "isLogin: " + AccountManager.getInstance().isLogin(), new String[]{e.getMessage()});
                TMWangxinAppMonitor.appMonitor("message", "local", "send_message_fail", "发送消息失败");
            }
        } else {
            item.setHasSend(WXMessage.STATE_FAIL);
            notifyMessageCallback(AccountIdUtils.toHupanId(contactId), item, false);
            String nick = "";
            AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
            if (!(accountInfo == null || TextUtils.isEmpty(accountInfo.getNick()))) {
                nick = accountInfo.getNick();
            }
            String egoAccountStatus = "";
            if (egoAccount == null) {
                egoAccountStatus = "egoAccount==null";
            } else {
                egoAccountStatus = "egoAccount:" + egoAccount.getLoginState();
            }
            TMStaUtil.commitCustomEvent("Page_Wangxin", 2201, "local", "send message fail", "isLogin: " + AccountManager.getInstance().isLogin(), new String[]{nick + " " + egoAccountStatus});
        }
    }

    public void onInputStatus(byte status, String sendId) {
    }

    /**
     * Wraps one conversation's list in a one-entry map, so both push entry points share
     * processPushMessage. A null list returns false without processing.
     */
    public boolean onPushMessage(String convId, List<IMsg> msgList, boolean dingdong) {
        TaoLog.Logd(WXConstants.LOG, "onPushMessages: conversationId=" + convId + ", msgItems=" + msgList);
        if (msgList == null) {
            return false;
        }
        Map<String, List<IMsg>> msgMap = new HashMap();
        msgMap.put(convId, msgList);
        return processPushMessage(msgMap, WXType.MsgCollectionType.Biz_WW_P2P, dingdong);
    }

    public boolean onPushMessages(Map<String, List<IMsg>> msgMaps, boolean dingdong) {
        TaoLog.Logd(WXConstants.LOG, "onPushMessages: " + msgMaps);
        return processPushMessage(msgMaps, WXType.MsgCollectionType.Biz_WW_P2P, dingdong);
    }

    /**
     * Returns false only for a null or empty map; otherwise it returns true, even when every
     * message was skipped.
     */
    private boolean processPushMessage(Map<String, List<IMsg>> msgMaps, WXType.MsgCollectionType msgType, boolean dingdong) {
        if (msgMaps == null || msgMaps.size() == 0) {
            return false;
        }
        WXMessage notifyItem = null;
        Iterator<Map.Entry<String, List<IMsg>>> iter = msgMaps.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, List<IMsg>> entry = iter.next();
            String key = entry.getKey();
            List<IMsg> val = entry.getValue();
            // The conversation key is converted to a nick. Messages are kept only when account
            // info exists and this nick differs from the signed-in user's nick.
            String nick = WangXinUtils.getTaobaoNick(key);
            for (int i = 0; i < val.size(); i++) {
                IMsg msg = val.get(i);
                TaoLog.Logd(WXConstants.LOG, "WangxinModel processPushMessage: nick " + nick + ", msgs:" + msg.getContent() + ", dingdong " + dingdong);
                AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
                if (accountInfo != null && !nick.equals(accountInfo.getNick())) {
                    WXMessage item = iMsg2MessageItem(msg);
                    item.setHasSend(WXMessage.STATE_SUCCESS);
                    WxDataManager.getInstance().addMessage(accountInfo.getNick(), item, item.getAuthorId(), true);
                    // Only the first message of each conversation becomes notifyItem, and the
                    // cache check below then lets at most one notification per conversation
                    // through. For {A:[m1,m2], B:[m3]}, visited A first, m1 is notified, m2 is
                    // not, and m3 is notified unless it equals m1; m3 is then used for the unread
                    // broadcast. If a conversation's first message is skipped, that conversation
                    // shows no notification.
                    if (i == 0) {
                        notifyItem = item;
                    }
                    if (notifyItem != null && !notifyItem.equals(this.messageCache)) {
                        TMWangXinNotificationManager.getInstance().showNotificationByUser(item.getAuthorId(), WangXinUtils.getTypeString(item.getSubType(), item.getContent()), item.getTime());
                        this.messageCache = notifyItem;
                    }
                }
            }
        }
        notifyWangXinMessageCount(notifyItem);
        return true;
    }

    /**
     * A null item, meaning no accepted message, posts nothing; otherwise the broadcast is delayed
     * by 3000 ms.
     */
    private void notifyWangXinMessageCount(WXMessage notifyItem) {
        if (notifyItem != null) {
            TaskExecutor.postDelayed(new UnreadCountNotifyTask("旺信消息未读数", notifyItem), 3000L);
        }
    }

    public WXMessage iMsg2MessageItem(IMsg msg) {
        WXMessage item = new WXMessage();
        item.setAuthorId(msg.getAuthorId());
        item.setAuthorName(msg.getAuthorName());
        item.setContent(msg.getContent());
        // times shorter than 13 digits are in seconds
        if (String.valueOf(msg.getTime()).trim().length() < 13) {
            // For example, 1234567890 (10 digits) becomes 1234567890000, while a 13-digit value is
            // copied unchanged.
            item.setTime(msg.getTime() * 1000L);
        } else {
            item.setTime(msg.getTime());
        }
        item.setSubType(msg.getSubType());
        item.setBlob(msg.getBlob());
        item.setMsgId(msg.getMsgId());
        // The three image subtypes collapse into IMAGE and keep the MD5; the cast assumes such
        // messages implement IImageContentMsg. Audio messages also copy their play time, and other
        // types keep only the fields set above.
        switch (msg.getSubType()) {
            case WXMessage.IMAGE:
            case WXMessage.GIF:
            case WXMessage.IM_WW_IMAGE:
                IImageContentMsg imageMsg = (IImageContentMsg) msg;
                item.setSubType(WXMessage.IMAGE);
                item.setMd5(imageMsg.getMd5());
                return item;
            case WXMessage.AUDIO:
                item.setPlayTime(((IAudioMsg) msg).getPlayTime());
                return item;
            default:
                return item;
        }
    }

    public void onReadTime(String contactId, int timeStamp) {
        TaoLog.Logd(WXConstants.LOG, "onReadTime: " + contactId);
    }

    /**
     * Counts the app as in the background when it is not in the foreground or when the keyguard
     * restricts input, so a locked screen counts as background even with the app on top.
     */
    public boolean isBackground() {
        if (TMAppStatusUtil.isForeground(this.context) && !isLockScreenOn()) {
            return false;
        }
        return true;
    }

    /**
     * Reads KeyguardManager.inKeyguardRestrictedInputMode, which is true while the lock screen
     * restricts input.
     */
    public boolean isLockScreenOn() {
        return ((KeyguardManager) this.context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
    }
}
