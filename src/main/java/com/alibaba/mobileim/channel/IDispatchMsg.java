package com.alibaba.mobileim.channel;

import java.util.ArrayList;

/**
 * A message to hand on at a time: an identifier, a type and its parameters.
 */
public interface IDispatchMsg {
    enum DispatchMsgType {
    }

    String getMsgIdentify();

    void setMsgIdentify(String msgIdentify);

    DispatchMsgType getMsgType();

    void setDispatchMsgType(DispatchMsgType msgType);

    ArrayList<Object> getParamList();

    void addParam(Object param);

    long getTimeToNotify();

    void setTimeToNotify(long timeInMillis);
}
