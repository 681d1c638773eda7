/*
 * Parses a batch profile reply whose "data" is an array. Each element becomes a ProfileContact
 * through parseContact, keyed by its decoded user_nick. The map is created once, in the
 * constructor, so repeated unpackData calls on one packer keep adding to the same map.
 */
package unnamed;

import com.alibaba.mobileim.channel.contact.IProfileContact;
import com.alibaba.mobileim.channel.itf.JsonPacker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析批量联系人信息
 *
 */
class ContactListPacker extends ContactParser implements JsonPacker
{
    private final static String TAG = ContactListPacker.class.getSimpleName();

    //解析出来的
    private Map<String, IProfileContact> contacts;

    protected ContactListPacker()
    {
        contacts = new HashMap<String, IProfileContact>();
    }

    public Map<String, IProfileContact> getContacts() {
        return contacts;
    }

    @Override
    public String packData()
    {
        return null;
    }

    @Override
    public int unpackData(String result)
    {
        if(result != null)
        {
            try
            {
                WxLog.info(TAG, "ContactListPacker result:" + result);
                JSONObject json = new JSONObject(result);

                JSONArray contactList = json.getJSONArray("data");
                int size = contactList.length();
                for(int i = 0; i < size; i++)
                {
                    JSONObject output = contactList.optJSONObject(i);
                    // Each element has its own try, so an element with no user_nick, or with
                    // another JSON error, is logged and skipped while the rest still parse.
                    try
                    {
                        String user_nick = output.getString("user_nick");
                        user_nick = AccountIdUtils.decodeAccountId(user_nick);

                        ProfileContact contact = new ProfileContact();
                        parseContact(contact, output);
                        // When two elements decode to the same nick, only the later contact is
                        // kept.
                        contacts.put(user_nick, contact);
                    }
                    catch (JSONException e)
                    {
                        WxLog.warn(TAG, e);
                    }
                }

                // Returns 0 even when every element was skipped; -1 comes only from null input or
                // a missing or malformed top-level "data" array.
                return 0;
            }
            catch (JSONException e)
            {
                WxLog.warn(TAG, e);
            }
        }
        return -1;
    }
}
