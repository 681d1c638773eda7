/*
 * Persists the chat client's local state to a SQLite store reached through
 * TMWangXinDatabaseHelper, using three tables. WXConversation holds one latest-message row per
 * conversation and account, WXMessage holds the message history, and WXUser holds contact
 * profiles, type codes and verification times. Callers use the single shared instance from
 * getInstance. WXConversation and WXMessage access is scoped by the account id passed as curUserId
 * or userId, except deleteItemByTypeURL, which works across accounts; WXUser lookups go by contact
 * id alone. Incoming messages pass through saveLatestConversation or addMessage, which refresh the
 * conversation row before writing the message row, while readers page history with loadMessageList
 * and count unread rows through the hasRead column. Read paths catch failures and return null, 0,
 * -1 or false, and most of them also report to the app monitor.
 */
package com.tmall.wireless.wangxin;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.taobao.util.TaoLog;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.contact.IProfileContact;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.tmall.wireless.common.application.TMGlobals;
import com.tmall.wireless.wangxin.database.TMWangXinDatabaseHelper;
import com.tmall.wireless.wangxin.datatype.WXMessage;
import com.tmall.wireless.wangxin.datatype.WxContactData;
import com.tmall.wireless.wangxin.datatype.WxMsgData;
import com.tmall.wireless.wangxin.utils.TMWangxinAppMonitor;
import com.tmall.wireless.wangxin.utils.WangXinUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.AccountIdUtils;
import unnamed.AccountInfo;
import unnamed.AccountManager;
import unnamed.ErrorReporter;
import unnamed.WangxinDegradeFlags;
import unnamed.WxAccount;

public class WxDataManager {

    /**
     * Type codes matching values setUserType may store; getUserType returns -1 rather than UNCHECK
     * (0) when there is no row or the lookup fails, so "unchecked" and "unknown" stay
     * distinguishable.
     */
    public static final int WANGXIN_USER_UNCHECK = 0;

    public static final int WANGXIN_USER_BUYER = 1;

    // 卖家
    public static final int WANGXIN_USER_SELLER = 2;

    /**
     * Row cap for one loadMessageList page; it ends up in the "_id desc limit 50" clause.
     */
    public static final int MESSAGE_PAGE_SIZE = 50;

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; setLastVerifyTime only overwrites lastVerify
     * when the stored time is older than this.
     */
    public static final int MAX_VERIFY_TIME = 24 * 60 * 60 * 1000;

    /**
     * Preferences file and key holding a flag that addMessage resets to false whenever it stores a
     * message.
     */
    public static final String MESSAGEBOX_CATEGORY_PREF = "com.tmall.wireless_messagebox_new";

    public static final String IS_DELETE_WANGXIN_KEY = "is_delete_wangxin_key";

    /**
     * The holder class below is loaded on the first call, so creation is lazy, and JVM class
     * initialization makes it happen exactly once across threads.
     */
    public static WxDataManager getInstance() {
        return WxDataManagerHolder.INSTANCE;
    }

    static class WxDataManagerHolder {
        private static final WxDataManager INSTANCE = new WxDataManager();

        private WxDataManagerHolder() {
        }
    }

    /**
     * Private so that the holder is the only source of an instance.
     */
    private WxDataManager() {
    }

    /**
     * Records a message as the newest in its conversation by writing the WXConversation row keyed
     * by the message's nick. It then adds the message to history only when WangXinUtils reports
     * its sub type as displayable. An empty userId or a null message does nothing.
     */
    public void saveLatestConversation(WxMsgData message, String userId) {
        if (TextUtils.isEmpty(userId) || message == null)
            return;
        ContentValues value = new ContentValues();
        value.put("conversationId", message.getNick());
        value.put("userId", userId);
        value.put("content", message.getContent());
        value.put("messageTime", message.getTime());

        // The unread counters in this class count WXMessage rows with hasRead 0 and never read
        // this column, so 0 here does not hide unread messages.
        value.put("unReadCount", 0);

        TMWangXinDatabaseHelper.getInstance().replace("WXConversation", null, value);

        // 历史消息入库
        MessageItem messageItem = message.getMessageItem();
        if (WangXinUtils.isSupportShowType(messageItem.getSubType())) {
            // The nick is passed again as the conversation id, so the message row and the
            // conversation row share the same key.
            this.saveConversationMassage(userId, messageItem, message.getNick());
        }

    }

