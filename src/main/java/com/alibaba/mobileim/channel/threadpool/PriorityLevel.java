package com.alibaba.mobileim.channel.threadpool;

/**
 * The priority a task runs at; an executor keeps one queue per level, by ordinal.
 */
public enum PriorityLevel {
    HIGH
}
