/*
 * Parses one profile reply into a ProfileContact. It reads the "data" object, requires its
 * "user_nick", takes the background image, identity and shop name from the optional "ext_sp"
 * object, then lets parseContact fill the common fields. unpackData returns 0 on success, and -1
 * on null input or any JSONException; getContact returns the contact afterwards.
 */
package unnamed;

import android.text.Html;

import com.alibaba.mobileim.channel.itf.JsonPacker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析个人资料
 */
class ContactInfoPacker extends ContactParser implements JsonPacker
{

    private final static String TAG = ContactInfoPacker.class.getSimpleName();
    //解析出来的
    private ProfileContact contact;

    protected ContactInfoPacker()
    {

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
                WxLog.info(TAG, "ContactInfoPacker result:" + result);
                JSONObject json = new JSONObject(result);

                json = json.getJSONObject("data");

                String user_nick = json.getString("user_nick");
                // A missing user_nick throws here, so unpackData returns -1 before any contact is
                // built.
                AccountIdUtils.decodeAccountId(user_nick);


                // If a later ext_sp read throws, this partly filled contact stays readable through
                // getContact while unpackData returns -1.
                contact = new ProfileContact();

                if(json.has("ext_sp")) {
                    JSONObject ext_sp = json.getJSONObject("ext_sp");

                    if(ext_sp.has("bg_image"))
                        contact.setBgImg(ext_sp.getString("bg_image"));

                    if(ext_sp.has("user_identity")) {
                        contact.setUserIdentity(ext_sp.getInt("user_identity"));
                    }

                    if (ext_sp.has("shop_name")) {//店铺名字
                        // Html.fromHtml turns the markup into plain text, so tags and entities in
                        // the shop name never reach the stored name.
                        String shop_name = Html.fromHtml(ext_sp.getString("shop_name")).toString();
                        contact.setShopName(shop_name);
                    }
                }

                //解析联系人信息
                parseContact(contact, json);


                return 0;
            }
            catch (JSONException e)
            {
                WxLog.warn(TAG, e);
            }
        }
        return -1;

    }


    public ProfileContact getContact() {
        return contact;
    }
}
