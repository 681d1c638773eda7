package com.alibaba.mobileim.channel.itf.mimsc;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Change status request (0x0100001C): the account's new online state.
 */
public class ImReqChgstatus extends JsonItfPacker {
    private int basicStatus;

    public void setBasicStatus(int basicStatus) {
        this.basicStatus = basicStatus;
    }

    @Override
    protected void write(JSONObject json) throws JSONException {
        json.put("basicStatus", basicStatus);
    }
}
