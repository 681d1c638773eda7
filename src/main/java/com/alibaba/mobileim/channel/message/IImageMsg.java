package com.alibaba.mobileim.channel.message;

/**
 * An image message: its content is the picture's URL.
 */
public interface IImageMsg extends IMsg {
    String getImagePreUrl();

    int getFileSize();

    String getMimeType();

    int getWidth();

    int getHeight();
}
