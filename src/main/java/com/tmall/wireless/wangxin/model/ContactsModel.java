/*
 * Page model for the contact list: it passes the activity up to TMModel and reports the page name
 * "WangXinContacts", ignoring the default it is given.
 */
package com.tmall.wireless.wangxin.model;

import com.tmall.wireless.module.TMActivity;
import com.tmall.wireless.module.TMModel;

public class ContactsModel extends TMModel {

    private static final long serialVersionUID = -2797199972781508970L;

    public ContactsModel(TMActivity activity) {
        super(activity);
    }

    protected String getCustomPageNameByModelData(String defaultPageName) {
        return "WangXinContacts";
    }

}
