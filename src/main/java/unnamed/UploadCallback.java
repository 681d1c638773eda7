/*
 * Turns an upload reply's JSON into a MessageItem. onSuccess reads data.type, data.url and, if
 * present, data.thumbnail. It stores the url as the content and the thumbnail as the preview url,
 * then forwards the item. A null or missing argument, unparseable JSON, or a missing data object,
 * type or url is reported as error 254 with empty info. The wrapped callback is used without null
 * checks, so it must be non-null.
 */
package unnamed;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.MessageItem;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadCallback implements IWxCallback {
    private final static String TAG = UploadCallback.class.getSimpleName();

    private IWxCallback callback;

    public UploadCallback(IWxCallback jsonInterpret) {
        this.callback = jsonInterpret;
    }

    @Override
    public void onSuccess(Object... object) {
        if (object != null && object.length == 1 && object[0] != null) {
            String str = (String) object[0];
            WxLog.debug(TAG, str);
            try {
                JSONObject data = new JSONObject(str).getJSONObject("data");
                int type = data.getInt("type");
                String url = data.getString("url");
                String thumbnail = "";
                try {
                    // The thumbnail is optional. When it is missing it stays the empty string, and
                    // the failure is logged only for type 1 replies.
                    thumbnail = data.getString("thumbnail");
                } catch (JSONException e) {
                    if (type == 1) {
                        WxLog.warn(TAG, e);
                    }
                }
                MessageItem uploadMsg = new MessageItem();
                uploadMsg.setContent(url);
                uploadMsg.setImagePreviewUrl(thumbnail);
                callback.onSuccess(uploadMsg);
                return;
            } catch (JSONException e) {
                WxLog.warn(TAG, e);
            }
        }
        // Reached when the argument check fails or when the outer parse throws. A successful parse
        // returns before this line.
        callback.onError(254, "");
    }

    @Override
    public void onProgress(int progress) {
        callback.onProgress(progress);
    }

    @Override
    public void onError(int code, String info) {
        callback.onError(code, info);
    }
}
