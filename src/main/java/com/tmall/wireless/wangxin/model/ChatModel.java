/*
 * Page model for the chat screen: it passes the activity up to TMModel and reports the page name
 * "WangXinChatting", ignoring the default it is given.
 */
package com.tmall.wireless.wangxin.model;

import com.tmall.wireless.module.TMActivity;
import com.tmall.wireless.module.TMModel;

public class ChatModel extends TMModel {
    private static final long serialVersionUID = 7935738614994624626L;

    public ChatModel(TMActivity activity) {
        super(activity);
    }

    protected String getCustomPageNameByModelData(String defaultPageName) {
        return "WangXinChatting";
    }

}
