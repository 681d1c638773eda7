package com.alibaba.mobileim.channel.event;

/**
 * Told when IMChannel's binding to the channel service comes up or goes down.
 */
public interface IServiceConnectListener {
    void onServiceConnected();

    void onServiceDisConnected(int errorCode);
}
