/*
 * Routes a request to chat with a seller either through the in-app IM SDK or through a web chat
 * page. One shared instance holds the pending context and target intent while an SSO login to the
 * IM account runs. It registers itself as the login listener. The success or failure callback
 * posts a task to the main-thread handler, which either launches the stored intent or opens the
 * login page and falls back to the web chat. The pending fields are cleared after a successful
 * launch, or when a dialog using this object as its cancel listener is cancelled.
 */
package com.tmall.wireless.wangxin;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.taobao.util.TaoLog;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.mobileim.channel.IMChannel;
import com.tmall.wireless.common.application.TMGlobals;
import com.tmall.wireless.common.util.TMNetworkUtil;
import com.tmall.wireless.core.TMBaseIntent;
import com.tmall.wireless.ui.widget.TMToast;
import com.tmall.wireless.util.TMStaUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AccountManager;
import unnamed.IntentRouter;

public class WangxinControler implements DialogInterface.OnCancelListener, WangxinAccountManager.IWxLoginCallback {
    private static final String REFERRER_DETAIL = "DETAIL";
    private static final String REFERRER_ORDER = "BOUGHT";
    private static final String REFERRER_SHOP = "SHOP";
    /**
     * Source codes accepted by the chat entry points. gotoWangxinAppWithChatFenliu maps 0, 1 and 2
     * to the referrer strings above and every other value to a generic source.
     * startWangxinSdkWithChat maps everything except 0 and 2 to the shop referrer.
     */
    public static final int SOURCE_DETAIL = 0;
    public static final int SOURCE_ORDER = 2;
    public static final int SOURCE_SHOP = 1;
    public static final int SOURCE_TMALL = 3;
    private static final String TAG = "WangxinControler";
    /**
     * Context and intent of the chat launch that waits for the IM login. startWangxinSdkWithChat
     * sets both together, and they are nulled together after a launch or a cancel, so the tasks
     * check both before using them.
     */
    private Context mContext;
    /**
     * Bound to the main looper, so the follow-up tasks of the login callbacks, including
     * startActivity, run on the UI thread whatever thread reports the login result.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Intent mTargetIntent;
    /**
     * Set once the login page has been opened for a failed IM login, so repeated failures do not
     * open it again. It is reset when a chat entry point is called again or when a pending launch
     * succeeds.
     */
    private boolean loginProcess = false;

    class StartTargetTask implements Runnable {
        StartTargetTask() {
        }

        /**
         * Clears the login guard first, then launches the stored chat intent once and drops the
         * stored references, so a later success callback cannot start it a second time.
         */
        public void run() {
            synchronized (this) {
                WangxinControler.this.loginProcess = false;
                if (!(WangxinControler.this.mContext == null || WangxinControler.this.mTargetIntent == null)) {
                    WangxinControler.this.mContext.startActivity(WangxinControler.this.mTargetIntent);
                    WangxinControler.this.mContext = null;
                    WangxinControler.this.mTargetIntent = null;
                }
            }
        }
    }

    /* Opens the login page if needed and falls back to the web chat. */
    class LoginFailTask implements Runnable {
        LoginFailTask() {
        }

        public void run() {
            synchronized (this) {
                if (!(WangxinControler.this.mContext == null || WangxinControler.this.mTargetIntent == null)) {
                    // Skips opening the login page when it is already on top or was opened earlier
                    // in this flow; the web chat fallback below runs in both cases.
                    if (!(WangxinControler.isTopActivity(WangxinControler.this.mContext) || WangxinControler.this.loginProcess)) {
                        WangxinControler.this.loginProcess = true;
                        Intent intent = IntentRouter.createIntent(WangxinControler.this.mContext, "login", null);
                        intent.putExtra(ITMWangxinConstants.KEY_LOGIN_FOR_WANGXIN, true);
                        WangxinControler.this.mContext.startActivity(intent);
                    }
                    // Recovers the seller, item and order from the parameters of the stored SDK
                    // intent, the same keys startWangxinSdkWithChat put into it.
                    String sellerId = IntentRouter.getParamValue(WangxinControler.this.mTargetIntent, "username");
                    String itemId = IntentRouter.getParamValue(WangxinControler.this.mTargetIntent, "itemId");
                    String orderId = IntentRouter.getParamValue(WangxinControler.this.mTargetIntent, "orderId");
                    WangxinControler.this.startWapWangxin(WangxinControler.this.mContext, sellerId, itemId, orderId);
                }
            }
        }
    }

