/*
 * Parses a status reply made of ';'-separated entries into a map from contact id to OnlineContact.
 * parseToken reduces each entry to an index and a value. The index is looked up in the id list
 * given at construction, and the value decides the stored status. Malformed entries are skipped,
 * but an index past the end of the list aborts the parse with -1.
 */
package unnamed;

import com.alibaba.mobileim.channel.contact.IOnlineContact;
import com.alibaba.mobileim.channel.itf.JsonPacker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取在线状态
 *
 */
class OnlineStatusPacker implements JsonPacker {

    private final static String TAG = OnlineStatusPacker.class.getSimpleName();

    //解析出来的
    private Map<String, IOnlineContact> onlineContacts;
    /**
     * Must be set through the list constructor before unpackData runs, because unpackData reads
     * its size.
     */
    private List<String> contactIds;

    protected OnlineStatusPacker() {
        onlineContacts = new HashMap<String, IOnlineContact>();
    }

    OnlineStatusPacker(List<String> contactIds) {
        this();
        this.contactIds = contactIds;
    }

    public Map<String, IOnlineContact> getOnlineContacts() {
        return onlineContacts;
    }

    @Override
    public String packData() {
        return null;
    }

    @Override
    public int unpackData(String result) {
        if (result == null) {
            return -1;
        }

        // Empty pieces from leading or doubled separators fail parseToken and are skipped.
        String[] status = result.split(";");
        int len = contactIds.size();
        for (String s : status) {
            int[] token = parseToken(s);
            if (token == null
                    || token.length != 2)
                continue;

            // Returns -1 in the middle of the loop, so entries parsed before this one stay in the
            // map.
            if (token[0] >= len)
                return -1;

            OnlineContact contact = new OnlineContact();
            String contactId = contactIds.get(token[0]);

            // A value of 1 maps to status 0 and any other value to status 1; a repeated index
            // overwrites the earlier entry.
            if (token[1] == 1) {
                contact.setStatus(0);
            } else {
                contact.setStatus(1);
            }

            onlineContacts.put(contactId, contact);
        }

        return 0;
    }

    /**
     * 解析单条返回结果，得到[序号, 状态]，格式不对时返回null
     */
    private int[] parseToken(String msg) {
        if (msg == null)
            return null;

        msg = msg.trim();
        int[] token = new int[2];
        int left = msg.indexOf(']');
        int equalPos = msg.indexOf('=');
        if (left == -1 || equalPos == -1)
            return null;

        // The index text runs from position 7 of the trimmed entry up to the first ']'. For
        // example, an entry whose characters from 7 up to ']' are "12" and whose text after '=' is
        // "1" gives [12, 1].
        if (left < 7 || msg.length() <= 7)
            return null;


        String index = msg.substring(7, left);
        try {
            token[0] = Integer.parseInt(index);
        } catch (NumberFormatException e) {
            WxLog.warn(TAG, e);
            return null;
        }

        // Everything after the first '=' must parse as an integer, so trailing characters make the
        // entry invalid.
        String value = msg.substring(equalPos + 1);
        try {
            token[1] = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            WxLog.warn(TAG, e);
            return null;
        }

        return token;
    }
}
