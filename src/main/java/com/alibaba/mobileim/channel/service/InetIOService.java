/*
 * Exposes the IM channel to bound clients as an Android bound service whose binder forwards login,
 * logout, async calls, listener registration and account lookups to the InetIO singleton. Every
 * binder method except introduceMe, setWxInBound and isWxInBound first checks the caller's uid
 * against mAllowUids. Callers are added to mAllowUids only through introduceMe, by sharing this
 * process's uid or passing a certificate check. The static sCTXMap holds one account context per
 * id and is shared with package code through searchEgo. The service is sticky, counts binds and
 * unbinds, and stops itself when InetIO.quit returns 0.
 */
package com.alibaba.mobileim.channel.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.LoginParam;
import com.alibaba.mobileim.channel.WxSecurity;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.exception.WXRuntimeException;
import com.alibaba.mobileim.channel.helper.ImageMsgPacker;
import com.alibaba.mobileim.channel.util.AlarmReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.AccountIdUtils;
import unnamed.ErrorReporter;
import unnamed.BackgroundExecutor;
import unnamed.WxLog;

/**
 * 通道的服务
 */

public final class InetIOService extends Service {


    private static final String TAG = "InetIOService";
    /**
     * Raised by onBind and onRebind and lowered by onUnbind; only logged here.
     */
    private int mBoundCount;
    /**
     * Set by setWxInBound and cleared by quit for appId 2.
     */
    private boolean mWxInBound = false;
    /**
     * Static listener told about service_state once in onCreate; set before the service is created
     * to receive it.
     */
    private static IWXSysListener sListener;
    private DataNetworkManager mDataNetworkManager;
    /**
     * Binder listeners keyed by appId; a later registration for the same appId replaces the
     * earlier one, and entries leave when the listener's process dies.
     */
    private Map<Integer, IWXSysListener> mListeners = new ConcurrentHashMap<Integer, IWXSysListener>();
    /**
     * Starts as the ImageMsgPacker built in onCreate and is replaced by setImageMsgPacker;
     * getStubCallback gives the current one to wrapped callbacks.
     */
    private IImageMsgPacker mPacker;
    /**
     * Uids that passed introduceMe; every read and write locks on this list itself.
     */
    private List<Integer> mAllowUids = new ArrayList<Integer>(5);

    /**
     * Overwritten by every onBind from that bind's intent action, so it reflects the most recent
     * bind only.
     */
    static private boolean sIsWxService = false;

    static boolean isWxService() {
        return sIsWxService;
    }

    private static void setWxService(boolean isWxService) {
        sIsWxService = isWxService;
    }

    /**
     * When the uid is missing, this re-runs introduceMe as a direct Java call inside the binder
     * transaction, so getCallingUid there still reports the same remote caller, then checks the
     * list again.
     */
    private boolean isAllowUid(int uid) {
        boolean ret;
        synchronized (mAllowUids) {
            ret = mAllowUids.contains(Integer.valueOf(uid));
            if (!ret && impl != null) {
                try {
                    impl.introduceMe("");
                    WxLog.warn(TAG, "retry introduceMe");
                } catch (RemoteException e) {
                }
            }
            ret = mAllowUids.contains(Integer.valueOf(uid));
        }
        WxLog.info(TAG, uid + "is allow? " + ret);
        return ret;
    }

    /**
     * Builds the uid list put into the exception message on a failed check, e.g. uids 10021 and
     * 10088 give "10021,10088,".
     */
    private String printAllowUids() {
        String ret = "";
        synchronized (mAllowUids) {
            for (Integer id : mAllowUids) {
                ret += id + ",";
            }
        }
        return ret;
    }



    /**
     * Account contexts keyed by the id given to getEgoAccount, which is the only shown code that
     * adds to it.
     */
    static private Map<String, IEgoAccount> sCTXMap = new ConcurrentHashMap<String, IEgoAccount>(1);

    /**
     * Returns the first context whose getId(0) or, failing that, getAccount(0) matches loginName
     * by isSameAccount, or null if none does; the cast holds because getEgoAccount only stores
     * WXContextDefault.
     */
    static WXContextDefault searchEgo(String loginName) {

        WXContextDefault ongc = null;

        for (IEgoAccount ctx : sCTXMap.values()) {
            ongc = (WXContextDefault) ctx;

            String mLoginName = ongc.getId(0);
            if (mLoginName != null && loginName != null
                    && AccountIdUtils.isSameAccount(mLoginName, loginName)) {
                return ongc;
            }

            String id = ongc.getAccount(0);
            if (AccountIdUtils.isSameAccount(id, loginName)) {
                return ongc;
            }

        }

        return null;
    }

    /**
     * Binder stub for IInetIO; its checks and getCallingUid run on the binder thread that handles
     * each incoming call.
     */
    class IInetIOImpl extends IInetIO.Stub {
        private String errInfo = "";
        private IInetIOImpl() {
            if (IMChannel.DEBUG) {
                errInfo = "你hack旺信了吗? 签名证书不对吧？";
            }
        }

