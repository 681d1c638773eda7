package com.alibaba.mobileim.channel.contact;

/**
 * A contact's online state as the status API gives it.
 */
public interface IOnlineContact {
    int getOnlineStatus();
}
