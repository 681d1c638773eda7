package com.tmall.wireless.wangxin.datatype;

import com.alibaba.mobileim.channel.message.MessageItem;

/**
 * A recent conversation's last message as the recent-contacts list stores it: the conversation's
 * id (nick), the text shown for it, its time in ms, and the message itself. type 0 marks a message
 * written by the current nick, 1 one written by the other side.
 */
public class WxMsgData {

    private String nick;
    private String content;
    private long time;
    private long msgId;
    private int type;
    private MessageItem messageItem;

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public MessageItem getMessageItem() {
        return messageItem;
    }

    public void setMessageItem(MessageItem messageItem) {
        this.messageItem = messageItem;
    }
}
