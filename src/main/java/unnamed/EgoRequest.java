/*
 * Abstract base for requests whose raw JSON reply is checked before it reaches the caller's
 * IWxCallback. onSuccess reads a "code" field, or failing that a "retCode" field, and either
 * forwards the JSON, reports an error, or calls refreshToken on code 410 or retCode 1.
 * refreshToken asks ChannelManager for a web token through WebTokenCallback and blocks on the
 * shared static tokenLock until that callback calls notifyWaiters. It then calls the subclass's
 * loadBytes again and passes the reloaded text back through onSuccess, with tokenRequested
 * allowing only one refresh per instance.
 */
package unnamed;

import static unnamed.WxLog.debug;
import static unnamed.WxLog.info;
import static unnamed.WxLog.warn;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspGetToken;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

abstract class EgoRequest implements IWxCallback, Runnable {
    private static final String logTag = EgoRequest.class.getSimpleName();
    /**
     * Static, so every instance shares it: a thread blocked in refreshToken is released by
     * whichever WebTokenCallback calls notifyWaiters on this object.
     */
    private static NotifyWaiter tokenLock = new NotifyWaiter();

    protected WxAccount account;
    /**
     * Holds the bytes from the reload in refreshToken.
     */
    protected byte result[];

    private IWxCallback callback;
    /**
     * Set after the first refresh, so a reloaded reply that again asks for a refresh ends in error
     * 255 instead of looping.
     */
    private boolean tokenRequested;

    protected EgoRequest(WxAccount account, IWxCallback callback) {
        this.account = account;
        this.callback = callback;
    }

    /**
     * Subclasses fetch the raw reply here; refreshToken treats null as error 8 and otherwise
     * decodes the bytes as UTF-8.
     */
    protected abstract byte[] loadBytes();

    @Override
    public void onSuccess(Object... obj) {
        // Exactly one reply object is required. With no callback, onError forwards nothing, so the
        // reply is dropped.
        if ((callback == null) || (obj == null) || obj.length != 1) {
            onError(11, "");
            return;
        }

        // The single argument must be a String; any other type throws ClassCastException, which is
        // not caught here.
        String jsonStr = (String) obj[0];
        info(logTag, "result:" + jsonStr);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj == null) {
                onError(11, "");
                return;
            }
            // "code" is checked first, so when both fields are present only "code" decides; for
            // example {"code":410,"retCode":0} leads to refreshToken.
            if (jsonObj.has("code")) {
                int retCode = jsonObj.getInt("code");
                if ((200 == retCode) || (0 == retCode)) {
                    callback.onSuccess(jsonStr);
                    return;
                }
                if (410 == retCode) {
                    refreshToken();
                    return;
                }

                // If "msg" is missing, getString throws JSONException and the catch turns it into
                // error 11.
                String errMsg = jsonObj.getString("msg");
                onError(retCode, errMsg);
                return;
            } else if (jsonObj.has("retCode")) {
                int retCode = jsonObj.getInt("retCode");
                if ((0 == retCode) || (200 == retCode)) {
                    callback.onSuccess(jsonStr);
                    return;
                }
                if (1 == retCode) {
                    refreshToken();
                    return;
                }

                String errMsg = jsonObj.getString("msg");
                onError(retCode, errMsg);
                return;
            } else {
                // A reply with neither field counts as success and is passed on unchanged.
                callback.onSuccess(jsonStr);
            }
        } catch (JSONException e) {
            warn(logTag, e);
            onError(11, "");
        }
    }

    @Override
    public void onError(int err, String msg) {
        if (callback != null) {
            callback.onError(err, msg);
        }
    }

    @Override
    public void onProgress(int progress) {
        if (callback != null) {
            callback.onProgress(progress);
        }
    }

    protected void refreshToken() {
        if (tokenRequested) { // refresh token only once
            onError(255, "");
            return;
        }

        try {
            // A token is requested and the thread blocked only when await returns true; otherwise
            // the code goes straight to the reload.
            if (tokenLock.await()) {
                ChannelManager
                        .getInstance()
                        .getToken(account, new WebTokenCallback(), WXType.WXAppTokenType.webToken, 10, null);
                // WebTokenCallback calls notifyWaiters on success, on a missing or unparsable
                // token and in onError, which releases this wait.
                tokenLock.waitForNotify();
            }
        } catch (InterruptedException e) {
            // An interruption is only logged; the reload still runs.
            warn(logTag, e);
        }

        // Set before the reload, so if the reloaded reply again yields code 410, onSuccess
        // re-enters refreshToken and gets error 255.
        tokenRequested = true;
        result = loadBytes(); // reload
        if (result == null) {
            onError(8, "");
        } else {
            // The reloaded reply goes through the same code checks as the first one.
            onSuccess(new String(result, StandardCharsets.UTF_8));
        }
    }


    @Override
    public void run() {
        loadBytes();
    }


    class WebTokenCallback implements IWxCallback {
        private WebTokenCallback() {
        }

        @Override
        public void onSuccess(Object... objs) {
            if (objs == null || objs.length != 1) {
                try {
                    tokenLock.notifyWaiters();
                } catch (InterruptedException e) {
                }
                return;
            }

            // The token string is itself JSON whose "wx_web_token" field is stored on the account.
            ImRspGetToken rspGetToken = (ImRspGetToken) objs[0];
            if (rspGetToken != null) {
                debug(logTag,
                        "ReqGetToken retcode:" + rspGetToken.getRetcode()
                                + " type:" + rspGetToken.getType());
            }
            if (rspGetToken != null) {
                String token = rspGetToken.getToken();
                if (!TextUtils.isEmpty(token)) {
                    try {
                        JSONObject tokenJSON = new JSONObject(token);
                        if (tokenJSON == null || !tokenJSON.has("wx_web_token")) {
                            try {
                                tokenLock.notifyWaiters();
                            } catch (InterruptedException e) {
                            }
                            return;
                        }
                        String webToken = tokenJSON.getString("wx_web_token");
                        // With a null account the token is dropped, but the waiter is still
                        // released.
                        if (account != null) {
                            account.setWebToken(webToken);
                        }
                        try {
                            tokenLock.notifyWaiters();
                        } catch (InterruptedException e) {
                        }
                        return;
                    } catch (JSONException jsonError) {
                        try {
                            tokenLock.notifyWaiters();
                        } catch (InterruptedException e) {
                        }
                        return;
                    }
                }
            }

            // Reached when the response or its token string is null or empty.
            try {
                tokenLock.notifyWaiters();
            } catch (InterruptedException e) {
            }
        }

        @Override
        public void onError(int err, String msg) {
            debug(logTag, "ReqGetToken onError:" + err + " " + msg);
            try {
                tokenLock.notifyWaiters();
            } catch (InterruptedException e) {
            }
        }

        @Override
        public void onProgress(int progress) {
        }
    }
}
