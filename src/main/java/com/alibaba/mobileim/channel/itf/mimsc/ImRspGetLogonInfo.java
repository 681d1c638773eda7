package com.alibaba.mobileim.channel.itf.mimsc;

/**
 * Logon info reply; the caller only learns that it came.
 */
public class ImRspGetLogonInfo extends JsonItfPacker {
}
