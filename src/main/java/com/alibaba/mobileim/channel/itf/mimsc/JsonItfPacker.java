package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The packers' common wire form: one JSON object in UTF-8. A request writes its fields, a reply
 * reads them; unpackData returns 1 when the bytes are no such object.
 */
public abstract class JsonItfPacker implements ItfPacker {

    protected void write(JSONObject json) throws JSONException {
    }

    protected void read(JSONObject json) throws JSONException {
    }

    @Override
    public byte[] packData() {
        JSONObject json = new JSONObject();
        try {
            write(json);
        } catch (JSONException e) {
            return null;
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public int unpackData(byte[] data) {
        try {
            read(new JSONObject(new String(data, StandardCharsets.UTF_8)));
            return 0;
        } catch (JSONException | RuntimeException e) {
            return 1;
        }
    }
}
