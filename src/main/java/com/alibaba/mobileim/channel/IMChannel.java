package com.alibaba.mobileim.channel;

/**
 * The IM SDK's facade.
 */
public class IMChannel {
    public static Boolean DEBUG = Boolean.FALSE;
}