    /**
     * Holder-class idiom: INSTANCE is created on first access through getInstance or create, and
     * both return this same object.
     */
    static class WangxinControlHolder {
        private static final WangxinControler INSTANCE = new WangxinControler();

        private WangxinControlHolder() {
        }
    }

    /**
     * Abandons any pending chat launch, so a login callback that arrives later finds null fields
     * and does nothing.
     */
    public void onCancel(DialogInterface dialog) {
        this.mContext = null;
        this.mTargetIntent = null;
    }

    private WangxinControler() {
    }

    public static WangxinControler getInstance() {
        return WangxinControlHolder.INSTANCE;
    }

    public static WangxinControler create() {
        return WangxinControlHolder.INSTANCE;
    }

    /**
     * Resets the login guard and shows a short network error toast when the application reports no
     * connection.
     */
    public void gotoWxContactActivity(Context context) {
        this.loginProcess = false;
        if (!TMNetworkUtil.isNetworkAvailable(TMGlobals.getApplication())) {
            TMToast.makeText(context, context.getString(R.string.tm_str_network_err), Toast.LENGTH_SHORT).show();
        } else if (AccountManager.getInstance().isLogin()) {
        } else {
        }
    }

    /**
     * Opens the chat session page through a routing URI whose query holds the seller, item, order,
     * order status, refund and logistics values plus a source referrer. For example, source 1
     * gives source=SHOP, while SOURCE_TMALL (3) or any unknown value gives source=TMALL. The
     * __meta__ entry marks the routed page as needing login. Nothing starts if the router returns
     * no intent.
     */
    public void gotoWangxinAppWithChatFenliu(Context ctx, String sellerNick, String itemId, String orderId, String status, String refundId, String logisticsSigned, int source) {
        HashMap<String, String> map = new HashMap<>();
        map.put("username", sellerNick);
        map.put("itemId", itemId);
        map.put("orderId", orderId);
        map.put("orderStatus", status);
        map.put("refundId", refundId);
        map.put("logisticsSigned", logisticsSigned);
        if (source == SOURCE_DETAIL) {
            map.put("source", REFERRER_DETAIL);
        } else if (source == SOURCE_SHOP) {
            map.put("source", REFERRER_SHOP);
        } else if (source == SOURCE_ORDER) {
            map.put("source", REFERRER_ORDER);
        } else {
            map.put("source", "TMALL");
        }
        map.put("__meta__", "{\"needLogin\": 1}");
        String uri = "tmall://page.tm/wxsession?" + IntentRouter.buildQueryString(map);
        TMBaseIntent intent = IntentRouter.createIntent(ctx, uri);
        if (intent != null) {
            ctx.startActivity(intent);
        }
    }

    /**
     * Goes on only when the app account is logged in; otherwise nothing is launched.
     */
    private void gotoWxChatActivity(Context context, String sellerName, String itemId, String orderId, int source) {
        this.loginProcess = false;
        AccountManager accountManager = AccountManager.getInstance();
        if (accountManager.isLogin()) {
            startWangxinSdkWithChatCheck(context, sellerName, itemId, orderId, source);
        }
    }

    private void startWangxinSdkWithChatCheck(Context context, String sellerName, String itemId, String orderId, int source) {
        startWangxinSdkWithChat(context, sellerName, itemId, orderId, source);
    }

