package com.alibaba.mobileim.channel.threadpool;

/**
 * A task handed to a WXExecutorSevice, which its submitter may cancel.
 */
public interface ExecutedTask {
    boolean isCancelled();

    void cancel();
}
