/*
 * Holds a plugin notification's fields, which TemplateMsgPacker.parseNotifyPlugin sets one at a
 * time. The class has only setters and does no checking or conversion: each field keeps the value
 * its setter last received, and fields never set stay null or 0. Several fields match
 * ITemplatePackerMsg setters by name and type, such as title, groupType, degreeText and
 * degreeType.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

/**
 * A plugin notification, as TemplateMsgPacker.parseNotifyPlugin reads it from a template message.
 */
public class NotifyPlugin {
    private int notifyType;
    private String title;
    private String imageurl;
    private String msgbody;
    private String itemid;
    private int groupType;
    private String degreeText;
    /**
     * An int, as ITemplatePackerMsg.setExpiretime also takes it; the unit is whatever the template
     * supplies.
     */
    private int expireTime;
    private String detailurl;
    private String clickParam;
    private String data;
    private int clickType;
    private int pluginType;
    private String msgId;
    /**
     * Kept as text, unlike the int groupType, as in ITemplatePackerMsg.setDegreeType.
     */
    private String degreeType;

    public void setNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public void setMsgbody(String msgbody) {
        this.msgbody = msgbody;
    }

    public void setItemid(String itemid) {
        this.itemid = itemid;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public void setDegreeText(String degreeText) {
        this.degreeText = degreeText;
    }

    public void setExpireTime(int expireTime) {
        this.expireTime = expireTime;
    }

    public void setDetailurl(String detailurl) {
        this.detailurl = detailurl;
    }

    public void setClickParam(String clickParam) {
        this.clickParam = clickParam;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setClickType(int clickType) {
        this.clickType = clickType;
    }

    public void setPluginType(int pluginType) {
        this.pluginType = pluginType;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setDegreeType(String degreeType) {
        this.degreeType = degreeType;
    }
}
