package com.alibaba.mobileim.channel.cloud.message;

import com.alibaba.mobileim.channel.itf.mimsc.ImRspOfflinemsg;
import com.alibaba.mobileim.channel.message.IMsg;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the messages that the cloud's recent-contacts reply keeps with each contact.
 */
public class CloudChatSyncUtil {

    /**
     * The messages under the contact's "msgs", entries in the offline-message form, oldest first;
     * none when it has no such entries.
     */
    public static List<IMsg> getContactMessages(JSONObject contact, String actor, String lid) {
        ImRspOfflinemsg msgs = new ImRspOfflinemsg();
        msgs.unpackData(contact.toString().getBytes(StandardCharsets.UTF_8));
        return new ArrayList<IMsg>(msgs.getMessages());
    }
}
