/*
 * Names statistics events as string constants: App and SDK load clicks for the detail, shop, tmall
 * and order entry points, and the events for showing the Wangxin download layer, showing its
 * dialog and pressing its download buttons. Each constant's value is the event string itself, so
 * changing a value changes the name being reported, while renaming a constant does not.
 */
package com.tmall.wireless.wangxin;

/**
 * Extends ITMWangxinConstants, so any implementer also sees the login codes and keys, and through
 * them ITMBaseConstants.
 */
public interface ITMWangxinStatisticConstants extends ITMWangxinConstants {

    /**
     * 商品详情页面， 点击App（客制版本）加载
     */
    public static final String CT_BUTTON_DETAIL_WANGXIN_APP = "Button-Detail-Wangxin-App";
    /**
     * 商品详情页面， 点击SDK加载
     */
    public static final String CT_BUTTON_DETAIL_WANGXIN_SDK = "Button-Detail-Wangxin-Sdk";

    /**
     * 商品店铺，点击App（客制版本）加载
     */
    public static final String CT_BUTTON_SHOP_WANGXIN_APP = "Button-Shop-Wangxin-App";
    /**
     * 商品店铺，点击SDK加载
     */
    public static final String CT_BUTTON_SHOP_WANGXIN_SDK = "Button-Shop-Wangxin-Sdk";

    /**
     * 商品tmall，点击App（客制版本）加载
     */
    public static final String CT_BUTTON_TMALL_WANGXIN_APP = "Button-Tmall-Wangxin-App";
    /**
     * 商品tmall，点击SDK加载
     */
    public static final String CT_BUTTON_TMALL_WANGXIN_SDK = "Button-Tmall-Wangxin-Sdk";

    /**
     * 商品order，点击App（客制版本）加载
     */
    public static final String CT_BUTTON_ORDER_WANGXIN_APP = "Button-Order-Wangxin-App";
    /**
     * 商品order，点击SDK加载
     */
    public static final String CT_BUTTON_ORDER_WANGXIN_SDK = "Button-Order-Wangxin-Sdk";

    /**
     * 通讯录，点击触发下载阿里旺旺弹层
     */
    public static final String CT_CONTACT_DOWNLOAD_SHOW = "Contact_Download-Show";
    /**
     * 会话列表，点击触发下载阿里旺旺弹层
     */
    public static final String CT_CHAT_DOWNLOAD_SHOW = "Chat-Download-Show";

    /**
     * 用户在弹出的阿里旺旺下载页面上，点击 【去下载】按钮，开始下载 ，按钮点击的时候
     */
    public static final String CT_WX_DOWNLOAD_DIALOG_OK = "Wx-Download-Dialog-Ok";

    /**
     * 未安装旺旺，点击旺旺图标的弹出提示
     */
    public static final String CT_WX_DOWNLOAD_DIALOG = "Wx-Download-Dialog";

    /**
     * 点击“确认下载”按钮
     */
    public static final String CT_BUTTON_CONTACT_DOWNLOAD = "Button-Contact-Download";

    /**
     * 点击“确认下载”按钮
     */
    public static final String CT_BUTTON_CHAT_DOWNLOAD = "Button-Chat-Download";

}
