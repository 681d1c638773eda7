/*
 * Gives TemplateMsgPacker the message's content through getContent and takes each field it parses
 * through a setter. There are no matching getters, so each implementation decides where those
 * values go.
 */
package com.alibaba.mobileim.channel.message.template;

/**
 * A template message: TemplateMsgPacker fills it from the template JSON it carries.
 */
public interface ITemplatePackerMsg {
    String getContent();

    void setTmpid(int tmpid);

    void setTmp(String tmp);

    void setData(String data);

    void setLayout(String layout);

    void setTitle(String title);

    void setIcon(String icon);

    void setSummary(String summary);

    void setGroupid(String groupid);

    void setGroupType(int groupType);

    void setDegreeText(String degreeText);

    void setExpiretime(int expiretime);

    void setAction(String action);

    void setDegreeType(String degreeType);
}
