package com.alibaba.mobileim.channel.itf;

/**
 * A command's body as it goes over the wire: packData gives the bytes, unpackData reads them and
 * returns 0 when they could be read.
 */
public interface ItfPacker {
    byte[] packData();

    int unpackData(byte[] data);
}
