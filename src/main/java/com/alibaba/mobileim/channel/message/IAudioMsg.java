package com.alibaba.mobileim.channel.message;

/**
 * A voice message: its content is the recording's URL.
 */
public interface IAudioMsg extends IMsg {
    int getPlayTime();

    int getFileSize();

    String getMimeType();
}
