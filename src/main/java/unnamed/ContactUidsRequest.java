/*
 * Like the single-id request, but setToken stores its argument in the map under "uids", while
 * setUids stores an array in the JSON.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 多个联系人id的请求参数
 */
public class ContactUidsRequest extends CloudRequestParams
{
    public void setToken(String token)
    {
        params.put("uids", token);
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
