package com.alibaba.mobileim.channel.itf.mimsc;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Token reply: the token, a JSON text whose keys depend on the type asked for.
 */
public class ImRspGetToken extends JsonItfPacker {
    private int retcode;
    private byte type;
    private String token;

    public int getRetcode() {
        return retcode;
    }

    public byte getType() {
        return type;
    }

    public String getToken() {
        return token;
    }

    @Override
    protected void read(JSONObject json) throws JSONException {
        retcode = json.getInt("retcode");
        type = (byte) json.optInt("type");
        token = json.optString("token", null);
    }
}
