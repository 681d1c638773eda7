package com.alibaba.mobileim.channel.helper;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IAudioMsg;
import com.alibaba.mobileim.channel.message.IImageMsg;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.MessageItem;

import unnamed.ChannelManager;
import unnamed.WxAccount;
import unnamed.WxApiClient;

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

    /**
     * Sends msg from the account to targetId; the callback hears the result. A picture or voice
     * message, whose content is a local file, is uploaded first and goes out with the file's URL.
     */
    public static void sendMessage(final WxAccount account, final IWxCallback callback, final IMsg msg, final String targetId,
            final int timeout) {
        if (msg.getSubType() != 1 && msg.getSubType() != 2) {
            ChannelManager.getInstance().sendMessage(account, callback, msg, targetId, timeout);
            return;
        }
        WxApiClient.getInstance().uploadFile(account, targetId, msg, false, new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                MessageItem uploaded = (MessageItem) result[0];
                uploaded.setMsgId(msg.getMsgId());
                uploaded.setSubType(msg.getSubType());
                uploaded.setFrom(msg.getFrom());
                if (msg.getSubType() == 2) {
                    uploaded.setPlayTime(((IAudioMsg) msg).getPlayTime());
                    uploaded.setFileSize(((IAudioMsg) msg).getFileSize());
                } else {
                    uploaded.setFileSize(((IImageMsg) msg).getFileSize());
                    if (msg instanceof ISendImageMsg) {
                        ((ISendImageMsg) msg).setPreviewUrl(uploaded.getImagePreUrl());
                    }
                }
                ChannelManager.getInstance().sendMessage(account, callback, uploaded, targetId, timeout);
            }

            @Override
            public void onError(int code, String info) {
                callback.onError(code, info);
            }

            @Override
            public void onProgress(int progress) {
                callback.onProgress(progress);
            }
        });
    }
}
