/*
 * Holds the offline fetch's operation and its parameters as text, and writes both into the JSON
 * body as strings.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Offline messages request (0x0100001D): the operation ("get") and its JSON parameters.
 */
public class ImReqOfflinemsg extends JsonItfPacker {
    private String operation;
    private String reqData;

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setReqData(String reqData) {
        this.reqData = reqData;
    }

    @Override
    protected void write(JSONObject json) throws JSONException {
        // In org.json, put with a null value removes the key, so an unset field is simply absent
        // from the body.
        json.put("operation", operation).put("reqData", reqData);
    }
}
