package com.alibaba.mobileim.channel.message;

/**
 * A chat message as the SDK sends and delivers it.
 */
public interface IMsg {
    long getMsgId();

    /** 0 text, 1 image, 2 audio, 4 gif, 8 geo, ... */
    int getSubType();

    String getContent();

    byte[] getBlob();

    /** The sender named in the message's client data, or null. */
    String getFrom();

    String getAuthorId();

    String getAuthorName();

    /** Seconds, or milliseconds where the sender gave them. */
    long getTime();
}
