/*
 * Exposes a location message's coordinates as doubles beside IMsg's fields.
 */
package com.alibaba.mobileim.channel.message;

/**
 * A location message.
 */
public interface IGeoMsg extends IMsg {
    double getLongitude();

    double getLatitude();
}