        /**
         * Only WXContextDefault contexts are forwarded; any other context gets ResponseFail with
         * code 0 and the original request bytes, if a callback was given.
         */
        @Override
        public synchronized void asyncCall(IEgoAccount ctx, int cmdid, byte[] reqparam, int ts, int appId, int msgCollectionType, int ackFlag,
                IIChannelCallback callback) throws RemoteException {
            if (!isAllowUid(getCallingUid())) {
                throw new WXRuntimeException(errInfo + printAllowUids() + " uid:" + getCallingUid());
            }
            if (ctx instanceof WXContextDefault) {
                InetIO.getInstance().asyncCall(cmdid, reqparam, ts, appId, msgCollectionType, ackFlag, getStubCallback((WXContextDefault) ctx, cmdid, appId, msgCollectionType, callback));
            } else {
                if (callback != null) {
                    callback.ResponseFail(cmdid, 0, reqparam);
                }
            }
        }

        @Override
        public synchronized void login(IEgoAccount ctx, LoginParam param) {
            if (!isAllowUid(getCallingUid())) {
                ErrorReporter.report(param.getAppId(),"WxLogin","introduceMe failed");
                throw new WXRuntimeException(errInfo + printAllowUids() + " uid:" + getCallingUid());
            }
            InetIO.getInstance().login(ctx, param);
        }

        @Override
        public synchronized void logout(IEgoAccount ctx,int appId) throws RemoteException {
            if (!isAllowUid(getCallingUid())) {
                throw new WXRuntimeException(errInfo + printAllowUids() + " uid:" + getCallingUid());
            }
            InetIO.getInstance().logout(ctx,appId,false);
        }

        /**
         * appId 2 also clears the in-bound flag; when InetIO.quit returns 0 the whole service is
         * stopped.
         */
        @Override
        public void quit(int appId) throws RemoteException {
            if (!isAllowUid(getCallingUid())) {
                throw new WXRuntimeException(errInfo + printAllowUids() + " uid:" + getCallingUid());
            }
            if (appId == 2) {
                mWxInBound = false;
            }

            if (InetIO.getInstance().quit(appId) == 0) {
                InetIOService.this.stopSelf();
            }
        }

        @Override
        public IEgoAccount getEgoAccount(String id) throws RemoteException {
            if (!isAllowUid(getCallingUid())) {
                throw new WXRuntimeException(errInfo + printAllowUids() + " uid:" + getCallingUid());
            }
            // Locking the map makes lookup and creation one step, so two callers asking for the
            // same id get the same context object.
            synchronized (sCTXMap) {
                IEgoAccount cObj = sCTXMap.get(id);
                if (cObj == null) {
                    cObj = new WXContextDefault(id);
                    sCTXMap.put(id, cObj);
                }
                return cObj;
            }
        }

        @Override
        public void addWXSysListener(IWXSysListener listener, final int appId) throws RemoteException {
            if (!isAllowUid(getCallingUid())) {
                throw new WXRuntimeException(errInfo + printAllowUids() + " uid:" + getCallingUid());
            }
            WxLog.debug(TAG, "addWXSysListener" + listener.hashCode());
            listener.asBinder().linkToDeath(new IBinder.DeathRecipient() {

                @Override
                public void binderDied() {
                    mListeners.remove(Integer.valueOf(appId));
                    InetIO.getInstance().removeAccountChangeListener(appId);
                    mDataNetworkManager.removeDataNetworkListener(appId);
                }
            }, 0);
            mListeners.put(Integer.valueOf(appId), listener);
            if (appId == 2) {
                //目前仅注册wx的账号变化
                InetIO.getInstance().addAccountChangeListener(listener, appId);
            }
            mDataNetworkManager.addDataNetworkListener(listener, appId);
        }

        /**
         * 设置回包协议
         */
        @Override
        synchronized public void setImageMsgPacker(IImageMsgPacker imagePacker) throws RemoteException {
            if (!isAllowUid(getCallingUid())) {
                throw new WXRuntimeException(errInfo + printAllowUids() + " uid:" + getCallingUid());
            }
            InetIO.getInstance().setImageMsgPacker(imagePacker);
            mPacker = imagePacker;
        }

        @Override
        public IEgoAccount getLoginEgoAccount() throws RemoteException {
            if (!isAllowUid(getCallingUid())) {
                throw new WXRuntimeException(errInfo + printAllowUids() + " uid:" + getCallingUid());
            }
            return InetIO.getInstance().getLoginAccount();
        }

        @Override
        public void introduceMe(String secretkey) throws RemoteException {
            int uid = getCallingUid();
            if (Process.myUid() == uid) {
                synchronized (mAllowUids) {
                    mAllowUids.add(Integer.valueOf(uid));
                }
                WxLog.info(TAG, "uid:" + uid + " is same as service, introduceMe ok");
            } else if (WxSecurity.getInstance().checkCertificateByUID(IMChannel.getAppId(), uid)) {
                synchronized (mAllowUids) {
                    mAllowUids.add(Integer.valueOf(uid));
                }
                WxLog.info(TAG, "uid:" + uid + " has introduceMe ok");
            } else {
                WxLog.error(TAG, "uid:" + uid + " has introduceMe fail");
            }
        }

