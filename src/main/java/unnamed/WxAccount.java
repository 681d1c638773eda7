/*
 * Wraps a remote IEgoAccount and keeps local copies of its values. The account, id and web token
 * getters fetch a fresh value on every call and fall back to the cached copy when the remote call
 * throws RemoteException. Online and login state come from the remote side only after
 * setSwitchToService(true). Before that, the cached onlineState (initially online) or idle is
 * returned. Account ids are returned through AccountIdUtils.toLocalAccountId with
 * IMChannel.sAppId.
 */
package unnamed;

import android.os.RemoteException;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.LoginParam;
import com.alibaba.mobileim.channel.constant.WXType.WXLoginState;
import com.alibaba.mobileim.channel.constant.WXType.WXOnlineState;
import com.alibaba.mobileim.channel.exception.WXRuntimeException;
import com.alibaba.mobileim.channel.service.IEgoAccount;

public class WxAccount {
    private static final String TAG = WxAccount.class.getSimpleName();
    private static final String API_TAG = TAG + ".api";

    private String accountId;
    private String appAccount;
    private String webToken;
    private IEgoAccount egoAccount;
    private WXOnlineState onlineState;
    /**
     * Gates every state read through isSwitchToService, and starts as false.
     */
    private boolean switchToService = false;
    /**
     * Nothing in this class changes it, so isAvailable always returns true.
     */
    private boolean available = true;
    /**
     * getLoginParam hands out this same instance each time, so a caller's changes to it persist.
     */
    private LoginParam loginParam = new LoginParam();
    private boolean pcWWOnline;

    /**
     * onlineState is set before the null check. A RemoteException from the first getAccount call
     * propagates out of the constructor.
     */
    WxAccount(IEgoAccount account) throws WXRuntimeException, RemoteException {
        this.onlineState = WXOnlineState.online;
        if (account == null) {
            throw new WXRuntimeException("IWXContext object is null.");
        }
        this.egoAccount = account;

        appAccount = egoAccount.getAccount(IMChannel.sAppId);
    }

    public LoginParam getLoginParam() {
        WxLog.verbose(API_TAG, "getLoginParam");
        return loginParam;
    }

    public IEgoAccount getEgoAccount() {
        return egoAccount;
    }

    public WXOnlineState getOnlineState() {
        if (isSwitchToService()) {
            try {
                // On failure the previous cached state is kept and returned.
                onlineState = WXOnlineState.valueOf(this.egoAccount.getOnlineState());
            } catch (RemoteException e) {
                WxLog.warn(TAG, e);
            }
        }

        WxLog.info(API_TAG, "getOnlineState:" + onlineState);

        return onlineState;
    }

    public void setOnlineState(WXOnlineState type) {
        WxLog.info(API_TAG, "setOnlineState:" + type);
        try {
            // The cached state is updated even when the remote call fails, so getOnlineState then
            // reports the new value while switchToService is false.
            this.egoAccount.setOnlineState(type.getValue());
        } catch (RemoteException e) {
            WxLog.warn(TAG, e);
        }
        this.onlineState = type;
    }

    public WXLoginState getLoginState() {
        // Reported when the account is not switched to the service or the remote read fails.
        WXLoginState ret = WXLoginState.idle;

        if (isSwitchToService()) {
            try {
                ret = WXLoginState.valueOf(this.egoAccount.getLoginState());
            } catch (RemoteException e) {
                WxLog.warn(TAG, e);
            }
        }
        WxLog.info(API_TAG, "getLoginState:" + ret.getValue());

        return ret;
    }

    public String getAccount() {
        try {
            // On failure, the value from the constructor or from an earlier call is used.
            appAccount = egoAccount.getAccount(IMChannel.sAppId);
        } catch (RemoteException e) {
            WxLog.warn(TAG, e);
        }

        WxLog.debug(API_TAG, "getAccount:" + appAccount + " appId:" + IMChannel.sAppId);

        return AccountIdUtils.toLocalAccountId(appAccount, IMChannel.sAppId);
    }

    public void setWebToken(String token) {

        try {
            egoAccount.setWebTokenNew(token);
        } catch (RemoteException e) {
            WxLog.warn(TAG, e);
        }
        webToken = token;
    }

    public String getRawId() {
        try {
            // Unlike getId, this asks with 0 instead of IMChannel.sAppId, applies no local
            // conversion and throws WXRuntimeException instead of falling back.
            return egoAccount.getId(0);
        } catch (RemoteException e) {
            throw new WXRuntimeException("RemoteException");
        }
    }

    public String getId() {
        try {
            // accountId stays null until a fetch succeeds or setId runs.
            accountId = egoAccount.getId(IMChannel.sAppId);
        } catch (RemoteException e) {
            WxLog.warn(TAG, e);
        }
        WxLog.verbose(API_TAG, "getID(), id=" + accountId);

        return AccountIdUtils.toLocalAccountId(accountId, IMChannel.sAppId);
    }

    public void setId(String id) {
        WxLog.debug(API_TAG, "setID, id=" + id + " appid:" + IMChannel.sAppId);
        String lid = id;
        int appId = IMChannel.sAppId;
        // When the service is bound and isTaobaoId accepts the id, the id is converted with
        // tbIdToHupanId and sent with appId 2. The local cache is always built with
        // IMChannel.sAppId.
        if (IMChannel.isBoundWXService() && AccountIdUtils.isTaobaoId(id)) {
            lid = AccountIdUtils.tbIdToHupanId(id);
            appId = 2;
        }

        try {
            egoAccount.setId(lid, appId);
        } catch (RemoteException e) {
            WxLog.warn(TAG, e);
        }

        this.accountId = AccountIdUtils.toLocalAccountId(lid, IMChannel.sAppId);
    }

    public String getWebToken() {
        try {
            // On failure, the token last fetched or passed to setWebToken is returned.
            webToken = egoAccount.getWebTokenNew();
        } catch (RemoteException e) {
            WxLog.warn(TAG, e);
        }
        WxLog.debug(API_TAG, "getWebToken");
        return webToken;
    }

    public boolean isLoginSuccess() {
        boolean ret = false;
        if (isSwitchToService()) {
            try {
                // Reports true only when the remote login state equals the value of success.
                ret = WXLoginState.success.getValue() == egoAccount.getLoginState();
            } catch (RemoteException e) {
                // treated as not logged in
            }
        }
        WxLog.info(API_TAG, "isLoginSuccess, ret=" + ret);

        return ret;
    }

    public long getServerTime() {
        long serverTime;
        try {
            serverTime = egoAccount.getServerTime();
        } catch (RemoteException e) {
            // Without the remote clock, falls back to the device clock in milliseconds.
            serverTime = System.currentTimeMillis();
        }
        return serverTime;
    }

    private boolean isSwitchToService() {
        WxLog.info(API_TAG, "isSwitchToService :" + switchToService);
        return switchToService;
    }

    public void setSwitchToService(boolean mSwitchToService) {
        WxLog.info(API_TAG, "setSwitchToService:" + mSwitchToService);
        this.switchToService = mSwitchToService;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isPcWWOnline() {
        return pcWWOnline;
    }

    public void setPcWWOnline(boolean pcWWOnline) {
        this.pcWWOnline = pcWWOnline;
    }
}
