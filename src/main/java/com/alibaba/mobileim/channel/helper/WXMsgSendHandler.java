package com.alibaba.mobileim.channel.helper;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IAudioMsg;
import com.alibaba.mobileim.channel.message.IImageMsg;
import com.alibaba.mobileim.channel.message.IMsg;

import unnamed.ChannelManager;
import unnamed.WxAccount;

/**
 * Sends an app's message to a contact over the channel.
 */
public class WXMsgSendHandler {

    /** A voice message the handler can send. */
    public interface ISendAudioMsg extends IAudioMsg {
    }

    /** An image message the handler can send; it is told the preview URL of the sent picture. */
    public interface ISendImageMsg extends IImageMsg {
        void setPreviewUrl(String previewUrl);
    }

    /** Sends msg from the account to targetId; the callback hears the result. */
    public static void a(WxAccount account, IWxCallback callback, IMsg msg, String targetId, int timeout) {
        ChannelManager.getInstance().sendMessage(account, callback, msg, targetId, timeout);
    }
}
