package com.alibaba.mobileim.channel.itf;

/**
 * A JSON body: packData gives the text, unpackData reads it and returns 0 when it could be read.
 */
public interface JsonPacker {
    String packData();

    int unpackData(String data);
}
