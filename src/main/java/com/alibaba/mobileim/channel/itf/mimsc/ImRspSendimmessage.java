package com.alibaba.mobileim.channel.itf.mimsc;

/**
 * Send message reply: the server took the message.
 */
public class ImRspSendimmessage extends JsonItfPacker {
}
