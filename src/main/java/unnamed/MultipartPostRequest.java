/*
 * Multipart POST built from a form map and an optional file map. The constructor makes sure a
 * wx_web_token entry exists. loadBytes then overwrites that entry with the account's current web
 * token and passes params, files, this request and the url to MultipartBodyBuilder, returning the
 * bytes it builds.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.event.IWxCallback;

import java.util.Map;

public final class MultipartPostRequest extends EgoRequest {
    private Map<String, String> params;
    private Map<String, String> fileParams;
    private String url;

    public MultipartPostRequest(WxAccount egoAccount, String url, Map<String, String> params, IWxCallback callback) {
        this(egoAccount, url, params, null, callback);
    }

    public MultipartPostRequest(WxAccount egoAccount, String url, Map<String, String> params, Map<String, String> fileParams, IWxCallback callback) {
        super(egoAccount, callback);
        this.params = params;
        this.fileParams = fileParams;
        this.url = url;
        // params must not be null. The caller's map is changed in place, so the caller also sees
        // the placeholder token when its own token is empty or missing.
        String wxWebToken = this.params.get("wx_web_token");
        if (TextUtils.isEmpty(wxWebToken)) {
            this.params.put("wx_web_token",
                    "wrongWebToken");
        }
    }

    @Override
    protected byte[] loadBytes() {
        // With no account, the token already in params is sent unchanged, whether it was supplied
        // by the caller or is the placeholder.
        if (account != null) {
            this.params.put("wx_web_token",
                    account.getWebToken());
        }
        MultipartBodyBuilder bodyBuilder = new MultipartBodyBuilder(params,
                fileParams, this, url);
        byte[] data = bodyBuilder.build();
        // A reply kept from an earlier reload is returned instead of the new one.
        if (result != null) {
            data = result;
        }
        return data;
    }

}
