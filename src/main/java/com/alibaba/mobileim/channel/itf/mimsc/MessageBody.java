/*
 * Packs and unpacks a message body as a JSON object whose "items" array holds one object per
 * MsgItem, with the item's bytes as Base64 without line breaks. write and read mirror each other:
 * a null url or cliExtData is left out and comes back null, and null data is sent as empty text
 * and comes back as an empty array.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The body of a message: its items, each with its data in Base64.
 */
public class MessageBody extends JsonItfPacker {
    private ArrayList<MsgItem> messageList = new ArrayList<MsgItem>();

    public ArrayList<MsgItem> getMessageList() {
        return messageList;
    }

    public void setMessageList(ArrayList<MsgItem> messageList) {
        this.messageList = messageList;
    }

    @Override
    protected void write(JSONObject json) throws JSONException {
        JSONArray items = new JSONArray();
        for (MsgItem item : messageList) {
            items.put(new JSONObject().put("subType", item.getSubType())
                    .put("data", item.getData() == null ? "" : Base64.encodeToString(item.getData(), Base64.NO_WRAP))
                    .putOpt("url", item.getUrl()).put("fileSize", item.getFileSize())
                    .put("playTime", item.getPlayTime()).putOpt("cliExtData", item.getCliExtData()));
        }
        json.put("items", items);
    }

    @Override
    protected void read(JSONObject json) throws JSONException {
        JSONArray items = json.getJSONArray("items");
        // read swaps in a new list rather than appending, so the same body can be unpacked again
        // and a list given to setMessageList is not changed.
        messageList = new ArrayList<MsgItem>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject o = items.getJSONObject(i);
            MsgItem item = new MsgItem();
            item.setSubType((byte) o.getInt("subType"));
            item.setData(Base64.decode(o.getString("data"), Base64.NO_WRAP));
            item.setUrl(o.optString("url", null));
            item.setFileSize(o.optInt("fileSize"));
            item.setPlayTime(o.optInt("playTime"));
            item.setCliExtData(o.optString("cliExtData", null));
            messageList.add(item);
        }
    }
}
