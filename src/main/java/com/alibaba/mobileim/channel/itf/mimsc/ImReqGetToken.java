/*
 * Holds the two token request fields that write puts into the JSON body.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Token request (0x01000006): the kind of token asked for, see WXType.WXAppTokenType.
 */
public class ImReqGetToken extends JsonItfPacker {
    private int type;
    private String clientusedata;

    public void setType(int type) {
        this.type = type;
    }

    public void setClientusedata(String clientusedata) {
        this.clientusedata = clientusedata;
    }

    @Override
    protected void write(JSONObject json) throws JSONException {
        // type is always written, while putOpt leaves clientusedata out entirely when it is null.
        json.put("type", type).putOpt("clientusedata", clientusedata);
    }
}
