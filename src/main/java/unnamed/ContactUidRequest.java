/*
 * Request parameters for contact ids: setToken puts one id into the map as "uid", and setUids puts
 * an id array into the JSON body.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 单个联系人id的请求参数
 */
public class ContactUidRequest extends CloudRequestParams
{
    /**
     * 联系人id
     */
    public void setToken(String uid)
    {
        // The base setToken is private, so this method does not replace it for signRequest.
        params.put("uid", uid);
    }

    public void setUids(JSONArray uids)
    {
        try
        {
            jsonParams.put("uids", uids);
        }
        catch(JSONException e)
        {

        }
    }


}
