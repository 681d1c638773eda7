/*
 * Unpacks a reply that lists message entries. Each entry's Base64 "message" field is decoded and
 * unpacked as a MessageBody. Every item of that body becomes one MessageItem, which carries the
 * entry's sender, id and send time plus the item's own content and media fields. Items are
 * appended in entry order, then in item order.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import android.util.Base64;

import com.alibaba.mobileim.channel.message.MessageItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountIdUtils;
import unnamed.KeyUtil;

/**
 * Offline messages reply, and the form of a pushed message too: entries of sender, message id,
 * send time and the sender's packed MessageBody, read into one MessageItem per body item, its
 * author named by the sender's short nick.
 */
public class ImRspOfflinemsg extends JsonItfPacker {
    /**
     * read only appends to this list, so unpacking twice into one object keeps both replies'
     * messages.
     */
    private final List<MessageItem> messages = new ArrayList<MessageItem>();

    public List<MessageItem> getMessages() {
        return messages;
    }

    @Override
    protected void read(JSONObject json) throws JSONException {
        JSONArray msgs = json.getJSONArray("msgs");
        for (int i = 0; i < msgs.length(); i++) {
            JSONObject msg = msgs.getJSONObject(i);
            MessageBody body = new MessageBody();
            // An entry whose body fails to unpack is skipped on its own. A missing entry field or
            // bad Base64 throws instead, which ends the whole read with unpackData returning 1,
            // and the items added so far stay in the list.
            if (body.unpackData(Base64.decode(msg.getString("message"), Base64.NO_WRAP)) != 0) {
                continue;
            }
            for (MsgItem msgItem : body.getMessageList()) {
                MessageItem item = new MessageItem();
                item.setAuthorId(msg.getString("fromId"));
                item.setAuthorName(AccountIdUtils.getShortUserId(msg.getString("fromId")));
                item.setMsgId(msg.getLong("msgId"));
                item.setTime(msg.getLong("sendTime"));
                item.setSubType(msgItem.getSubType());
                item.setContent(new String(msgItem.getData()));
                item.setImagePreviewUrl(msgItem.getUrl());
                item.setFileSize(msgItem.getFileSize());
                item.setPlayTime(msgItem.getPlayTime());
                // Subtype 8 is geo, whose data MsgItem describes as "longitude,latitude,text";
                // parseLocation is handed that text together with the item.
                if (msgItem.getSubType() == 8) {
                    KeyUtil.parseLocation(item.getContent(), item);
                }
                if (msgItem.getCliExtData() != null) {
                    item.setFrom(new JSONObject(msgItem.getCliExtData()).optString("from", null));
                }
                messages.add(item);
            }
        }
    }
}
