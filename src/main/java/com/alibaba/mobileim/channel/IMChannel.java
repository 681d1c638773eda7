/*
 * Holds the SDK's process-wide state in statics. prepare stores the application, the environment
 * and the app id, and initialises the socket and HTTP clients. bindInetService then binds the
 * channel service, and on connection the held InetServiceConnection keeps the IInetIO and tells
 * each registered listener. The account, conversation and API calls go straight to the proxy,
 * channel-manager and API-client singletons. prepare must run before bindInetService and
 * unbindInetService, since both use the stored application.
 */
package com.alibaba.mobileim.channel;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IServiceConnectListener;
import com.alibaba.mobileim.channel.service.IInetIO;
import com.alibaba.mobileim.channel.service.InetIOService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.ChannelManager;
import unnamed.WxLog;
import unnamed.SdkConfig;
import unnamed.WxAccount;
import unnamed.WxApiClient;
import unnamed.WxServiceProxy;

/**
 * The IM SDK's facade: prepare it with the application, bind the channel service, then sign in
 * and send through getSocketApi().
 */
public class IMChannel {
    public static Boolean DEBUG = Boolean.FALSE;
    /** The app id of this client, from the client type given to prepare. */
    public static int sAppId;

    private static final String TAG = "IMChannel";
    private static final IMChannel instance = new IMChannel();
    /**
     * Static and copy-on-write, so all connections share one list, and a listener added during a
     * dispatch does not disturb the loop in progress.
     */
    private static final List<IServiceConnectListener> connectListeners = new CopyOnWriteArrayList<IServiceConnectListener>();
    private static Application application;
    private static WXType.WXEnvType envType;
    /**
     * Null when no binding stands or is pending. bindInetService writes it under the instance
     * lock, while getIInetIO and unbindInetService read it without one.
     */
    private static volatile InetServiceConnection connection;

    /** The connection to the channel service; getInetIO() gives its interface once connected. */
    public static class InetServiceConnection implements ServiceConnection {
        private volatile IInetIO io;

        public IInetIO getInetIO() {
            return io;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The interface is stored before introduceMe, so a listener that calls getIInetIO
            // already sees it. A RemoteException from the introduction is only logged, and the
            // listeners are told anyway.
            io = IInetIO.Stub.asInterface(service);
            try {
                io.introduceMe("");
            } catch (RemoteException e) {
                WxLog.warn(TAG, e);
            }
            for (IServiceConnectListener listener : connectListeners) {
                listener.onServiceConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared before the listeners run, so isBoundSuccess reports false to them. The
            // connection object stays held, so bindInetService will not bind again.
            io = null;
            for (IServiceConnectListener listener : connectListeners) {
                listener.onServiceDisConnected(0);
            }
        }
    }

    public static IMChannel getInstance() {
        return instance;
    }

    public static void prepare(Application app, WXType.WXEnvType env, WXType.WXAppClientType clientType) {
        application = app;
        envType = env;
        // The client type's value becomes the app id; for example, android_tm gives 8. WxApiClient
        // receives it both as a byte and as an int.
        sAppId = clientType.getValue();
        ChannelManager.init(SdkConfig.TM_VERSION, env, (byte) WXType.WXDevType.androidphone.getValue(), sAppId);
        WxApiClient.init(SdkConfig.TM_VERSION, (byte) sAppId, env, sAppId);
    }

    public static Application getApplication() {
        return application;
    }

    public static int getAppId() {
        return sAppId;
    }

    public static WXType.WXEnvType getDomain(Context context) {
        return envType;
    }

    /** 0 when the SDK can be used, 1 before prepare. */
    public static int getSdkEnableStatus() {
        // Tests only whether prepare stored an application, so prepare(null, ...) leaves the
        // status at 1.
        return application == null ? 1 : 0;
    }

    /**
     * Binds the channel service with the given Context.bindService flags; while a binding stands or
     * is pending, that one is kept, so its onServiceConnected comes once.
     */
    public synchronized void bindInetService(int flags) {
        // A pending binding also returns here, because connection is set before bindService. A
        // second call made while waiting for onServiceConnected does nothing.
        if (connection != null) {
            return;
        }
        InetServiceConnection conn = new InetServiceConnection();
        connection = conn;
        // A false result means no binding was made, so connection is reset and a later call can
        // try again.
        if (!application.bindService(new Intent(application, InetIOService.class), conn, flags)) {
            connection = null;
        }
    }

    public void unbindInetService() {
        InetServiceConnection conn = connection;
        if (conn != null) {
            // Cleared first, so getIInetIO stops handing out the interface before the proxy quits
            // for this app id and the binding is released.
            connection = null;
            WxServiceProxy.getInstance().quit(conn, sAppId);
            application.unbindService(conn);
        }
    }

    public static void addServiceConnectListener(IServiceConnectListener listener) {
        connectListeners.add(listener);
    }

    public static IInetIO getIInetIO() {
        // Read into a local once, so an unbind that clears connection between the null test and
        // the call cannot cause a NullPointerException.
        InetServiceConnection conn = connection;
        return conn == null ? null : conn.getInetIO();
    }

    public static boolean isBoundSuccess() {
        return getIInetIO() != null;
    }

    /** Whether the service is the one the Wx app has bound, which then owns the connection. */
    public static boolean isBoundWXService() {
        IInetIO io = getIInetIO();
        try {
            // False when not connected and when the remote call fails.
            return io != null && io.isWxInBound();
        } catch (RemoteException e) {
            return false;
        }
    }

    public static String getCurrentAccount() {
        return WxServiceProxy.getInstance().getLoginAccountId();
    }

    public static WxAccount createEgoAccount(String id) {
        return WxServiceProxy.getInstance().getEgoAccount(id);
    }

    public static void setCurrentConversationId(String id) {
        WxServiceProxy.getInstance().setCurrentConversationId(id);
    }

    public static ChannelManager getSocketApi() {
        return ChannelManager.getInstance();
    }

    public static WxApiClient getHttpApi() {
        return WxApiClient.getInstance();
    }

    public static String getIMVersion() {
        return SdkConfig.version;
    }
}
