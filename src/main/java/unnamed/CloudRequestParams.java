/*
 * Builds the parameters of a cloud request twice over: as a string map for form posts and as a
 * JSON object for a JSON body. The constructor seeds both with defaults, and subclasses add their
 * own fields. signRequest hashes a token from the caller's credentials and the server time. A
 * caller then reads the form its transport needs, getParams for the map or toJsonString for the
 * JSON text, so all setters must run before that read.
 */
package unnamed;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

abstract class CloudRequestParams
{
    /**
     * Sent only in the string map; the JSON object gets no version field.
     */
    private static String VERSION = "2";


    /**
     * Every value here is a string, so numeric fields such as now are stored through
     * String.valueOf.
     */
    Map<String, String> params;
    JSONObject jsonParams;

    public CloudRequestParams()
    {
        params = new HashMap<String, String>();
        jsonParams = new JSONObject();

        // The two sets of defaults differ: the map's appid is the literal "wx_android" while the
        // JSON takes IMChannel.getAppId(), and only the JSON gets a default actor and optype.
        params.put("version", VERSION);
        params.put("appid", "wx_android");
        params.put("out", "mobile");
        params.put("charset", "UTF-8");
        params.put("richflag", "1");


        try
        {
            jsonParams.put("actor", "");
            jsonParams.put("appid", IMChannel.getAppId());
            jsonParams.put("device", WXType.WXDevType.androidphone.getValue());
            jsonParams.put("optype", 0);
            jsonParams.put("out", "mobile");
            jsonParams.put("richflag", "1");
        }
        catch(JSONException e)
        {

        }
    }

    private void setToken(String token)
    {
        params.put("token", token);

        try
        {
            jsonParams.put("token", token);
        }
        catch(JSONException e)
        {

        }
    }

    /**
     * Writes only the map, while the int overload writes only the JSON, so a caller sets the one
     * that matches its transport.
     */
    @Deprecated
    public void setOpType(String type)
    {
        params.put("optype", type);
    }

    public void setOpType(int type)
    {
        try
        {
            jsonParams.put("optype", type);
        }
        catch(JSONException e)
        {

        }
    }

    public void setActor(String actor)
    {
        params.put("actor", actor);

        try
        {
            jsonParams.put("actor", actor);
        }
        catch(JSONException e)
        {

        }
    }

    public void setKey(String uniqKey)
    {
        params.put("key", uniqKey);


        try
        {
            jsonParams.put("key", uniqKey);
        }
        catch(JSONException e)
        {

        }
    }

    public void setNow(long now)
    {
        params.put("now", String.valueOf(now));

        try
        {
            jsonParams.put("now", now);
        }
        catch(JSONException e)
        {

        }
    }

    public Map<String, String> getParams()
    {
        return params;
    }

    public String toJsonString()
    {
        return jsonParams.toString();
    }

    /**
     * Hashes, through KeyUtil.md5, the fixed key followed by oToken, "wx_android", serverTime and
     * actor; for example oToken "t", serverTime 1700 and actor "a" append "twx_android1700a" after
     * the key.
     */
    public void signRequest(String oToken, long serverTime, String actor)
    {
        final String tokenKey = "TOKEN_SALT_PLACEHOLDER";
        StringBuilder calcStringBuilder = new StringBuilder();
        calcStringBuilder.append(tokenKey);
        calcStringBuilder.append(oToken);
        calcStringBuilder.append("wx_android");
        calcStringBuilder.append(serverTime);
        calcStringBuilder.append(actor);

        // Calls the private setToken, so the public setToken methods of subclasses, which write
        // other keys, never receive the signature.
        setToken(KeyUtil.md5(calcStringBuilder.toString()));

    }
}
