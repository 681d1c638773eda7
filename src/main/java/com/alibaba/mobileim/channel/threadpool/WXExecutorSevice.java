package com.alibaba.mobileim.channel.threadpool;

/**
 * The SDK's task executor.
 */
public interface WXExecutorSevice {
    ExecutedTask submit(Runnable runnable, PriorityLevel priorityLevel);

    ExecutedTask submit(Runnable runnable);

    void execute(Runnable runnable, PriorityLevel priorityLevel);

    void execute(Runnable runnable);

    void shutdown();

    /** One bit a priority queue, most significant first: 1 runs the queue, 0 stops and clears it. */
    void setExecuteStrategy(int strategy);
}
