/*
 * Wraps another callback and turns a raw text reply into a user id before passing it on. The id is
 * the text between the first pair of single quotes, counted from "realcid='" when that marker is
 * present. On success it forwards the shortened id plus the raw text; any reply that is rejected
 * or cannot be parsed goes to onError instead.
 */
package unnamed;

import com.alibaba.mobileim.channel.event.IWxCallback;

/**
 * 获取用户id的回调
 *
 */
public class ContactIdCallback implements IWxCallback
{
    private IWxCallback callback;

    public ContactIdCallback(IWxCallback callback)
    {

        this.callback = callback;
    }

    @Override
    public void onSuccess(Object... result)
    {
        if(callback != null)
        {
            // A null or empty result is reported as error 1 with empty text.
            if (result != null && result.length != 0)
            {
                try
                {
                    // A first element that is not a String throws ClassCastException, which is
                    // caught below and reported as error 255.
                    String tempResult = (String)result[0];
                    // Replies of eight characters or fewer count as errors and are passed back as
                    // the error text.
                    if(tempResult.length() <= 8){
                        onError(255, (String) result[0]);
                        return;
                    }
                    // Example: "x realcid='abc12' y" is cut to "realcid='abc12' y" and split into
                    // "realcid=", "abc12", " y", which yields the id "abc12".
                    if(tempResult.indexOf("realcid='")!=-1){
                        tempResult = tempResult.substring(tempResult.indexOf("realcid='"));
                    }
                    String[] tempResultArray = tempResult.split("'");//解析返回的id
                    if (tempResultArray.length > 1)
                    {
                        String userID = tempResultArray[1].trim();
                        if (!userID.equals("cntaobaounknown")) // 未知账号时不回调成功
                        {
                            callback.onSuccess(AccountIdUtils.getShortUserId(userID),result[0]);
                            return;
                        }
                    }
                }
                catch (Exception e) {
                }
                onError(255,(String)result[0]);
            }
            else
                onError(1, "");


        }
    }

    @Override
    public void onProgress(int data)
    {

    }

    @Override
    public void onError(int retcode, String data)
    {
        if(callback != null)
        {
            callback.onError(retcode, data);
        }
    }
}
