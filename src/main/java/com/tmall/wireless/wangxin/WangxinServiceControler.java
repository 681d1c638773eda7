/*
 * Sets up the Wangxin IM SDK once and binds its network service, falling back to a degraded state
 * on any failure. prepare checks a remote switch and the CPU ABI, maps the current environment to
 * an SDK environment type, then calls IMChannel.prepare; each failure path raises the shared
 * degrade flag or the static crash flag and, in most cases, reports to the app monitor.
 * bindService and getSdkEnableStatus call prepare lazily first. bindService rebinds the service
 * and registers a connect listener on its first call; that listener starts SSO login when a user
 * is logged in.
 */
package com.tmall.wireless.wangxin;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.taobao.util.TaoLog;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IServiceConnectListener;
import com.tmall.wireless.common.application.TMGlobals;
import com.tmall.wireless.wangxin.utils.TMWangxinAppMonitor;

import unnamed.AccountIdUtils;
import unnamed.AccountManager;
import unnamed.AppInfo;
import unnamed.CpuArchUtil;
import unnamed.WxLog;
import unnamed.EnvConfigManager;
import unnamed.FeatureSwitches;
import unnamed.WangxinDegradeFlags;

public class WangxinServiceControler {
    /**
     * Becomes true only once IMChannel.prepare returns without throwing, even if the SDK then
     * reports itself disabled.
     */
    private boolean hasPrepare = false;
    /**
     * True after the first bindService call reaches the bind step, so the connect listener is
     * added only once.
     */
    private boolean isInit = false;
    private WxServiceConnectListener serviceConnectListener;
    /**
     * Static and never reset here, so one failure stays visible to all later readers.
     */
    public static boolean isWangXinCrash = false;//是否发生crash

    /**
     * Holder idiom: the JVM creates INSTANCE on first access to this class, which makes the
     * singleton lazy and thread-safe.
     */
    static class WangxinServiceControlHolder {
        private static final WangxinServiceControler INSTANCE = new WangxinServiceControler();

        private WangxinServiceControlHolder() {
        }
    }

    public static WangxinServiceControler getInstance() {
        return WangxinServiceControlHolder.INSTANCE;
    }

    /**
     * Returns the same shared instance as getInstance; no new controller is made.
     */
    public static WangxinServiceControler create() {
        return WangxinServiceControlHolder.INSTANCE;
    }

    /**
     * Synchronized so concurrent callers cannot prepare twice. A switch-off or ABI rejection
     * returns without setting hasPrepare or the degrade flag, so each later call checks again.
     */
    public synchronized void prepare() {
        if (hasPrepare || WangxinDegradeFlags.getInstance().degraded) {
            return;
        }

        try {
            String abi = CpuArchUtil.getAbi();

            boolean wangxinisClose = FeatureSwitches.getInstance().disableWangxin;
            if (wangxinisClose) {//线上开关优先级高，当线上关闭时不再进行cpu架构限制了
                isWangXinCrash = true;
                return;
            }

            // Only the exact strings pass; for example "arm64-v8a" is rejected, and a null ABI
            // throws inside the try, which takes the degrade path below.
            if (!abi.equals("x86") && !abi.equals("arm")) {//在非x86和arm条件下不初始化SDK
                isWangXinCrash = true;
                return;
            }

        } catch (Throwable e) {
            TaoLog.Loge("wangxinDegrade", "SwitchesManager exception, wangxinDegrade == true");
            WangxinDegradeFlags.getInstance().degraded = true;
            isWangXinCrash = true;
            TMWangxinAppMonitor.appMonitor("sdk_prepare", "", "cpu_architecture_fail", "获取cpu结构失败");
            return;
        }
        Application application = TMGlobals.getApplication();

        WXType.WXEnvType type;

        // TEST maps to daily, STAGE to pre, and any other environment to online.
        switch (EnvConfigManager.getInstance().getCurrentEnv()) {
            case TEST:
                type = WXType.WXEnvType.daily;
                break;
            case STAGE:
                type = WXType.WXEnvType.pre;
                break;
            default:
                type = WXType.WXEnvType.online;
                break;
        }

        try {
            IMChannel.prepare(application, type, WXType.WXAppClientType.android_tm);
            WxLog.setLogLevel(255);

            int sdkTemp = IMChannel.getSdkEnableStatus();

            // A nonzero status disables the SDK, but hasPrepare is still set, so bindService then
            // stops on the degrade flag instead of calling prepare again.
            if (sdkTemp != 0) {
                WangxinDegradeFlags.getInstance().degraded = true;
                isWangXinCrash = true;
                TMWangxinAppMonitor.appMonitor("sdk_prepare", "", "prepare_disable", "旺信初始化失败");
            }

            hasPrepare = true;
        } catch (Throwable e) {
            TaoLog.Logd("WangxinServiceControler", "IMChannel.prepare() error " + e.getMessage());
            WangxinDegradeFlags.getInstance().degraded = true;
            TMWangxinAppMonitor.appMonitor("sdk_prepare", "", "prepare_crash", "旺信初始化失败");
            isWangXinCrash = true;
        }
    }

