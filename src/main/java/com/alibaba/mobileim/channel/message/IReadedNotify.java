package com.alibaba.mobileim.channel.message;

/**
 * A notice that a contact has read the conversation up to a time.
 */
public interface IReadedNotify {
}
