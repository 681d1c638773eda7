package com.alibaba.mobileim.channel.message;

/**
 * A received image message, with the digest of the picture.
 */
public interface IImageContentMsg extends IImageMsg {
    String getMd5();
}
