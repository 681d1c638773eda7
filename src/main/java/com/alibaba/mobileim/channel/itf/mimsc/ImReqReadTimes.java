/*
 * Carries a single int flag, written under "flag", which is 0 when never set.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Read times request (0x01000211).
 */
public class ImReqReadTimes extends JsonItfPacker {
    private int flag;

    public void setFlag(int flag) {
        this.flag = flag;
    }

    @Override
    protected void write(JSONObject json) throws JSONException {
        json.put("flag", flag);
    }
}
