/*
 * Gathers constants for the Wangxin module: negative login error codes, the class name of the
 * login activity, string keys, a notification id and the name of a wording config file. It extends
 * ITMBaseConstants, so any class implementing it also sees those constants.
 */
package com.tmall.wireless.wangxin;

import com.tmall.wireless.common.core.ITMBaseConstants;

public interface ITMWangxinConstants extends ITMBaseConstants {
    /*
     * 登录的错误码
     */
    public static final int LOGIN_FAIL_TIME_OUT = -1000;
    /**
     * The login codes run down from -1000 to -1002, so a new code needs another value in that
     * range to stay distinct.
     */
    public static final int FORCE_LOGOUT = -1001;
    public static final int ERROR = -1002;

    // 登录中转Activity
    public static final String LOGIN_ACTIVITY_NAME = "com.tmall.wireless.module.login.TMLoginActivity";
    // 登录操作, 需要登录的页面传递来的key
    public static final String KEY_LOGIN_FOR_WANGXIN = "key_login_for_wangxin";

    /**
     * 检测阿里旺旺的key
     */
    public static final String KEY_CHECK_WANGXIN = "check_wangxin";

    /**
     * 下载并登录旺旺时候，通知栏显示
     */
    public static final int NOTIFICATION_ID_FOR_DOWNLOAD = 100;
    public static final String KEY_NOTIFY_TITLE = "intent_key_notify_title";
    public static final String KEY_NOTIFY_ICON_RES = "intent_key_notify_icon_res";

    /**
     * 提示文案配置文件
     */
    public static final String FILE_WORDING_CONFIG = "wording_config.dat";
}
