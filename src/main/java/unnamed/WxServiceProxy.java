/*
 * Forwards commands, login, logout and listener calls to the channel service's IInetIO. Most calls
 * are queued on the shared WxHandlerThread, so they run in order off the caller's thread. Each
 * queued job looks up IInetIO when it runs; if none exists, it reports failure to the callback or
 * listener where there is one, or else logs. getEgoAccount and getLoginAccountId instead call the
 * service directly on the calling thread.
 */
package unnamed;

import android.os.Handler;
import android.os.RemoteException;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.LoginParam;
import com.alibaba.mobileim.channel.service.IEgoAccount;
import com.alibaba.mobileim.channel.service.IIChannelCallback;
import com.alibaba.mobileim.channel.service.IInetIO;
import com.alibaba.mobileim.channel.service.IWXSysListener;

public class WxServiceProxy {
	private static final String TAG = WxServiceProxy.class.getSimpleName();

	private Handler handler;
	/**
	 * Created when the class loads, which also starts the handler thread.
	 */
	private static WxServiceProxy instance = new WxServiceProxy();

	private WxServiceProxy() {
		this.handler = WxHandlerThread.getInstance().getHandler();
	}

	public static WxServiceProxy getInstance() {
		return instance;
	}

	protected void sendCommand(final IEgoAccount ctx, final int cmdid,
			final byte[] reqparam, final int ts,final int appId, final int msgCollectionType,final int needConnection,final IIChannelCallback callback) {
		// A null payload fails at once on the caller's thread with code 0, without queuing.
		if (reqparam == null) {
			try {
				if (callback != null) {
					callback.ResponseFail(cmdid, 0, reqparam);
				}
			} catch (RemoteException e) {
			}
			return;
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					int timeout = ts;
					// Zero or negative timeouts become 10; other values pass unchanged.
					if (timeout <= 0) {
						timeout = 10;
					}
					try {
						IInetIO io = IMChannel.getIInetIO();
						if (io != null) {
							io.asyncCall(ctx, cmdid, reqparam, timeout,appId, msgCollectionType ,needConnection,callback);
						} else {
							if(callback != null){
								callback.ResponseFail(cmdid, 0, reqparam);
							}
						}
					} catch (RemoteException e) {
						WxLog.warn(TAG, e);
						try {
							if (callback != null) {
								callback.ResponseFail(cmdid, 0, reqparam);
							}
						} catch (RemoteException e2) {
						}
					}
				}
			});
		}
	}

	/**
	 * Uses the given connection's IInetIO rather than the global one; a null connection does
	 * nothing.
	 */
	public void quit(final IMChannel.InetServiceConnection conn,final int appId) {
		if(conn != null){
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						IInetIO io = conn.getInetIO();
						if (io != null) {
							io.quit(appId);
						} else {
							WxLog.warn(TAG, "io null");
						}
					} catch (Exception e) {
						WxLog.warn(TAG, e);
					}
				}
			});
		}
	}

	protected void logout(final WxAccount ctx,final int appId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The switch flag is cleared here and set in login before the service is looked
				// up, so it changes even when no service exists.
				ctx.setSwitchToService(false);
				try {
					IInetIO io = IMChannel.getIInetIO();
					if (io != null) {
						io.logout(ctx.getEgoAccount(),appId);
					} else {
						WxLog.warn(TAG, "io null");
					}
				} catch (RemoteException e) {
					WxLog.warn(TAG, e);
				}
				WxLog.info(TAG, "itfpack_logout");
			}
		});
	}
	
	protected void logoutCurrentAccount(final int appId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					IInetIO io = IMChannel.getIInetIO();
					if (io != null) {
						io.logoutCurrentAccount(appId);
					} else {
						WxLog.warn(TAG, "io null");
					}
				} catch (Exception e) {
					WxLog.warn(TAG, e);
				}
				WxLog.info(TAG, "itfpack_logoutCurrentAccount");
			}
		});
	}

	/**
	 * Returns null when the service is absent or fails; a null ego account from the service is
	 * still wrapped.
	 */
	public WxAccount getEgoAccount(String account) {
		try {
			IInetIO io = IMChannel.getIInetIO();
			if (io != null) {
				IEgoAccount ctx = io.getEgoAccount(account);
				return new WxAccount(ctx);
			}
		} catch (RemoteException e) {
			WxLog.warn(TAG, e);
		}

		return null;
	}
	
	/**
	 * Returns the logged-in account's id for IMChannel.sAppId, or null if there is no service, no
	 * login, or a remote failure.
	 */
	public String getLoginAccountId() {
		try {
			IInetIO io = IMChannel.getIInetIO();
			if (io != null) {
				IEgoAccount account = io.getLoginEgoAccount();
				if (account != null) {
					return account.getAccount(IMChannel.sAppId);
				}
			}
		} catch (RemoteException e) {
			WxLog.warn(TAG, e);
		}
		return null;
	}

	protected void login(final WxAccount ctx, final LoginParam param) {

		handler.post(new Runnable() {
			@Override
			public void run() {
				ctx.setSwitchToService(true);
				try {
					IInetIO io = IMChannel.getIInetIO();
					if (io != null) {
						io.login(ctx.getEgoAccount(), param);
					} else {
						// Without a service the listener gets loginFail with -4, the same code as
						// a remote failure; a null pointer during login gives -6.
						if (param.getListener() != null) {
							param.getListener()
									.loginFail(ctx.getAccount(), -4, null,
											null, null);
						}

					}
				} catch (RemoteException e) {
					WxLog.warn(TAG, e);
					ErrorReporter.report(param.getAppId(),
							"WxLogin",
							"WXServiceProxy login RemoteException");
					try {
						param.getListener().loginFail(ctx.getAccount(), -4, null, null, null);
					} catch (Exception e2) {
					}
				} catch (NullPointerException e) {
					WxLog.warn(TAG, e);
					String errorInfo = "NPE";
					try {
						param.getListener().loginFail(ctx.getAccount(), -6, null, null, null);
					} catch (Exception e2) {
						// If the listener is missing or throws, the report says so instead of NPE.
						errorInfo = "no listener.";
					}
					ErrorReporter.report(IMChannel.getAppId(), 24215,"WxLogin", "WXServiceProxy login," + errorInfo);
				}
			}
		});
	}

	public void addSysListener(final IWXSysListener listener,final int appId) {
		// A null listener throws here on the caller's thread before anything is queued.
		WxLog.debug(TAG, "listener hash" + listener.hashCode());
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					IInetIO io = IMChannel.getIInetIO();
					if (io != null) {
						io.addWXSysListener(listener,appId);
					}
				} catch (RemoteException e) {
					WxLog.warn(TAG, e);
				}
			}
		});
	}

	public void setCurrentConversationId(final String id) {
		WxLog.debug(TAG, "setCurrentConversationId: " + id);
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Remote failures here are dropped without logging.
				IInetIO io = IMChannel.getIInetIO();
				if (io != null) {
					try {
						io.setCurrentConversationId(id);
					} catch (RemoteException e) {
					}
				}
			}
		});
	}
}
