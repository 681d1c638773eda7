/*
 * Packs a message send into JSON. The app id is fixed at construction and every other field is set
 * on its own before packing.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Send message request (0x01000021): the target, the message id and the packed MessageBody (sent
 * as Base64, since some subtypes carry raw bytes instead).
 */
public class ImReqSendimmessage extends JsonItfPacker {
    private final int appId;
    private long msgId;
    private String targetId;
    private byte type;
    private byte msgType;
    private byte[] message;
    private byte devtype;
    private int bizType;

    public ImReqSendimmessage(int appId) {
        this.appId = appId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public void setMsgType(byte msgType) {
        this.msgType = msgType;
    }

    public void setMessage(byte[] message) {
        this.message = message;
    }

    public void setDevtype(byte devtype) {
        this.devtype = devtype;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    @Override
    protected void write(JSONObject json) throws JSONException {
        // Byte fields are written as signed numbers, so a type of (byte) 200 appears as -56. The
        // message bytes go in as one Base64 line with NO_WRAP. The message must be set before
        // packing, since encodeToString needs an array.
        json.put("appId", appId).put("msgId", msgId).put("targetId", targetId).put("type", type)
                .put("msgType", msgType).put("devtype", devtype).put("bizType", bizType)
                .put("message", Base64.encodeToString(message, Base64.NO_WRAP));
    }
}
