/*
 * Wraps an instant-messaging MessageItem as the app's chat message. It adds local read, sent and
 * downloaded flags and a display index, all starting at 0, plus integer codes for content kind,
 * send state and sender side. The copy constructor lifts a channel item into this type, and equals
 * treats two messages as the same when message id, author id and content all match. The class also
 * takes the audio and image send-handler roles; its setPreviewUrl override stores the URL through
 * setImagePreviewUrl.
 */
package com.tmall.wireless.wangxin.datatype;

import com.alibaba.mobileim.channel.helper.WXMsgSendHandler;
import com.alibaba.mobileim.channel.message.MessageItem;

/**
 * 消息数据类 继承MessageItem，并实现音频、图片消息发送接口
 */
public class WXMessage extends MessageItem implements WXMsgSendHandler.ISendAudioMsg, WXMsgSendHandler.ISendImageMsg {

    /**
     * Content kind codes are not consecutive: TEXT 0, IMAGE 1, AUDIO 2 and GIF 4, with 6 and 7
     * taken by IM_MD5 and IM_WW_IMAGE.
     */
    public static final int TEXT = 0;// 文字text
    public static final int AUDIO = 2;// 语音audio
    public static final int IMAGE = 1;// 图片image
    public static final int GIF = 4;// gif图

    public static final int IM_MD5 = 6;
    public static final int IM_WW_IMAGE = 7;
    public static final int IM_ITEM_URL = -100;

    public static final int STATE_UNSEND = 0;
    public static final int STATE_SENDING = 1;
    public static final int STATE_SUCCESS = 2;
    public static final int STATE_FAIL = 3;

    public static final int ME = 1;
    public static final int OTHER = 2;

    private int hasRead = 0;
    private int hasSend = 0;
    private int hasDownload = 0;
    private int index = 0;

    /**
     * Copies sixteen inherited fields one setter at a time; fields not set here keep their
     * defaults, and the local flags and index stay 0. A null msg throws NullPointerException at
     * the first getter.
     */
    public WXMessage(MessageItem msg) {
        this.setAuthorId(msg.getAuthorId());
        this.setMsgId(msg.getMsgId());
        this.setAuthorName(msg.getAuthorName());
        this.setTime(msg.getTime());
        this.setContent(msg.getContent());
        this.setSubType(msg.getSubType());
        this.setMimeType(msg.getMimeType());
        this.setIsOffile(msg.isOffline());
        this.setBlob(msg.getBlob());
        this.setLongitude(msg.getLongitude());
        this.setLatitude(msg.getLatitude());
        this.setImagePreviewUrl(msg.getImagePreUrl());
        this.setWidth(msg.getWidth());
        this.setHeight(msg.getHeight());
        this.setPlayTime(msg.getPlayTime());
        this.setFileSize(msg.getFileSize());
    }

    public WXMessage() {

    }

    public int getHasRead() {
        return hasRead;
    }

    public void setHasRead(int hasRead) {
        this.hasRead = hasRead;
    }

    public int getHasSend() {
        return hasSend;
    }

    public void setHasSend(int hasSend) {
        this.hasSend = hasSend;
    }

    public int getHasDownload() {
        return hasDownload;
    }

    public void setHasDownload(int hasDownload) {
        this.hasDownload = hasDownload;
    }

    @Override
    public void setPreviewUrl(String previewUrl) {
        // Sends a preview URL set through the send-handler role to the same setter the copy
        // constructor uses for getImagePreUrl.
        this.setImagePreviewUrl(previewUrl);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * 判断两条消息是否相同
     */
    public boolean equals(Object object) {
        if (object == null || !(object instanceof WXMessage)) {
            return false;
        }
        if (object == this) {
            return true;
        }
        WXMessage other = (WXMessage) object;
        // Two objects built from one MessageItem by the copy constructor match here even when
        // their read, send or download flags differ, since those flags are not compared.
        if (this.getMsgId() == other.getMsgId() && this.getAuthorId().equals(other.getAuthorId())
                && this.getContent().equals(other.getContent())) {
            return true;
        }
        return false;
    }
}
