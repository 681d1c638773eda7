/*
 * Serves one account's state to the channel's clients through the IEgoAccount binder stub. The id
 * starts as the account name; both getters turn their stored value into a local id for the
 * caller's appId through AccountIdUtils on every read. Login state, online state and the clock
 * offset are single volatile fields, while the token fields are read and written only under the
 * object's lock. Server time is kept as an offset from the device clock, so it keeps advancing
 * between server replies.
 */
package com.alibaba.mobileim.channel.service;

import com.alibaba.mobileim.channel.constant.WXType;

import unnamed.AccountIdUtils;

/**
 * The channel service's record of one IM account: its id, login and online state, the tokens the
 * server issued and the offset of the server's clock.
 */
public class WXContextDefault extends IEgoAccount.Stub {
    private final String account;
    /**
     * Volatile, so an id set on one binder thread is seen by getId on another.
     */
    private volatile String id;
    /**
     * Held as the enum's int value, which is the form getLoginState returns across the interface.
     */
    private volatile int loginState = WXType.WXLoginState.idle.getValue();
    private volatile int onlineState = WXType.WXOnlineState.online.getValue();
    /**
     * Milliseconds to add to the device clock to get the server's clock; it is zero until
     * setServerTime runs, so until then getServerTime is plain device time.
     */
    private volatile long serverTimeOffset;
    private String webToken;
    private String cloudToken;
    private String cloudUniqKey;
    private long cloudExpire;
    private long cloudTokenTime;

    public WXContextDefault(String account) {
        this.account = account;
        this.id = account;
    }

    @Override
    public String getAccount(int appId) {
        return AccountIdUtils.toLocalAccountId(account, appId);
    }

    @Override
    public String getId(int appId) {
        return AccountIdUtils.toLocalAccountId(id, appId);
    }

    @Override
    public void setId(String id, int appId) {
        // appId is ignored here: the raw id is stored, and getId converts it for each appId when
        // read.
        this.id = id;
    }

    @Override
    public int getLoginState() {
        return loginState;
    }

    /**
     * Package-private and not part of the interface, so only code in this package changes the
     * login state.
     */
    void setLoginState(WXType.WXLoginState state) {
        loginState = state.getValue();
    }

    @Override
    public int getOnlineState() {
        return onlineState;
    }

    @Override
    public void setOnlineState(int state) {
        onlineState = state;
    }

    @Override
    public synchronized String getWebTokenNew() {
        return webToken;
    }

    @Override
    public synchronized void setWebTokenNew(String token) {
        webToken = token;
    }

    @Override
    public long getServerTime() {
        return System.currentTimeMillis() + serverTimeOffset;
    }

    /**
     * For example, a server time of 1,000,500 read when the device clock is 1,000,000 stores 500;
     * a later device reading of 1,002,000 then gives 1,002,500.
     */
    void setServerTime(long serverTime) {
        serverTimeOffset = serverTime - System.currentTimeMillis();
    }

    @Override
    public synchronized String getCloudToken() {
        return cloudToken;
    }

    @Override
    public synchronized void setCloudToken(String token) {
        cloudToken = token;
    }

    @Override
    public synchronized String getCloudUniqKey() {
        return cloudUniqKey;
    }

    @Override
    public synchronized void setCloudUniqKey(String uniqKey) {
        cloudUniqKey = uniqKey;
    }

    @Override
    public synchronized long getCloudExpire() {
        return cloudExpire;
    }

    @Override
    public synchronized void setCloudExpire(long expire) {
        cloudExpire = expire;
    }

    @Override
    public synchronized long getCloudTokenTime() {
        return cloudTokenTime;
    }

    @Override
    public synchronized void setCloudTokenTime(long time) {
        cloudTokenTime = time;
    }
}
