package com.tmall.wireless.common.core;

import unnamed.AccountInfo;

/**
 * The host's sign-in as the module sees it: whether somebody is signed in, and who.
 */
public interface ITMAccountManager {
    boolean isLogin();

    /**
     * Null when nobody is signed in.
     */
    AccountInfo getAccountInfo();
}
