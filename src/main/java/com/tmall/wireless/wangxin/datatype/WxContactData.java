/*
 * Holds one row of the contact list: peer id, avatar URL, nickname, remark, last message text,
 * unread count, timestamp and message id, plus an online flag that starts true. Identity rests on
 * id alone: equals compares ids through isSameAs and hashCode hashes the id. Two entries with the
 * same id but different unread counts are therefore one key in a HashSet or HashMap.
 */
package com.tmall.wireless.wangxin.datatype;

import android.text.TextUtils;

public class WxContactData {

    private String id;
    private String headImgUrl;
    private String nickName;
    private String remark;
    private String lastChatContent;
    private int unreadMsgCounts;
    private long time;
    private long msgId;

    /**
     * A new contact counts as online until setOnline(false) is called.
     */
    private boolean isOnline = true;

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getLastChatContent() {
        return lastChatContent;
    }

    public void setLastChatContent(String lastChatContent) {
        this.lastChatContent = lastChatContent;
    }

    public int getUnreadMsgCounts() {
        return unreadMsgCounts;
    }

    public void setUnreadMsgCounts(int unreadMsgCounts) {
        this.unreadMsgCounts = unreadMsgCounts;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String url) {
        this.headImgUrl = url;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String name) {
        this.nickName = name;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String toString() {
        return String.format("id=%s, nickName=%s, remark=%s, time=%d", id, nickName, remark, time);
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (this == o) {
            result = true;
        } else if (null == o) {
            result = false;
        } else if (null != o && o instanceof WxContactData) {
            WxContactData rheContactData = (WxContactData) o;
            // Only the ids decide: two entries with id "a" and different nicknames or remarks are
            // equal.
            result = isSameAs(rheContactData.id, this.id);

        } else {
            result = super.equals(o);
        }
        return result;
    }

    /**
     * Treats null and "" alike. Both empty gives true, and both non-empty falls to String.equals.
     * One empty and the other not, for example null against "a", gives false.
     */
    private boolean isSameAs(String lvalue, String rvalue) {
        if (TextUtils.isEmpty(lvalue) && TextUtils.isEmpty(rvalue)) {
            return true;
        }

        if (!TextUtils.isEmpty(lvalue) && !TextUtils.isEmpty(rvalue)) {
            if (lvalue.equals(rvalue)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        // null and empty ids are equal in equals(), both hash to 0
        return this.id == null ? 0 : this.id.hashCode();
    }
}
