/*
 * Adds the recent-contact fields count, site and begin time, each written both to the string map
 * and to the JSON body, with numbers stored in the map as decimal strings.
 */
package unnamed;

import org.json.JSONException;

/**
 * 获取最近联系人的请求参数
 */
public class LatestContactRequest extends CloudRequestParams
{

    /**
     * 获取联系人的个数
     */
    public void setCount(int count)
    {
        params.put("count", Integer.toString(count));

        try
        {
            jsonParams.put("count", count);
        }
        catch(JSONException e)
        {

        }
    }

    /**
     * 请求的站点
     * @param token 多个以逗号分隔
     */
    public void setToken(String token)
    {
        // Stored under "site", not "token"; the signature from signRequest keeps its own key
        // because the base setToken is private.
        params.put("site", token);

        try
        {
            jsonParams.put("site", token);
        }
        catch(JSONException e)
        {

        }
    }

    /**
     * 最近联系人的起始时间
     */
    public void setBeginTime(long btime)
    {
        params.put("btime", String.valueOf(btime));

        try
        {
            jsonParams.put("btime", btime);
        }
        catch(JSONException e)
        {

        }
    }
}
