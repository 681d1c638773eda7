package com.alibaba.mobileim.channel.event;

import com.alibaba.mobileim.channel.message.IMsg;

import java.util.List;
import java.util.Map;

/**
 * Receives one-to-one messages, pushed or fetched offline, through MessageDispatcher.
 */
public interface IP2PMessageCallback {
    /** Messages of one conversation; dingdong tells whether this client should notify. */
    boolean onPushMessage(String convId, List<IMsg> msgList, boolean dingdong);

    /** Messages of several conversations, keyed by conversation id. */
    boolean onPushMessages(Map<String, List<IMsg>> msgMaps, boolean dingdong);
}