    public void bindService() {
        if (!hasPrepare) {
            prepare();
        }
        // A switched-off, unsupported or degraded SDK is not bound; the chat falls back to the web.
        if (!hasPrepare || WangxinDegradeFlags.getInstance().degraded) {
            return;
        }

        // Drops any existing binding so the bind below starts fresh.
        if (IMChannel.isBoundSuccess()) {
            IMChannel.getInstance().unbindInetService();
        }

        if (!isInit) {
            serviceConnectListener = new WxServiceConnectListener();
            IMChannel.addServiceConnectListener(serviceConnectListener);
        }

        try {
            // BIND_AUTO_CREATE makes Android start the service if it is not already running.
            IMChannel.getInstance().bindInetService(Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            TaoLog.Logd("WangxinServiceControler", "bindSservice error " + e.getMessage());
            WangxinDegradeFlags.getInstance().degraded = true;
            isWangXinCrash = true;
            isInit = false;
            TMWangxinAppMonitor.appMonitor("sdk_prepare", "", "bind_service_fail", "旺信初始化失败");
        }

        isInit = true;
    }

    /**
     * Calls prepare lazily but returns the SDK status even when prepare failed. For a logged-in
     * user, it first converts the account id and sets it as the current conversation id.
     */
    public int getSdkEnableStatus() {
        if (!hasPrepare) {
            prepare();
        }

        AccountManager accountManager = AccountManager.getInstance();

        if (accountManager != null && accountManager.isLogin() && accountManager.getAccountInfo() != null) {
            IMChannel.setCurrentConversationId(AccountIdUtils.hupanIdToTbId(accountManager.getAccountInfo().getUserId()));
        }

        return IMChannel.getSdkEnableStatus();
    }

    /**
     * Reads a degrade flag keyed by app version, so version 5.0 uses "WangxinDegradeSwitch5.0".
     * Any exception yields false, meaning not degraded.
     */
    private boolean getCache() {

        boolean degrade;
        try {
            String version = AppInfo.version;
            SharedPreferences prefs = TMGlobals.getApplication().getSharedPreferences("WangxinDegrade", Context.MODE_PRIVATE);
            degrade = prefs.getBoolean("WangxinDegradeSwitch" + version, false);
        } catch (Exception e) {
            degrade = false;
            TaoLog.Logi("Wangxin Crash", e.toString());
        }
        return degrade;
    }

    /**
     * onServiceConnected starts SSO login only for a logged-in account; a disconnect is only
     * logged.
     */
    class WxServiceConnectListener implements IServiceConnectListener {

        @Override
        public void onServiceConnected() {
            AccountManager accountManager = AccountManager.getInstance();
            if (accountManager.isLogin()) {
                WangxinAccountManager.getInstance().ssoLogin();
            }
            TaoLog.Logd(WXConstants.LOG, "onServiceConnected");
        }

        @Override
        public void onServiceDisConnected(int errorCode) {
            TaoLog.Logd(WXConstants.LOG, "onServiceDisConnected");
        }
    }

    public boolean isHasPrepare() {
        return hasPrepare;
    }

    /**
     * Writes true under the same per-version key that getCache reads; commit writes synchronously,
     * and failures are only logged.
     */
    private void saveCache() {
        try {
            String version = AppInfo.version;
            SharedPreferences prefs = TMGlobals.getApplication().getSharedPreferences("WangxinDegrade", Context.MODE_PRIVATE);
            prefs.edit().putBoolean("WangxinDegradeSwitch" + version, true).commit();
        } catch (Exception e) {
            TaoLog.Logi("Wangxin Crash", e.toString());
        }
    }
}
