/*
 * Keeps two kinds of state. The fields the server reads go into one JSONObject as they are set,
 * while the allot URL, last IP and listener are plain fields that never enter it. pwdType and
 * appId are held both ways, so their getters need not parse the JSON. toJson returns that same
 * JSONObject rather than a copy, so a setter called later still changes what it returned.
 */
package com.alibaba.mobileim.channel;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.service.IIChannelListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a login carries to the channel service: the credentials of one password type, the client's
 * description, the allot server and last server address, and the listener for the login's events.
 * The fields the IM server reads go out as the login request's JSON.
 */
public class LoginParam {
    private final JSONObject fields = new JSONObject();
    private int pwdType;
    private int appId;
    private String allotUrl;
    private String lastIp;
    private IIChannelListener listener;

    private void put(String key, Object value) {
        try {
            // putOpt ignores a null value, so setting a key to null leaves any earlier value of
            // that key in place. A JSONException is rethrown unchecked, so the setters declare no
            // checked exception.
            fields.putOpt(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public WXType.WXPwdType getPwdType() {
        // An unset type reads as 0 and so as password. A number with no matching constant, for
        // example 9, gives null.
        return WXType.WXPwdType.valueOf(pwdType);
    }

    public void setPwdType(int pwdType) {
        this.pwdType = pwdType;
        put("pwdType", pwdType);
    }

    public String getPassword() {
        // With a null fallback, a key that was never set reads as null rather than an empty
        // string.
        return fields.optString("password", null);
    }

    public void setPassword(String password) {
        put("password", password);
    }

    public String getAuthCode() {
        return fields.optString("authCode", null);
    }

    public String getAuthUrl() {
        return fields.optString("authUrl", null);
    }

    public String getToken() {
        return fields.optString("token", null);
    }

    public void setToken(String token) {
        put("token", token);
    }

    public String getSsoParam() {
        return fields.optString("ssoParam", null);
    }

    public void setSsoParam(String ssoParam) {
        put("ssoParam", ssoParam);
    }

    public void setSessionId(String sessionId) {
        put("sessionId", sessionId);
    }

    public void setSecret(String secret) {
        put("secret", secret);
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
        put("appId", appId);
    }

    public void setWxVersion(String wxVersion) {
        put("wxVersion", wxVersion);
    }

    public void setAllotType(byte allotType) {
        put("allotType", allotType);
    }

    public String getAllotUrl() {
        return allotUrl;
    }

    public void setAllotUrl(String allotUrl) {
        this.allotUrl = allotUrl;
    }

    public void setOsType(String osType) {
        put("osType", osType);
    }

    public void setOsVer(String osVer) {
        put("osVer", osVer);
    }

    public void setDevType(byte devType) {
        put("devType", devType);
    }

    public String getLastIp() {
        return lastIp;
    }

    public void setLastIp(String lastIp) {
        this.lastIp = lastIp;
    }

    public IIChannelListener getListener() {
        return listener;
    }

    public void setListener(IIChannelListener listener) {
        this.listener = listener;
    }

    /** The login request's fields, as JSON; the account is added by the channel. */
    public JSONObject toJson() {
        // Holds only the keys set so far. A setter that was never called, or was only given null,
        // adds no key.
        return fields;
    }
}
