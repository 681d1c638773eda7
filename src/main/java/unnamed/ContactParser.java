/*
 * Copies the common profile fields from a JSON object onto a ProfileContact, and is shared by the
 * single and batch profile packers. Each field is read in its own try block, so a missing or
 * malformed field leaves only that field unset and the rest are still read. Free-text fields pass
 * through Html.fromHtml to turn markup into plain text.
 */
package unnamed;

import android.text.Html;

import com.alibaba.mobileim.channel.contact.IContactExt;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ContactParser
{
    private static final String TAG = ContactParser.class.getSimpleName();

    protected ContactParser()
    {

    }

    protected void parseContact(ProfileContact contact, JSONObject rawJson)
    {
        // A null object leaves the contact untouched.
        if(rawJson != null)
        {
            try
            {
                // getString throws when user_nick is absent, so lid then stays unset with nothing
                // logged; avatar below behaves the same way.
                contact.setLid(AccountIdUtils.decodeAccountId(rawJson.getString("user_nick")));
            } catch (JSONException e)
            {
            }
            //自我描述
            try
            {
                if(rawJson.has("signature"))
                    contact.setSelfDesc(Html.fromHtml(rawJson.getString("signature")).toString());
            } catch (JSONException e)
            {
            }

            //头像地址
            try
            {
                contact.setAvatarUrl(rawJson.getString("avatar"));
            } catch (JSONException e)
            {
            }
            //昵称
            try
            {
                if(rawJson.has("name"))
                {
                    String lnick = Html.fromHtml(rawJson.getString("name")).toString();
                    contact.setProfileName(lnick);
                }
            } catch (JSONException e)
            {
                WxLog.warn(TAG, e);
            }
            //性别
            try
            {
                // When gender is absent, the contact's gender is left unset; any present value
                // other than the two known strings maps to -1, so an empty string, for example,
                // gives -1.
                if(rawJson.has("gender"))
                {
                    String gender = rawJson.getString("gender");
                    if("男".equals(gender))
                        contact.setGender(1);
                    else if("女".equals(gender))
                        contact.setGender(0);
                    else
                        contact.setGender(-1);
                }
            }
            catch (JSONException e)
            {
                WxLog.warn(TAG, e);
            }
            //地区
            try
            {
                if(rawJson.has("region"))
                    contact.setRegion(rawJson.getString("region"));
            }
            catch (JSONException e)
            {
                WxLog.warn(TAG, e);
            }

            if(rawJson.has("ext")) {//扩展属性
                try {
                    JSONArray jext = rawJson.getJSONArray("ext");
                    if (jext != null) {
                        int jextLength = jext.length();
                        // An empty array sets no list, so the contact keeps whatever list it
                        // already had.
                        if (jextLength > 0) {
                            List<IContactExt> contactExtList = new ArrayList<IContactExt>();
                            for (int i = 0; i < jextLength; i++) {
                                ContactExt contactExt = new ContactExt();
                                JSONObject json = jext.getJSONObject(i);
                                if (json.has("display_name")) {
                                    contactExt.setDisplayName(Html.fromHtml(json.getString("display_name")).toString());
                                }
                                // optInt returns 0 for a missing or non-numeric type or index
                                // instead of throwing.
                                contactExt.setType(json.optInt("type"));
                                contactExt.setIndex(json.optInt("index"));
                                if (json.has("display_content")) {
                                    contactExt.setDisplayContent(Html.fromHtml(json.getString("display_content")).toString());
                                }

                                if (json.has("action")) {
                                    contactExt.setAction(Html.fromHtml(json.getString("action")).toString());
                                }
                                // The list is attached only after the loop, so an error in any one
                                // element drops the whole extension list, not just that element.
                                contactExtList.add(contactExt);
                            }
                            contact.setContactExt(contactExtList);
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }
    }
}
