package com.alibaba.mobileim.channel;

import unnamed.WxLog;

/**
 * The SDK's degrade strategy, which a login consults. The strategy came with the server's
 * configuration; there is none here, so nothing is degraded and the SDK stays enabled.
 */
public class DegradeStrategyMgr {
    private static final DegradeStrategyMgr instance = new DegradeStrategyMgr();

    public static DegradeStrategyMgr getInstance() {
        return instance;
    }

    /** Applies the strategy at the start of a login. */
    public void applyStrategy() {
        WxLog.debug("DegradeStrategyMgr", "no degrade strategy");
    }
}
