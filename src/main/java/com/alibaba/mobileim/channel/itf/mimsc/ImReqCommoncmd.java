package com.alibaba.mobileim.channel.itf.mimsc;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common command request (0x01000400): a service code, the command (4100 recent contacts, 4102 and
 * 4103 delete one) and its JSON parameters.
 */
public class ImReqCommoncmd extends JsonItfPacker {
    private int serviceCode;
    private int cmd;
    private String req;

    public void setServiceCode(int serviceCode) {
        this.serviceCode = serviceCode;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public void setReq(String req) {
        this.req = req;
    }

    @Override
    protected void write(JSONObject json) throws JSONException {
        json.put("serviceCode", serviceCode).put("cmd", cmd).put("req", req);
    }
}