    /**
     * Inserts a history message only if no WXMessage row already has the same conversation,
     * message id and account, so replaying the same item leaves one row. The message is stored
     * with isNew false, so it counts as read. Any exception, including one from addMessage's
     * unwrapped final write, is caught and reported to the app monitor.
     */
    public void saveConversationMassage(String curUserId, MessageItem message, String conversationId) {
        if (TextUtils.isEmpty(curUserId) || TextUtils.isEmpty(conversationId) || message == null)
            return;
        Cursor cursor = null;
        try {
            cursor = TMWangXinDatabaseHelper.getInstance().query("WXMessage", null,
                    "conversationId=? and messageId=? and userId=?",
                    new String[] { conversationId, String.valueOf(message.getMsgId()), curUserId }, null, null, null,
                    null);
            // A null cursor is treated like no match, so the message is still written.
            if (cursor == null || cursor.getCount() == 0) {
                WXMessage item = new WXMessage(message);
                addMessage(curUserId, item, conversationId, false);

            }
        } catch (Exception e) {
            TMWangxinAppMonitor.appMonitor("db_operation", "",
                    "save_conversation_fail", "存取旺信聊天失败");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Builds the recent-contacts list for one account from WXConversation, newest messageTime
     * first. Each entry carries the conversation id, a nick that WangXinUtils derives from it, the
     * time and the last content. Returns null for an empty account id, when there are no rows, or
     * on a query error, never an empty list.
     */
    public List<WxContactData> getLatestContacts(String userId) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userId))
            return null;
        Cursor cursor = null;
        try {
            cursor = TMWangXinDatabaseHelper.getInstance().query("WXConversation", null,
                    "userId=? ", new String[] { userId }, null, null, "messageTime DESC");
            if (cursor != null && cursor.getCount() > 0) {
                List<WxContactData> list = new ArrayList<WxContactData>();
                while (cursor.moveToNext()) {
                    WxContactData contact = new WxContactData();
                    String id = cursor.getString(cursor
                            .getColumnIndex("conversationId"));
                    contact.setId(id);
                    String nick = WangXinUtils.getTaobaoNick(id);
                    contact.setNickName(nick);
                    contact.setTime(cursor.getLong(cursor
                            .getColumnIndex("messageTime")));
                    contact.setLastChatContent(cursor.getString(cursor
                            .getColumnIndex("content")));
                    list.add(contact);
                }
                return list;
            }

        } catch (Exception e) {
            TMWangxinAppMonitor.appMonitor("db_operation", "",
                    "get_last_contacts_fail", "获取最近联系人失败");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Removes a conversation and all its history for the logged-in account, whose nick serves as
     * the userId; does nothing when no account info is available.
     */
    public void deleteConversation(String id) {
        AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
        if (accountInfo == null)
            return;
        String args[] = new String[] { id, accountInfo.getNick() };
        TMWangXinDatabaseHelper.getInstance().delete("WXConversation",
                "conversationId" + "= ? and userId=?", args);
        TMWangXinDatabaseHelper.getInstance().delete("WXMessage",
                "conversationId" + "= ? and userId=?", args);
    }

    /**
     * Loads one page of history, newest first by _id and capped at MESSAGE_PAGE_SIZE rows. With
     * creationTime 0 or less it loads the latest page. Passing a message time, such as that of the
     * oldest message shown, restricts the query to earlier rows and yields the previous page.
     * Returns an empty list when nothing matches, and null on empty ids or a failure.
     */
    public List<WXMessage> loadMessageList(String curUserId, String conversationId, long creationTime) {
        if (TextUtils.isEmpty(curUserId) || TextUtils.isEmpty(conversationId))
            return null;
        Cursor cursor = null;
        try {
            if (!AccountIdUtils.isSupportedId(conversationId)) {
                conversationId = AccountIdUtils.toHupanId(conversationId);
            }
            // Formats to "_id desc limit 50", which combines descending insertion order and the
            // row cap in one clause.
            String limit = String.format("%s desc limit %s", "_id", MESSAGE_PAGE_SIZE);
            String selection = null;
            String[] selectionArgs = null;
            // The filter is a strict comparison on the time column: creationTime 1000 returns only
            // messages whose time is below 1000, so the boundary message is not repeated.
            if (creationTime > 0) {
                selection = "conversationId =? and userId=? and time <?";
                selectionArgs = new String[] { conversationId, curUserId, String.valueOf(creationTime) };
            } else {
                selection = "conversationId =? and userId=?";
                selectionArgs = new String[] { conversationId, curUserId };
            }
            cursor = TMWangXinDatabaseHelper.getInstance().query("WXMessage", null,
                    selection, selectionArgs, null, null, limit);

            if (cursor != null) {
                List<WXMessage> list = new ArrayList<WXMessage>();
                while (cursor.moveToNext()) {
                    WXMessage messageItem = extractMessageItem(cursor);
                    list.add(messageItem);
                }
                return list;
            }

        } catch (Exception e) {
            TMWangxinAppMonitor.appMonitor("db_operation", "",
                    "load_message_fail", "加载聊天信息失败");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Maps the current cursor row to a WXMessage using the same columns addMessage writes. The
     * conversationId column becomes the author id and sendId the author name, and only an
     * isCloudMsg value of 1 marks the message offline. The cursor must already be positioned on a
     * row.
     */
    private WXMessage extractMessageItem(Cursor cursor) {
        WXMessage item = new WXMessage();
        item.setAuthorId(cursor
                .getString(cursor.getColumnIndex("conversationId")));
        item.setMsgId(cursor.getLong(cursor.getColumnIndex("messageId")));
        item.setAuthorName(cursor.getString(cursor
                .getColumnIndex("sendId")));
        item.setTime(cursor.getLong(cursor.getColumnIndex("time")));
        item.setContent(cursor.getString(cursor
                .getColumnIndex("content")));
        item.setSubType(cursor.getInt(cursor
                .getColumnIndex("mimeType")));
        item.setMimeType(cursor.getString(cursor
                .getColumnIndex("mediamimetype")));
        item.setIsOffile(cursor.getInt(cursor
                .getColumnIndex("isCloudMsg")) == 1);
        item.setBlob(cursor.getBlob(cursor.getColumnIndex("block")));
        item.setLongitude(cursor.getDouble(cursor
                .getColumnIndex("longitude")));
        item.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
        item.setImagePreviewUrl(cursor.getString(cursor
                .getColumnIndex("imagePreUrl")));
        item.setWidth(cursor.getInt(cursor.getColumnIndex("imageWidth")));
        item.setHeight(cursor
                .getInt(cursor.getColumnIndex("imageHeight")));
        item.setPlayTime(cursor.getInt(cursor.getColumnIndex("duration")));
        item.setFileSize(cursor.getInt(cursor.getColumnIndex("mediaSize")));
        item.setHasDownload(cursor.getInt(cursor
                .getColumnIndex("hasDownLoad")));
        item.setHasSend(cursor.getInt(cursor
                .getColumnIndex("hasSend")));
        item.setHasRead(cursor.getInt(cursor
                .getColumnIndex("hasRead")));
        return item;
    }

    /**
     * Stores one message for an account in three steps: it clears the deleted flag in preferences,
     * refreshes the conversation row with this message as the latest, then writes the WXMessage
     * row. With isNew true the row is stored unread (hasRead 0); with false it is stored read. The
     * first two steps swallow every Throwable so they cannot block the message write, but the last
     * write is not wrapped, so its exceptions reach the caller.
     */
    public void addMessage(String curUserId, WXMessage message, String conversationId, boolean isNew) {

        if (TextUtils.isEmpty(curUserId) || TextUtils.isEmpty(conversationId) || message == null)
            return;

        // if there`s a new message addMessage , the value of
        // @IS_DELETE_WANGXIN_KEY`s will be set to false
        try {
            SharedPreferences prefer = TMGlobals.getApplication().getSharedPreferences(MESSAGEBOX_CATEGORY_PREF,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefer.edit();
            editor.putBoolean(IS_DELETE_WANGXIN_KEY, false);
            // apply saves asynchronously, so this call does not wait on disk.
            editor.apply();
        } catch (Throwable t) {

        }

        try {
            ContentValues contactsValue = new ContentValues();
            contactsValue.put("conversationId", conversationId);
            contactsValue.put("userId", curUserId);
            contactsValue.put("content", message.getContent());
            contactsValue.put("messageTime", message.getTime());
            contactsValue.put("unReadCount", 0);
            TMWangXinDatabaseHelper.getInstance().replace("WXConversation", null,
                    contactsValue);
        } catch (Throwable t) {

        }

        // These column names must stay in step with extractMessageItem, which reads them back.
        ContentValues value = new ContentValues();

        value.put("conversationId", conversationId);
        value.put("messageId", message.getMsgId());
        value.put("sendId", message.getAuthorName());
        // hasRead == 0 is unread
        value.put("hasRead", isNew ? 0 : 1);
        value.put("time", message.getTime());
        value.put("content", message.getContent());
        value.put("mimeType", message.getSubType());
        value.put("mediamimetype", message.getMimeType());
        // Offline is stored as 1 and read back as true only when the column equals 1.
        value.put("isCloudMsg", message.isOffline() ? 1 : 0);
        value.put("block", message.getBlob());
        value.put("hasSend", message.getHasSend());
        value.put("hasDownLoad", message.getHasDownload());
        value.put("userId", curUserId);
        value.put("longitude", message.getLongitude());
        value.put("latitude", message.getLatitude());
        value.put("imagePreUrl", message.getImagePreUrl());
        value.put("imageWidth", message.getWidth());
        value.put("imageHeight", message.getHeight());
        value.put("duration", message.getPlayTime());
        value.put("mediaSize", message.getFileSize());
        TMWangXinDatabaseHelper.getInstance().replace("WXMessage", null, value);

    }

    /**
     * Marks as read every unread WXMessage row of the account whose sendId equals conversationId.
     * This clears what the three-argument getNewMsgCount counts for that conversation. Failures go
     * to both ErrorReporter and the app monitor.
     */
    public void resetNewMsgCount(String curUserId, String conversationId, int userType) {
        if (TextUtils.isEmpty(curUserId) || TextUtils.isEmpty(conversationId))
            return;
        ContentValues value = new ContentValues();
        value.put("hasRead", 1);
        try {
            TMWangXinDatabaseHelper.getInstance().update(
                    "WXMessage",
                    value,
                    "sendId=? and hasRead=? and userId=?",
                    new String[] { conversationId, 0 + "", curUserId });
        } catch (Exception e) {
            ErrorReporter.report(e);
            TMWangxinAppMonitor.appMonitor("db_operation", "",
                    "reset_message_count_fail", "重置旺信消息数失败");
        }
    }

    /**
     * Counts the account's unread messages from one sender by matching sendId against
     * conversationId with hasRead 0; the count is the cursor's row count. Returns 0 for empty ids,
     * no rows or a query error.
     */
    public int getNewMsgCount(String curUserId, String conversationId, int userType) {
        int count = 0;
        if (TextUtils.isEmpty(curUserId) || TextUtils.isEmpty(conversationId))
            return count;
        Cursor cursor = null;
        try {
            cursor = TMWangXinDatabaseHelper.getInstance().query(
                    "WXMessage",
                    null,
                    "sendId=? and hasRead=? and userId=?",
                    new String[] { conversationId, "0", curUserId }, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            TMWangxinAppMonitor.appMonitor("db_operation", "single",
                    "get_message_count_fail", "获取未读消息失败");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Counts unread messages across every conversation of the logged-in account. It returns 0
     * early when the degrade flag is set, the service is not prepared, nobody is logged in, or the
     * ego account has not logged in successfully. A query Exception is only reported. Any other
     * Throwable that reaches the outer catch sets the degrade flag, so later calls return 0 at the
     * first check while the flag stays set.
     */
    public int getNewMsgCount() {
        if (WangxinDegradeFlags.getInstance().degraded) {
            return 0;
        }

        if (!WangxinServiceControler.getInstance().isHasPrepare()) {
            return 0;
        }
        try {
            AccountManager accountManager = AccountManager.getInstance();
            AccountInfo accountInfo = accountManager.getAccountInfo();
            if (!accountManager.isLogin() || accountInfo == null) {
                return 0;
            }
            // The account's nick is the userId value that WXMessage rows are matched on.
            String curUserId = accountInfo.getNick();
            int count = 0;
            WxAccount account = WangxinAccountManager.getInstance().getEgoAccount();
            if (account != null && account.isLoginSuccess()) {
                Cursor cursor = null;
                try {
                    cursor = TMWangXinDatabaseHelper.getInstance().query(
                            "WXMessage",
                            null,
                            "hasRead=? and userId=?", new String[] { 0 + "", curUserId }, null, null,
                            null);
                    if (cursor != null && cursor.getCount() > 0) {
                        count = cursor.getCount();
                    }
                } catch (Exception e) {
                    TMWangxinAppMonitor.appMonitor("db_operation", "all",
                            "get_message_count_fail", "获取未读消息失败");
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            return count;
        } catch (Throwable e) {
            WangxinDegradeFlags.getInstance().degraded = true;
            TaoLog.Loge("wangxin", "error in getNewMsgCount" + e.getMessage());
            TMWangxinAppMonitor.appMonitor("db_operation", "all",
                    "get_message_count_fail", e.getMessage());
        }
        return 0;
    }

    /**
     * Saves each profile in the map through saveContact; the map keys are not read, and a null or
     * empty map does nothing.
     */
    public void saveContacts(Map<String, IProfileContact> contacts, String curUserId) {
        if (contacts == null || contacts.size() <= 0) {
            return;
        }
        Iterator<Map.Entry<String, IProfileContact>> iter = contacts.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, IProfileContact> entry = iter.next();
            IProfileContact val = entry.getValue();
            saveContact(val, curUserId);
        }
    }

    /**
     * Writes one WXUser row keyed by the contact's lid in the userId column, with avatar, name,
     * gender, description, region and card background. Null contacts are skipped. curUserId is
     * passed only to the helper's replace call and is not stored as a column.
     */
    private void saveContact(IProfileContact contact, String curUserId) {
        if (contact == null)
            return;
        ContentValues value = new ContentValues();
        value.put("userId", contact.getLid());
        value.put("headPath", contact.getAvatarUrl());
        value.put("nickName", contact.getProfileName());
        value.put("sex", contact.getGender());
        value.put("selfDesc", contact.getSelfDesc());
        value.put("region", contact.getRegion());
        value.put("profileCardBg", contact.getBgImg());
        TMWangXinDatabaseHelper.getInstance().replace("WXUser", curUserId, value);
    }

    /**
     * Returns headPath from the first WXUser row for contactId, or null when either id is empty,
     * no row exists or the query fails. The query matches on contactId alone.
     */
    public String queryContactAvatarUrl(String curUserId, String contactId) {
        if (TextUtils.isEmpty(curUserId) || TextUtils.isEmpty(contactId))
            return null;
        Cursor cursor = null;
        try {
            cursor = TMWangXinDatabaseHelper.getInstance().query("WXUser", null,
                    "userId=?", new String[] { contactId }, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToNext()) {
                    return cursor.getString(cursor
                            .getColumnIndex("headPath"));
                }
            }
        } catch (Exception e) {
            TMWangxinAppMonitor.appMonitor("db_operation", "",
                    "query_contact_avatar_fail", "获取用户头像失败");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Reads the userIdentity code from the contact's WXUser row. Returns -1 for an empty id, a
     * missing row or a query failure; failures are swallowed without being reported.
     */
    public int getUserType(String contactId) {
        if (TextUtils.isEmpty(contactId))
            return -1;
        Cursor cursor = null;
        try {
            cursor = TMWangXinDatabaseHelper.getInstance().query("WXUser", null,
                    "userId=?", new String[] { contactId }, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToNext()) {
                    return cursor.getInt(cursor
                            .getColumnIndex("userIdentity"));
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * Changes only an existing WXUser row; if no row has this contactId nothing is written, so the
     * contact must be saved first.
     */
    public void setUserType(String contactId, int type) {
        if (TextUtils.isEmpty(contactId))
            return;
        ContentValues value = new ContentValues();
        value.put("userIdentity", type);
        TMWangXinDatabaseHelper.getInstance().update("WXUser", value,
                "userId=?", new String[] { contactId });
    }

    /**
     * Stores a new verification time only when more than MAX_VERIFY_TIME has passed since the
     * stored one. Example: a stored time one hour ago gives 3,600,000 ms, below 86,400,000, so
     * nothing changes. With no row, getLastVerifyTime returns 0, the difference is huge, and the
     * update runs but matches no row.
     */
    public void setLastVerifyTime(String contactId, long time) {
        if (TextUtils.isEmpty(contactId))
            return;
        if (System.currentTimeMillis() - getLastVerifyTime(contactId) > MAX_VERIFY_TIME) {
            ContentValues value = new ContentValues();
            value.put("lastVerify", time);
            TMWangXinDatabaseHelper.getInstance().update("WXUser", value,
                    "userId=?", new String[] { contactId });
        }
    }

    /**
     * Returns lastVerify from the first matching WXUser row, or 0 for an empty id, no row or a
     * failure; setLastVerifyTime therefore treats an unknown contact as verified long ago.
     */
    public long getLastVerifyTime(String contactId) {
        if (TextUtils.isEmpty(contactId))
            return 0;
        Cursor cursor = null;
        try {
            cursor = TMWangXinDatabaseHelper.getInstance().query("WXUser", null,
                    "userId=?", new String[] { contactId }, null, null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    return cursor.getLong(cursor
                            .getColumnIndex("lastVerify"));
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * True only when at least one WXUser row has this contact id; a query failure counts as
     * absent.
     */
    public boolean isExistInDatabase(String contactId) {
        if (TextUtils.isEmpty(contactId))
            return false;
        Cursor cursor = null;
        try {
            cursor = TMWangXinDatabaseHelper.getInstance().query("WXUser", null,
                    "userId=?", new String[] { contactId }, null, null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    return true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }
    
    /**
     * Deletes every WXMessage row, for all accounts, whose mimeType column (the sub type that
     * addMessage stores) is -100. Failures are reported to the app monitor and not thrown.
     */
    public static void deleteItemByTypeURL() {
        try {
            TMWangXinDatabaseHelper.getInstance().delete(
                    "WXMessage",
                    "mimeType=? ",
                    new String[] { "-100" });
        } catch (Exception e) {
            TMWangxinAppMonitor.appMonitor("db_operation", "",
                    "delete_item_by_url_fail", "删除detail商品位失败");
        }
    }
    
    
}
