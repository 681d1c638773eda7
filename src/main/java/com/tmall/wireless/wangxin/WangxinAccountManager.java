/*
 * Manages login of the app's signed-in user to an IM channel and passes the outcome on to
 * registered listeners. ssoLogin reads the current account and returns early when the channel
 * already holds that user or is mid-login; otherwise it calls login. login creates a fresh ego
 * account, runs WxLoginThread on a new thread and posts a 15 s timeout to a main-looper Handler.
 * The thread fills LoginParam, for trust tokens with signed JSON from getSsoParam, and registers
 * this singleton as login notifier, so SDK callbacks arrive here, cancel the timeout and notify
 * listeners. If the channel is unbound, the thread rebinds and retries ssoLogin after 3 s.
 */
package com.tmall.wireless.wangxin;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.taobao.util.TaoLog;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.LoginParam;
import com.alibaba.mobileim.channel.MessageDispatcher;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.ILoginCallback;
import com.tmall.wireless.common.application.TMGlobals;
import com.tmall.wireless.util.TMStaUtil;
import com.tmall.wireless.wangxin.utils.TMWangxinAppMonitor;
import com.tmall.wireless.wangxin.utils.WangXinUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import mtopsdk.mtop.global.SDKConfig;
import mtopsdk.security.ISign;

import unnamed.DeviceUtils;
import unnamed.EnvConfigManager;
import unnamed.AccountInfo;
import unnamed.NetworkUtils;
import unnamed.TimeUtils;
import unnamed.AccountManager;
import unnamed.WxAccount;
import unnamed.AccountIdUtils;

/**
 * @description 旺信账号登录管理
 */
public class WangxinAccountManager implements Handler.Callback, ILoginCallback {

    /**
     * Handler message id; the timeout message is posted by login and cancelled by onFail,
     * onLoginSuccess, onReLoginSuccess and logout.
     */
    private static final int MESSAGE_LOGIN_TIMEOUT = 1000;
    /**
     * Time in milliseconds between starting a login and treating it as failed.
     */
    private static final int DELAY_MILLIS = 15000;
    /**
     * Posted by WxLoginThread with a 3000 ms delay when the channel is not bound, and handled by
     * calling ssoLogin again.
     */
    private static final int MESSAGE_RETRY = 1001;
    /**
     * Bound to the main looper in the constructor, so handleMessage runs on the main thread even
     * when messages are posted from WxLoginThread.
     */
    private Handler mHandler;
    /**
     * Set true when the socket login call returns or onLogining arrives, and false on failure,
     * force disconnect or success callbacks.
     */
    private boolean isLogining = false;// 是否正在登录旺信
	// 维持单例
    static class WxAccountManagerHolder {
        /**
         * Created on first access to the holder class, which happens on the first getInstance or
         * create call, so a single instance exists.
         */
        private static final WangxinAccountManager INSTANCE = new WangxinAccountManager();

        private WxAccountManagerHolder() {
        }
    }

    /**
     * Ego account of the latest login attempt; replaced by each login call and set to null by
     * logout only when the channel is bound.
     */
    private WxAccount wxAccount;
    /**
     * Created lazily by addLoginListener; until then it is null and every notify and remove call
     * does nothing.
     */
    private List<IWxLoginCallback> loginCallbackList;

    public static WangxinAccountManager getInstance() {
        return WxAccountManagerHolder.INSTANCE;
    }

    /**
     * Returns the same singleton as getInstance; no new object is built.
     */
    public static WangxinAccountManager create(){
        return WxAccountManagerHolder.INSTANCE;
    }

    private WangxinAccountManager() {
        // Passing this as the callback routes both message ids to handleMessage.
        mHandler = new Handler(Looper.getMainLooper(), this);
    }

