/*
 * Reads a command reply's JSON object. retcode is required, so a reply without it makes unpackData
 * return 1; rsp is optional and stays null when the key is absent.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common command reply: its return code and the JSON answer.
 */
public class ImRspCommoncmd extends JsonItfPacker {
    private int retcode;
    private String rsp;

    public int getRetcode() {
        return retcode;
    }

    public String getRsp() {
        return rsp;
    }

    @Override
    protected void read(JSONObject json) throws JSONException {
        retcode = json.getInt("retcode");
        rsp = json.optString("rsp", null);
    }
}