    /**
     * Builds the session intent, then picks the path from the SDK status: 0 uses the IM SDK, and
     * any other value opens the web chat instead.
     */
    private void startWangxinSdkWithChat(Context context, String sellerName, String itemId, String orderId, int source) {
        HashMap<String, String> map = new HashMap<>();
        map.put("username", sellerName);
        map.put("itemId", itemId);
        map.put("orderId", orderId);
        // Only 0 and 2 have their own referrer here; 1, 3 and any other value all become SHOP.
        map.put("source", source == SOURCE_DETAIL ? REFERRER_DETAIL : source == SOURCE_ORDER ? REFERRER_ORDER : REFERRER_SHOP);
        String track = TMStaUtil.createTrackedAction("wxsession", null, "0", "WangXinContacts", 0);
        TMBaseIntent intent = IntentRouter.createIntent(context, track, map);
        if (WangxinServiceControler.getInstance().getSdkEnableStatus() == 0) {
            // Binds the IM service when the channel is not yet bound, or when it is bound and
            // isBoundWXService reports true.
            if (IMChannel.isBoundSuccess()) {
                if (IMChannel.isBoundWXService()) {
                    WangxinServiceControler.getInstance().bindService();
                }
            } else {
                WangxinServiceControler.getInstance().bindService();
            }
            AccountManager accountManager = AccountManager.getInstance();
            // If the IM account for the current nick is not logged in, the launch is parked in the
            // fields and finished by onLoginSuccess or onFail once the SSO login reports back.
            if (!WangxinAccountManager.getInstance().isWxLogin(accountManager.getAccountInfo().getNick())) {
                this.mContext = context;
                this.mTargetIntent = intent;
                WangxinAccountManager.getInstance().addLoginListener(this);
                WangxinAccountManager.getInstance().ssoLogin();
                return;
            }
            context.startActivity(intent);
            return;
        }
        startWapWangxin(context, sellerName, itemId, orderId);
    }

    /**
     * Null item or order ids become empty strings. An empty seller nick opens the recent-contacts
     * view; otherwise the fragment is dialog-nick-item--order, so nick "abc", item null and order
     * "9" give "#!dialog-abc---9". The URL goes to the webview route with load_type and load_style
     * both set to "1".
     */
    public void startWapWangxin(Context ctx, String sellerNick, String itemId, String orderId) {
        String itemid;
        String orderid;
        if (itemId == null) {
            itemid = "";
        } else {
            itemid = itemId;
        }
        if (orderId == null) {
            orderid = "";
        } else {
            orderid = orderId;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("http://h5.m.taobao.com/ww/index.htm?");
        if (TextUtils.isEmpty(sellerNick)) {
            builder.append("#!lateConts");
        } else {
            builder.append("#!dialog").append("-").append(sellerNick).append("-").append(itemid).append("--").append(orderid);
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("load_type", "1");
        map.put("load_style", "1");
        map.put("url", builder.toString());
        TMBaseIntent intentWap = IntentRouter.createIntent(ctx, "webview", map);
        ctx.startActivity(intentWap);
        new HashMap().put("WangXinCrash", null);
        TMStaUtil.commitEvent("webview", null);
    }

    /**
     * Called after the SSO login succeeds; it only posts the stored launch to the main thread.
     */
    public boolean onLoginSuccess(String userId, String nick) {
        this.mHandler.post(new StartTargetTask());
        return true;
    }

    /**
     * Posts the fallback task; the result code is not used here.
     */
    public boolean onFail(int result) {
        this.mHandler.post(new LoginFailTask());
        return false;
    }

    /**
     * Maps -2 to the timeout message resource and every other code to the generic failure message.
     */
    private int getErrMessage(int result) {
        switch (result) {
            case -2:
                return R.string.wx_login_failed_timeout;
            default:
                return R.string.wx_login_failed;
        }
    }

    /* Whether the login page of this app is on top of the current task. */
    private static boolean isTopActivity(Context ctx) {
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = new ArrayList<>();
        // Any exception from getRunningTasks is logged and the empty list stays, so the method
        // then returns false.
        try {
            tasksInfo = activityManager.getRunningTasks(1);
        } catch (Exception e) {
            TaoLog.Loge(WXConstants.LOG, "WangxinControler isTopActivity error:" + e.getMessage());
        }
        if (tasksInfo != null && tasksInfo.size() > 0) {
            ComponentName topActivity = tasksInfo.get(0).topActivity;
            // Both the package name and the class name of the top activity must match.
            if (ctx.getPackageName().equals(topActivity.getPackageName())
                    && ITMWangxinConstants.LOGIN_ACTIVITY_NAME.equals(topActivity.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