        @Override
        public List<String> getBoundAppIds() throws RemoteException {
            if (!isAllowUid(getCallingUid())) {
                throw new WXRuntimeException(errInfo + printAllowUids() + " uid:" + getCallingUid());
            }
            return InetIO.getInstance().getBoundAppIds();
        }

        @Override
        public void destryoInetIO() throws RemoteException {
            if (!isAllowUid(getCallingUid())) {
                throw new WXRuntimeException(errInfo + printAllowUids() + " uid:" + getCallingUid());
            }
            InetIO.getInstance().destroyInetIO();
        }

        @Override
        public void setWxInBound() throws RemoteException {
            WxLog.debug(TAG, "setWxInBound true");
            mWxInBound = true;
        }

        @Override
        public boolean isWxInBound() throws RemoteException {
            WxLog.debug(TAG, "isWxInBound" + mWxInBound);
            return mWxInBound;
        }



        @Override
        synchronized public void logoutCurrentAccount(int appId) throws RemoteException {
            if (!isAllowUid(getCallingUid())) {
                throw new WXRuntimeException(errInfo + printAllowUids() + " uid:" + getCallingUid());
            }
            InetIO.getInstance().logoutCurrentAccount(appId);
        }

        /**
         * 设置当前会话id
         *
         * @param conversationId 会话id
         */
        @Override
        public void setCurrentConversationId(String conversationId) throws RemoteException {
            if (!isAllowUid(getCallingUid())) {
                throw new WXRuntimeException(errInfo + printAllowUids() + " uid:" + getCallingUid());
            }
            InetIO.getInstance().setCurrentConversationId(conversationId);
        }

    }

    /**
     * Built at construction, so onBind always returns this same binder.
     */
    private IInetIOImpl impl = new IInetIOImpl();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks Android to recreate the service after the system kills it.
        return START_STICKY;
    }

    /**
     * Only the three listed command ids get their callback wrapped with the context, InetIO and
     * current packer; e.g. cmdid 16777245 returns a WXIMAsycCallbackWrapper, while any other cmdid
     * returns the callback unchanged.
     */
    private IIChannelCallback getStubCallback(WXContextDefault ctx, int cmdid, int appId,
                                              int msgCollectionType, IIChannelCallback callback) {

        IIChannelCallback stub = callback;
        if (cmdid == 16777245 || cmdid == 16777745 ||
                cmdid == 67108865) {
            WXIMAsycCallbackWrapper wxcallback = new WXIMAsycCallbackWrapper(stub, ctx,
                    InetIO.getInstance(), appId, msgCollectionType);
            wxcallback.setImageMsgPacker(mPacker);
            stub = wxcallback;
        }
        return stub;
    }

    @Override
    public void onRebind(Intent intent) {
        mBoundCount++;
        WxLog.info(TAG, "onRebind, mBoundCount:" + mBoundCount);
    }

    @Override
    public IBinder onBind(Intent intent) {
        String action = intent.getAction();
        // Only the exact action "com.alibaba.mobileim.ACTION_WXSERVICE" sets the flag; a null or
        // different action clears it.
        if (action != null && action.equals("com.alibaba.mobileim.ACTION_WXSERVICE")) {
            setWxService(true);
        } else {
            setWxService(false);
        }
        mBoundCount++;
        WxLog.info(TAG, "onBind, It's wx service?" + isWxService());
        return impl;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        mBoundCount--;
        WxLog.info(TAG, "onUnbind, mBoundCount" + mBoundCount);
        // Returning true makes Android call onRebind, not onBind, when a client binds again.
        return true;
    }

    @Override
    public void onCreate() {
        WxLog.info(TAG, "Service_oncreate");
        // Full logcat is dumped on a background thread only in debug builds with appId 2.
        if (IMChannel.DEBUG && IMChannel.getAppId() == 2) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    WxLog.dumpFullLogcat(InetIOService.this);
                }
            });
        }
        InetIO io = InetIO.getInstance();
        // The network receiver is registered here and unregistered in onDestroy, so the two stay
        // paired over the service's life.
        mDataNetworkManager = DataNetworkManager.getInstance();
        mDataNetworkManager.registerNetBroadCastReceiver();
        mPacker = new ImageMsgPacker(this);
        io.setImageMsgPacker(mPacker);
        // Sends the service_state event with value 0 to a listener registered before creation; a
        // RemoteException is ignored.
        if (sListener != null) {
            try {
                sListener.onWXSysListener(WXType.WXSysEventType.service_state.getValue(), 0);
            } catch (RemoteException e) {
            }
        }
    }

    @Override
    public void onDestroy() {
        WxLog.info(TAG, "onDestroy");
        // Stops the wake alarm and the network receiver before the framework tears the service
        // down.
        AlarmReceiver.stopAwake(this.getApplicationContext());
        mDataNetworkManager.unRegisterNetBroadCastReceiver();
        super.onDestroy();
    }


    /**
     * 取消WX系统监听
     */
    public static void unRegisterListener() {
        sListener = null;
    }


    /**
     * 注册WX系统监听
     */
    public static void registerListener(IWXSysListener mListener) {
        sListener = mListener;
    }
}
