package com.alibaba.mobileim.channel.http.mime.content;

/**
 * A part of a multipart HTTP body, with its MIME type.
 */
public interface ContentBody {
    String getMimeType();

    String getMediaType();

    String getSubType();
}