    public WxAccount getEgoAccount() {
        return wxAccount;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_LOGIN_TIMEOUT:// 如果超过15s，认为timeout
                // Timeout path: logout cancels the timeout and ends the socket session, then any
                // pending retry is dropped so it cannot restart login after the failure is
                // reported.
                logout();
                mHandler.removeMessages(MESSAGE_LOGIN_TIMEOUT);
                mHandler.removeMessages(MESSAGE_RETRY);
                // onFail passes LOGIN_FAIL_TIME_OUT through unchanged to listeners instead of
                // mapping it to the generic ERROR.
                onFail(ITMWangxinConstants.LOGIN_FAIL_TIME_OUT, null);
                break;
            case MESSAGE_RETRY:// 如果预防性登录，还不成功，只能主动重新登录
                mHandler.removeMessages(MESSAGE_RETRY);
                // ssoLogin may start a new login thread and post a new 15 s timeout.
                ssoLogin();
                break;
            default:
                break;
        }
        // Returning false lets the Handler fall through to its own handleMessage, which does
        // nothing for a plain Handler.
        return false;
    }

    /**
     * @function add wxLogin Callback
     */
    public void addLoginListener(IWxLoginCallback callback) {
        // Wrapped with Collections.synchronizedList so each single add, remove and contains call
        // locks the list.
        if (loginCallbackList == null) {
            loginCallbackList = Collections.synchronizedList(new ArrayList<IWxLoginCallback>());
        }
        // Duplicates by equals are skipped, so a listener registered twice is notified once and
        // one remove drops it.
        if (!loginCallbackList.contains(callback)) {
            loginCallbackList.add(callback);
        }
    }

    /**
     * @function remove wxLogin Callback
     */
    public void removeLoginListener(IWxLoginCallback callback) {
        if (loginCallbackList != null) {
            loginCallbackList.remove(callback);
        }
    }

    /**
     * @function 通知外部：wangxin login failed
     */
    public void invokeLoginFailed(int errorCode) {
        if (loginCallbackList != null) {
            // Iterates over a copy, so a listener that removes itself inside onFail does not
            // disturb the loop; the boolean each listener returns is ignored.
            for (IWxLoginCallback callback : new ArrayList<IWxLoginCallback>(loginCallbackList)) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        }
    }

    /**
     * @function 通知外部：wangxin login success
     */
    public void invokeLoginSuccess(String userId, String nickName) {
        /*------------- 发广播，请求最近联系人信息 -------------*/
        Intent in = new Intent();
        // The broadcast is sent before listeners are notified, on every success including
        // re-login.
        in.setAction("com.tmall.wireless.wangxin.WANGXIN_LAST_USER_INFORMATION_REQUEST");
        TMGlobals.getApplication().sendBroadcast(in);

        if (loginCallbackList != null) {
            for (IWxLoginCallback callback : new ArrayList<IWxLoginCallback>(loginCallbackList)) {
                if (callback != null) {
                    callback.onLoginSuccess(userId, nickName);
                }
            }
        }
    }

    /**
     * @function 判断当前登录的用户与需要登录的用户是否一致
     */
    public boolean isWxLogin(String nick) {
        boolean result = false;
        // True only if the channel is bound, has a current account, the ego account reports
        // success and that account's derived nick equals nick; nick must be non-null on that path
        // because equals is called on it.
        if (IMChannel.isBoundSuccess()) {
            String account_im = IMChannel.getCurrentAccount();
            if (!TextUtils.isEmpty(account_im)) {
                String userNick = WangXinUtils.getTaobaoNick(account_im);
                if (wxAccount != null && wxAccount.isLoginSuccess() && nick.equals(userNick)) {
                    return true;
                }
            }
        }
        return result;
    }

    /**
     * @function: 判断旺信是否已登录
     */
    public boolean isWxLogin() {
        // Unlike the overload, this does not check which user holds the channel.
        return IMChannel.isBoundSuccess() && wxAccount != null && wxAccount.isLoginSuccess();
    }

    /**
     * @function 使用sid登录
     */
    public boolean ssoLogin() {
		// 如果旺信crash了，就无需执行下面的逻辑
        WangxinServiceControler.getInstance().prepare();

        // The flag is static and set by WxLoginThread when the socket login throws, so after one
        // such throw every later call returns false without trying to log in.
        if (WangxinServiceControler.getInstance().isWangXinCrash) {
            return false;
        }

        AccountManager acm = AccountManager.getInstance();
        AccountInfo accountInfo = acm.getAccountInfo();
        // Any call that gets past the crash check returns true, whether a login was started,
        // already done, in progress, or the session was just logged out for lack of a nick.
        if (accountInfo != null && !TextUtils.isEmpty(accountInfo.getNick())) {
            String userNick = accountInfo.getNick();
            String account_im = IMChannel.getCurrentAccount();
            if (!TextUtils.isEmpty(account_im)) {
                String imUserNick = WangXinUtils.getTaobaoNick(account_im);
                // Example: app nick "a" with a channel account deriving to "a" and a successful
                // ego account returns at once; an ego account in the logining state also returns;
                // any other case logs out the channel account before a new trust-token login.
                if (wxAccount != null && wxAccount.isLoginSuccess() && userNick.equals(imUserNick)) {
                    return true;
                } else if (wxAccount != null && wxAccount.getLoginState() == WXType.WXLoginState.logining) {
                    return true;
                } else {
                    IMChannel.getSocketApi().logoutCurrentAccount();
                }
            }
            // This line is reached even when the channel has no current account. In that case
            // logoutCurrentAccount() is not called first.
            login(userNick, null, WXType.WXPwdType.trust_token.getValue());
            return true;
        } else {
            // With no nick the event is recorded and the channel session is logged out, but no
            // login is started.
            TMStaUtil.commitEvent("Page_Wangxin", 2201, "ssologin", "ssologin user nick is null", "isLogin: " + acm.isLogin(), new String[]{"isNetworkConnected:" + NetworkUtils.isNetworkConnected(TMGlobals.getApplication())});
            IMChannel.getSocketApi().logoutCurrentAccount();
            return true;
        }
    }

    /**
     * Only called from ssoLogin, always with a null password and the trust-token type.
     */
    private void login(final String userId, final String password, final int type) {
        // An empty id returns before the timeout is posted, so no timeout failure follows this
        // case.
        if (TextUtils.isEmpty(userId)) {
            TMStaUtil.commitEvent("Page_Wangxin", 2201, "login", "ssologin user nick is null", "isLogin: " + AccountManager.getInstance().isLogin(),
                    new String[]{"isNetworkConnected:" + NetworkUtils.isNetworkConnected(TMGlobals.getApplication())});
            return;
        }
        // The field is replaced before the thread starts, so onLoginSuccess compares against this
        // new account.
        wxAccount = IMChannel.createEgoAccount(AccountIdUtils.toHupanId(userId));
        Thread login_thread = new Thread(new WxLoginThread(wxAccount, userId, password, type));
        login_thread.start();
        // If no SDK callback cancels this within DELAY_MILLIS, handleMessage reports
        // LOGIN_FAIL_TIME_OUT.
        mHandler.sendEmptyMessageDelayed(MESSAGE_LOGIN_TIMEOUT, DELAY_MILLIS);
    }

    /**
     * @function 退出旺信
     */
    public void logout() {
        // Cancelled first so an explicit logout is not later reported as a timeout, even when the
        // early return below is taken.
        mHandler.removeMessages(MESSAGE_LOGIN_TIMEOUT);
        try {
            // When the controller reports status 2, nothing is logged out and wxAccount is kept.
            if (WangxinServiceControler.getInstance().getSdkEnableStatus() == 2) {
                return;
            }
            if (IMChannel.isBoundSuccess()) {
                IMChannel.getSocketApi().logoutCurrentAccount();
                wxAccount = null;
            }
        } catch (Exception e) {
        }

    }

    /**
     * @desc 统一登录
     */
    class WxLoginThread implements Runnable {

        /**
         * Captured at construction, so a later login that replaces the outer wxAccount does not
         * change which account this run logs in.
         */
        private WxAccount wxAccountInner;
        private String userId;
        private String password;
        private int type;

        public WxLoginThread(WxAccount wxAccount, String userId, String password, int type) {
            this.wxAccountInner = wxAccount;
            this.userId = userId;
            this.password = password;
            this.type = type;
        }

        @Override
        public void run() {
            // Needs an account and either a bound channel or a bound service; otherwise the else
            // branch rebinds and schedules a retry.
            if (wxAccountInner != null && (IMChannel.isBoundSuccess() || IMChannel.isBoundWXService())) {

                LoginParam loginParam = wxAccountInner.getLoginParam();

                wxAccountInner.setId(AccountIdUtils.toHupanId(userId));

                AccountManager am = AccountManager.getInstance();
                AccountInfo loginInfo = am.getAccountInfo();

                int type_token = WXType.WXPwdType.token.getValue();
                int type_trust_token = WXType.WXPwdType.trust_token.getValue();

                // For token and trust-token types a missing loginInfo or loginParam skips filling
                // the parameters, but the socket login below still runs.
                if (type == type_token) {
                    if (loginInfo != null && loginParam != null) {
                        loginParam.setToken(loginInfo.getToken());
                    }
                } else if (type == type_trust_token) {
                    if (loginInfo != null && loginParam != null) {
                        TaoLog.Loge("WangxinAccountManager", "login by trusttoken:");
                        try {
                            // sign为空时需要上报
                            ISign signInstance = SDKConfig.getInstance().getGlobalSign();
                            // A null global signer ends this run after recording an event; onFail
                            // is not called, so listeners only learn of it through the pending
                            // timeout.
                            if (null == signInstance) {
                                TMStaUtil.commitEvent("Page_Wangxin", 2201, "login fail", "sign==null", "isLogin: " + AccountManager.getInstance().isLogin(), new String[]{"isNetworkConnected:" + NetworkUtils.isNetworkConnected(TMGlobals.getApplication())});
                                return;
                            }
                            // Exceptions from getSsoParam are caught below, recorded with their
                            // message, and end the run the same way.
                            loginParam.setSsoParam(getSsoParam(loginInfo));
                        } catch (Exception e) {
                            TMStaUtil.commitEvent("Page_Wangxin", 2201, "login fail", "crash", "isLogin: " + AccountManager.getInstance().isLogin(), new String[]{e.getMessage()});
                            return;
                        }
                        loginParam.setPwdType(WXType.WXPwdType.trust_token.getValue());
                    }
                } else {
                    // Any other type is treated as a password login and needs a non-empty password
                    // and a LoginParam.
                    if (TextUtils.isEmpty(password) || loginParam == null) {
                        TMStaUtil.commitEvent("Page_Wangxin", 2201, "TextUtils.isEmpty(password) || loginParam == null ", "ssologin user nick is null", "isLogin: " + AccountManager.getInstance().isLogin(), new String[]{"isNetworkConnected:" + NetworkUtils.isNetworkConnected(TMGlobals.getApplication())});
                        return;
                    }
                    loginParam.setPassword(password);
                    loginParam.setPwdType(WXType.WXPwdType.password.getValue());
                }
                // The dispatcher sends chat messages to WangxinModel and login events to this
                // singleton, which is how onFail, onLoginSuccess and the other callbacks below are
                // reached.
                MessageDispatcher dispathcer = new MessageDispatcher(wxAccountInner, TMGlobals.getApplication());
                dispathcer.addMessageCallback(WangxinModel.getInstance());
                dispathcer.addLoginNotify(WangxinAccountManager.getInstance());

                try {
                    // Uses the server address saved by onServerAddressNotify.
                    IMChannel.getSocketApi().login(wxAccountInner, dispathcer, WxPref.getServerAddress());
                    isLogining = true;
                } catch (Throwable t) {
                    // Listeners receive this as the generic ERROR, since onFail maps -3; the
                    // static crash flag then makes later ssoLogin calls return false.
                    WangxinAccountManager.this.onFail(-3, null);
                    WangxinServiceControler.isWangXinCrash = true;
                }

            } else {// 当预防性登录检测到未成功，需要重现绑定service,并且间隔时间重现发送统一登录消息
                // The retry calls ssoLogin on the main thread after 3000 ms; the 15 s timeout
                // posted by login stays pending meanwhile.
                WangxinServiceControler.getInstance().bindService();
                mHandler.sendEmptyMessageDelayed(MESSAGE_RETRY, 3000);
            }
        }

    }

    /**
     * @desc 获取统一登录参数
     */
    private static String getSsoParam(AccountInfo account) {
        // Builds the trust-token login parameter: a map of request fields signed by the global
        // signer, then serialized to JSON.
        final EnvConfigManager envConfig = EnvConfigManager.getInstance();
        // Server time is the timestamp that goes into the signature; the formatted date is only
        // logged.
        long serverTime = TimeUtils.getServerTime();
        TaoLog.Logd("WangxinAccountManager", "ssoParams timeStamp:" + serverTime);
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        TaoLog.Logd("WangxinAccountManager", "current time is" + mSimpleDateFormat.format(new Date(serverTime)));
        String deviceId = DeviceUtils.getDeviceId();
        String appKey = envConfig.getAppKey();
        String sid = account.getSid();
        String ttid = envConfig.getTtid();
        String api = "mtop.user.getUserSimple";
        String v = "1.0";
        String ecode = account.getEcode();

        // Must be non-null here; WxLoginThread checks this before calling.
        ISign signInstance = SDKConfig.getInstance().getGlobalSign();
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put(SecurityConstants.KEY_ECODE, ecode);
        // The value is the literal text {nick=...} with the nick inserted, not a JSON object.
        paramsMap.put(SecurityConstants.KEY_DATA, "{nick=" + account.getNick() + "}");
        paramsMap.put(SecurityConstants.KEY_TIME, serverTime + "");
        paramsMap.put(SecurityConstants.KEY_API, api);
        paramsMap.put(SecurityConstants.KEY_VERSION, v);
        paramsMap.put(SecurityConstants.KEY_SID, sid);
        paramsMap.put(SecurityConstants.KEY_TTID, ttid);
        paramsMap.put(SecurityConstants.KEY_DEVICEID, deviceId);
        paramsMap.put(SecurityConstants.KEY_APPKEY, appKey);
        // All nine entries, ecode included, are signed together with the appKey.
        String sign = signInstance.getMtopSignApi4(paramsMap, appKey);
        TaoLog.Loge("WangxinAccountManager", "ssoParams sign is empty: " + TextUtils.isEmpty(sign));

		/*------- 此处json串中去掉eCode参数 ---------*/
        paramsMap.remove(SecurityConstants.KEY_ECODE);

        // ecode was removed after signing, so it is covered by the signature but not sent; the
        // output has nine keys, the eight remaining fields plus sign.
        paramsMap.put("sign", sign);
        String json = JSON.toJSONString(paramsMap);
        TaoLog.Loge("WangxinAccountManager", "ssoParams json length=" + json.length());
        return json;
    }

    /** 签名参数相关的常量*/
    public class SecurityConstants {

        /**
         * Map keys for the signed parameter; getSsoParam uses nine of them and the literal "sign".
         */
        public static final String KEY_API = "api";
        public static final String KEY_VERSION = "v";
        public static final String KEY_TIME = "t";
        public static final String KEY_SIGN = "sign";
        public static final String KEY_SID = "sid";
        public static final String KEY_ECODE = "ecode";
        public static final String KEY_TTID = "ttid";
        public static final String KEY_LNG = "lng";
        public static final String KEY_LAT = "lat";
        public static final String KEY_APPKEY = "appKey";
        public static final String KEY_APPSECRET = "appSecret";
        public static final String KEY_DEVICEID = "deviceId";
        public static final String KEY_DATA = "data";
        public static final String KEY_EXTDATA = "extdata";
        public static final String KEY_TDID = "tdid";
        public static final String KEY_IMEI = "imei";
        public static final String KEY_IMSI = "imsi";
        public static final String ACTION_APPKEY = "com.taobao.mtopsdk.security.appKey";
        public static final String KEY_INPUT = "INPUT";
    }

    @Override
    public void onFail(int errorCode, WXType.WXPwdType pwdType) {
        // Cancelled first so the same attempt is not also reported as a timeout.
        mHandler.removeMessages(MESSAGE_LOGIN_TIMEOUT);
        TMStaUtil.commitEvent("Page_Wangxin",2201,"login fail","ssologin user nick is null","isLogin: "+ AccountManager.getInstance().isLogin(),new String[]{"arg0:" + errorCode + " type:" + pwdType + "isNetworkConnected:" +
                NetworkUtils.isNetworkConnected(TMGlobals.getApplication())});
        isLogining = false;
        TaoLog.Logd(WXConstants.LOG, "onFail: " + errorCode);
        // Example: errorCode -3 from WxLoginThread reaches listeners as ERROR, while FORCE_LOGOUT
        // and LOGIN_FAIL_TIME_OUT pass through unchanged.
        if (errorCode == ITMWangxinConstants.FORCE_LOGOUT || errorCode == ITMWangxinConstants.LOGIN_FAIL_TIME_OUT) {
            invokeLoginFailed(errorCode);
        } else {
            invokeLoginFailed(ITMWangxinConstants.ERROR);
        }
    }

    @Override
    public void onForceDisconnect(byte disconnectCode, String info, String extra) {
        TMStaUtil.commitEvent("Page_Wangxin", 2201, "forceDisconnect", "ssologin user nick is null", "isLogin: " + AccountManager.getInstance().isLogin(), new String[]{"arg0:" + disconnectCode + " arg1:" + info + " arg2:" + extra});
        TaoLog.Logd(WXConstants.LOG, "onForceDisconnect");
        isLogining = false;
        // Listeners receive FORCE_LOGOUT, one of the two codes onFail also passes through
        // unchanged.
        invokeLoginFailed(ITMWangxinConstants.FORCE_LOGOUT);
    }

    @Override
    public void onLoginSuccess(String userId, String nickName) {
        mHandler.removeMessages(MESSAGE_LOGIN_TIMEOUT);
        TaoLog.Logd(WXConstants.LOG, "onLoginSuccess: " + "userId=" + userId + ", nickName=" + nickName);
        isLogining = false;
        // Listeners are notified before contacts load, so a failure there cannot suppress the
        // success notice.
        invokeLoginSuccess(userId, nickName);

        try {
            // 拉取最新的会话
            AccountManager acm = AccountManager.getInstance();
            AccountInfo accountInfo = acm.getAccountInfo();
            LatestContactsManager latestContactsManager = new LatestContactsManager(TMGlobals.getApplication());
            // Contacts load only when the app account's nick equals the nick derived from the
            // current ego account, so a success for another user loads nothing.
            if (accountInfo != null && !TextUtils.isEmpty(accountInfo.getNick()) && wxAccount != null && accountInfo.getNick().equals(
                    WangXinUtils.getTaobaoNick(wxAccount.getAccount()))) {
                latestContactsManager.loadLatestContacts(wxAccount, true, null, accountInfo.getNick());
            }
        } catch (Throwable e) {
            // Any throwable while loading is reported to the app monitor and not rethrown, so this
            // callback returns normally.
            TMWangxinAppMonitor.appMonitor("login", "", "load_contacts_failed", "获取最近联系人失败:" + e.getMessage());
        }
    }

    @Override
    public void onLogining() {
        isLogining = true;
        TaoLog.Logd(WXConstants.LOG, "onLogining");
    }

    @Override
    public void onLogout() {
        TaoLog.Logd(WXConstants.LOG, "onLogout");
    }

    @Override
    public void onOtherPlatformLoginStateChange(int appId, int devType, int status) {
        TaoLog.Logd(WXConstants.LOG, "onOtherPlatformLoginStateChange");
    }

    @Override
    public void onReLoginSuccess() {
        mHandler.removeMessages(MESSAGE_LOGIN_TIMEOUT);
        isLogining = false;
        TaoLog.Logd(WXConstants.LOG, "onReLoginSuccess");
        // Re-login carries no ids, so listeners get null userId and nickName and must handle that.
        invokeLoginSuccess(null, null);
    }

    @Override
    public void onServerAddressNotify(String svrs) {
        TaoLog.Logd(WXConstants.LOG, "onServerAddressNotify");
        // Saved so the next WxLoginThread run connects to this address.
        WxPref.saveServerAddress(svrs);
    }

    @Override
    public void onVersionNotify(String version, String url) {
        TaoLog.Logd(WXConstants.LOG, "onVersionNotify");
    }

    /**
     * @function 旺信登录回调接口
     */
    public interface IWxLoginCallback {
        /**
         * The boolean returned is ignored by invokeLoginFailed and invokeLoginSuccess.
         */
        boolean onFail(int errorCode);

        boolean onLoginSuccess(final String userId, final String nickName);
    }

}
