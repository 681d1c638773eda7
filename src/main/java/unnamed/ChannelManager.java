/*
 * Wraps the socket channel for the rest of the client. The static init and setEnv calls record the
 * version, device type, app id and the allocation host and type. Login copies these into the
 * account's login parameters and passes them to WxServiceProxy. The other requests pack a request
 * object, check the account, wrap the caller's IWxCallback in a WXServiceCallbackDefault bound to
 * the same command code and response class, and pass it all to WxServiceProxy.sendCommand.
 * Callback-taking requests usually report onProgress(0) first and onError(2, "") when the account
 * cannot be used. init must run before login or any request, because they all read the static
 * fields it fills.
 */
package unnamed;

import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.DegradeStrategyMgr;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.MessageDispatcher;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.constant.WXType.WXEnvType;
import com.alibaba.mobileim.channel.constant.WXType.WXOnlineState;
import com.alibaba.mobileim.channel.constant.WXType.WXPwdType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqChgstatus;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqCommoncmd;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqGetLogonInfo;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqGetToken;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqOfflinemsg;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqReadTimes;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqSendimmessage;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspCommoncmd;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspGetLogonInfo;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspGetToken;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspOfflinemsg;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspReadTimes;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspSendimmessage;
import com.alibaba.mobileim.channel.itf.mimsc.MessageBody;
import com.alibaba.mobileim.channel.itf.mimsc.MsgItem;
import com.alibaba.mobileim.channel.message.IAudioMsg;
import com.alibaba.mobileim.channel.message.IGeoMsg;
import com.alibaba.mobileim.channel.message.IImageMsg;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.service.ChannelStrategy;
import com.alibaba.mobileim.channel.service.IIChannelCallback;
import com.alibaba.mobileim.channel.service.IIChannelListener;
import com.alibaba.mobileim.channel.service.InetIO;
import com.alibaba.mobileim.channel.service.WXServiceCallbackDefault;
import com.taobao.securityjni.DynamicDataStore;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * socket通道上层使用接口
 * 
 */

public class ChannelManager {

	private static final String TAG = ChannelManager.class.getSimpleName();

	/**
	 * Created lazily by getInstance. The class holds no instance state, so every method shares the
	 * static configuration below.
	 */
	private static ChannelManager instance = null;
	private static int sendAppId;
	private static int appId;
	private static String wxVersion;
	private static byte devType;
	/**
	 * allotHost and allotType are set only by setEnv and copied into the login parameters by
	 * login. Until init or setEnv runs, they stay null and 0.
	 */
	private static String allotHost;
	private static int allotType;

	/**
	 * DEFAULT_ALLOT is the fallback host for the default environment when appId is not 2.
	 * ONLINE_ALLOT is used when appId is 2.
	 */
	private static final String DEFAULT_ALLOT = "sdkallot.wangxin.taobao.com";
	private static final String ONLINE_ALLOT = "allot.wangxin.taobao.com";

	private ChannelManager() {
	}

	/**
	 * The first null check skips locking once the instance exists. The second check, inside the
	 * lock, stops two threads that both saw null from each creating an instance.
	 */
	public static ChannelManager getInstance() {
		if (instance == null) {
			synchronized (ChannelManager.class) {
				if (instance == null) {
					instance = new ChannelManager();
				}
			}
		}
		return instance;
	}

	static public void setSendAppId(int appId) {
		sendAppId = appId;
	}

	/**
	 * An empty wxVersion logs an error, with a new RuntimeException only for its stack trace, and
	 * changes nothing, so setEnv is not called either. appId is stored before setEnv runs because
	 * setEnv reads it when choosing the default host.
	 */
	public static void init(String wxVersion, WXEnvType envType, byte devType, int appId) {
		if(TextUtils.isEmpty(wxVersion)){
			WxLog.error(TAG , "initApp fail.", new RuntimeException() );
		} else {
			ChannelManager.wxVersion = wxVersion;
			ChannelManager.devType = devType;
			ChannelManager.appId = appId;
			// init resets sendAppId to appId, so setSendAppId only takes effect when called after
			// init, and it changes only the id used by the five-argument sendMessage.
			sendAppId = appId;
			ChannelManager.setEnv(envType);
		}
	}

	/**
	 * Any environment not named in the branches takes the default branch. Calling setEnv directly
	 * before init sees appId 0, so the default branch picks DEFAULT_ALLOT.
	 */
	static public void setEnv(WXEnvType envType) {
		if (envType == WXEnvType.daily) {
			allotHost = "allot.wangxin.daily.taobao.net:8081";
		} else if (envType == WXEnvType.pre) {
			allotHost = "allot.pre.wangxin.taobao.com";
		} else if (envType == WXEnvType.test) {
			allotHost = "10.125.5.127:8081";
		} else if (envType == WXEnvType.onlineReallot) {
			allotHost = "10.232.129.213:8082";
		} else if (envType == WXEnvType.dailyReallot) {
			allotHost = "10.232.136.85:8082";
		} else {
			if (appId == 2) {
				allotHost = ChannelManager.ONLINE_ALLOT;
			} else {
				allotHost = ChannelManager.DEFAULT_ALLOT;
			}
		}
		// The type sent to the server normally mirrors the environment. The two reallot variants
		// override it: onlineReallot reports online's value and dailyReallot reports daily's,
		// while still using their own hosts.
		allotType = envType.getValue();
		
		if (envType == WXEnvType.onlineReallot) {
			allotType = WXEnvType.online.getValue();
		}
		
		if (envType == WXEnvType.dailyReallot) {
			allotType = WXEnvType.daily.getValue();
		}
		// The one setting that points the client at another server, such as the local stand-in.
		allotHost = System.getProperty("wangxin.server", allotHost);
	}

	/**
	 * 登陆
	 * 
	 * @param ego
	 * @param listener
	 */

	public void login(final WxAccount ego, final MessageDispatcher listener , String lastIP) {
		ErrorReporter.report(appId, "WxLogin_INFO", "start SocketChannel login");
		ErrorReporter.reportEvent(IMChannel.getAppId(), 24215, "WxLogin_INFO", "start SocketChannel login");
		// In release builds, a null account or account name ends the login through notifyLoginFail
		// with code -6. In debug builds, notifyLoginFail throws instead.
		if (ego == null) {
			notifyLoginFail("ego = null", listener);
			return;
		}

		if (ego.getAccount() == null) {
			notifyLoginFail("ego.account = null", listener);
			return;
		}

		// A null listener is rejected only in debug builds. In release, login continues and any
		// later failure callback is skipped for the null listener.
		if(null == listener && IMChannel.DEBUG){
			throw new IllegalArgumentException("listener = null");
		}
		
		// The address the app saved from its last login comes first, then the one kept here.
		final String prefIP = TextUtils.isEmpty(lastIP) ? ChannelPrefs.getString(ego.getId() + "last_ip") : lastIP;
		InetIO.doLog("lastIP = "+prefIP);
		
		// The fields required depend on the password type. Password needs the account name and
		// password, and auth additionally needs the auth code and auth URL. Token, ssoToken and
		// trust_token are keyed on the id, not the account name. Any other type passes without
		// checks.
		final WXPwdType pwdType = ego.getLoginParam().getPwdType();
		if(pwdType == WXPwdType.password) {
			if(TextUtils.isEmpty(ego.getAccount()) || TextUtils.isEmpty(ego.getLoginParam().getPassword())) {
				WxLog.debug(TAG, "account:"+ego.getAccount()+" password empty:"+TextUtils.isEmpty(ego.getLoginParam().getPassword()));
				notifyLoginFail("pwdtype password with empty account or password", listener);
				return;
			}
		} else if(pwdType == WXPwdType.auth) {
			if(TextUtils.isEmpty(ego.getAccount()) || TextUtils.isEmpty(ego.getLoginParam().getPassword()) || 
					TextUtils.isEmpty(ego.getLoginParam().getAuthCode()) || TextUtils.isEmpty(ego.getLoginParam().getAuthUrl())) {
				WxLog.debug(TAG, "account:"+ego.getAccount()+" password empty:"+TextUtils.isEmpty(ego.getLoginParam().getPassword()) + " authCode empty:"+TextUtils.isEmpty(ego.getLoginParam().getAuthCode()) + " authUrl:"+ego.getLoginParam().getAuthUrl());
				notifyLoginFail("pwdtype auth with empty account or password or auth code or auth url", listener);
				return;
			}
		} else if(pwdType == WXPwdType.token) {
			if(TextUtils.isEmpty(ego.getId()) || TextUtils.isEmpty(ego.getLoginParam().getToken())) {
				WxLog.debug(TAG, "id:"+ego.getId()+" token empty:"+TextUtils.isEmpty(ego.getLoginParam().getToken()));
				notifyLoginFail("pwdtype token with empty id or token", listener);
				return;
			}
		} else if(pwdType == WXPwdType.ssoToken) {
			if(TextUtils.isEmpty(ego.getId()) || TextUtils.isEmpty(ego.getLoginParam().getSsoParam())) {
				WxLog.debug(TAG, "id:"+ego.getId()+" sso Param empty:"+TextUtils.isEmpty(ego.getLoginParam().getSsoParam()));
				notifyLoginFail("pwdtype ssoToken with empty id or ssoParam", listener);
				return;
			}
		} else if(pwdType == WXPwdType.trust_token) {
			if(TextUtils.isEmpty(ego.getId()) || TextUtils.isEmpty(ego.getLoginParam().getSsoParam())) {
				WxLog.debug(TAG, "id:"+ego.getId()+" sso Param empty:"+TextUtils.isEmpty(ego.getLoginParam().getSsoParam()));
				notifyLoginFail("pwdtype ssoToken_new with empty id or ssoParam", listener);
				return;
			}
		}
		// The session id and secret are read from DynamicDataStore under "<id>_sessionId" and
		// "<id>_secret". A value that is empty or equal to the sentinel string is treated as
		// absent, and the login parameter keeps whatever it already held.
		DynamicDataStore ddsObj = new DynamicDataStore(IMChannel.getApplication());
		String sessionId = null;
		String secret = null;
		sessionId = ddsObj.getString(ego.getId() + "_sessionId");
		if (!TextUtils.isEmpty(sessionId) && !sessionId.equals("wxDumyEmptyString123")) {
			ego.getLoginParam().setSessionId(sessionId);
		}
		secret = ddsObj.getString(ego.getId() + "_secret");
		if (!TextUtils.isEmpty(secret) && !secret.equals("wxDumyEmptyString123")) {
			ego.getLoginParam().setSecret(secret);
		}
		
		// These values come from the static fields set by init and setEnv, so calling login before
		// init sends a null version and a 0 app id.
		ego.getLoginParam().setAppId(ChannelManager.appId);
		ego.getLoginParam().setWxVersion(wxVersion);
		ego.getLoginParam().setAllotType((byte) allotType);
		ego.getLoginParam().setAllotUrl(allotHost);
		ego.getLoginParam().setOsType("android");
		ego.getLoginParam().setOsVer(Build.VERSION.SDK);
		
		ego.getLoginParam().setDevType(devType);
		
		ego.getLoginParam().setLastIp(prefIP);
		// Only in debug builds, and only for the two reallot domains, the remembered address is
		// dropped so no last IP is passed with the login.
		if(IMChannel.DEBUG){
			WXEnvType envType = IMChannel.getDomain(IMChannel.getApplication()) ;
			if(envType == WXEnvType.dailyReallot || envType == WXEnvType.onlineReallot){
				ego.getLoginParam().setLastIp(null);
			}
		}
		ego.getLoginParam().setListener(listener);
		ego.getLoginParam().setPwdType(pwdType.getValue());
		// The hand-off is asynchronous from this method's view: success or failure reaches the
		// caller only through the listener stored in the login parameters. The degrade strategy is
		// applied after the login is started.
		WxServiceProxy.getInstance().login(ego, ego.getLoginParam());
		DegradeStrategyMgr.getInstance().applyStrategy();
		WxLog.info(TAG +".api","start_login");
		
	}
	
	/**
	 * Debug builds fail fast with the message. Release builds call loginFail with code -6 and null
	 * for the other arguments, and a RemoteException from the listener is ignored.
	 */
	private void notifyLoginFail(String msg, IIChannelListener listener) {
		if(IMChannel.DEBUG) {
			throw new IllegalArgumentException(msg);
		}
		
		if(null != listener){
			try {
				listener.loginFail(null, -6, null, null, null);
			} catch (RemoteException e) {
				
			}
		}
	}

	/**
	 * No callback is passed to sendCommand, so the caller learns nothing about the outcome. An
	 * invalid account or a send exception is only logged.
	 */
	public void changeStatus(WxAccount ego, WXOnlineState state, int timeout) {
		if (!isValidEgo(ego)) {
			WxLog.error(TAG, "ego null", new RuntimeException());
			return;
		}

		ImReqChgstatus req = new ImReqChgstatus();
		req.setBasicStatus(state.getValue());
		
		try {
			WxServiceProxy.getInstance().sendCommand(
					ego.getEgoAccount(), 
					16777244,
					req.packData(), 
					timeout, 
					appId, 
					WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 
					0, 
					null);
		} catch (Exception e) {
			WxLog.warn(TAG, e);
		}
		WxLog.info(TAG+".api", "reqChgStatus" );
	}

	/**
	 * Progress is reported before the account check, so a rejected call sees onProgress(0)
	 * followed by onError(2, "").
	 */
	public void getToken(WxAccount ego, IWxCallback callback, WXType.WXAppTokenType appType, final int timeout,
			String clientusedata) {
		if (null != callback) {
			callback.onProgress(0);
		}
		ImReqGetToken req = new ImReqGetToken();
		req.setType(appType.getValue());
		req.setClientusedata(clientusedata);
		
		if(!isValidEgo(ego)) {
			if (null != callback) {
				callback.onError(2, "");
			}
			WxLog.debug(TAG, "reqGetToken invalid");
			return;
		}
		
		// The command code given here matches the one passed to sendCommand, so the response is
		// decoded as ImRspGetToken.
		IIChannelCallback cb = new WXServiceCallbackDefault(callback, 16777222, ImRspGetToken.class);
		
		try {
			WxServiceProxy.getInstance().sendCommand(
					ego.getEgoAccount(), 
					16777222,
					req.packData(), 
					timeout, 
					appId, 
					WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 
					0,  
					cb);
		} catch (Exception e) {
			WxLog.warn(TAG, e);
		}
		WxLog.info(TAG +".api", "reqGetToken" );
	}

	public void sendMessage(WxAccount ego, IWxCallback callback, IMsg msg, String targetId, int timeout) {
		// Uses sendAppId, which setSendAppId can change, rather than appId.
		sendMessageByStrategy(ego, callback, msg, targetId, ChannelManager.sendAppId, timeout);
	}

	/**
	 * The collection type is chosen from the message subtype through ChannelStrategy. The WW P2P
	 * test runs first, so a subtype matching both P2P tests is sent as Biz_WW_P2P. Anything else
	 * falls back to Biz_WX_OTHER.
	 */
	private void sendMessageByStrategy(WxAccount ego, IWxCallback callback, IMsg msg, String targetId, int appId,
			final int timeout) {
		WXType.MsgCollectionType spId = WXType.MsgCollectionType.Biz_WX_OTHER;
		int subType = msg.getSubType();
		if (ChannelStrategy.isBiz_WW_P2P(subType)) {
			spId = WXType.MsgCollectionType.Biz_WW_P2P;
		} else if (ChannelStrategy.isBiz_WX_P2P(subType)) {
			spId = WXType.MsgCollectionType.Biz_WX_P2P;
		} else {
			spId = WXType.MsgCollectionType.Biz_WX_OTHER;
		}

		sendMessage(ego, callback, msg, targetId, spId, appId, timeout);
	}

	/**
	 * Subtype 8 packs "longitude,latitude,content": for example 120.1, 30.2 and "Home" become
	 * "120.1,30.2,Home". Subtypes 1 and 4 need non-empty content and an IImageMsg, or the cast
	 * throws ClassCastException. Subtype 2 needs non-empty content and an IAudioMsg. Text is
	 * encoded with the platform default charset.
	 */
	private byte[] buildMessageBody(IMsg msg) {
		MsgItem item = new MsgItem();
		item.setSubType((byte) msg.getSubType());

		if (item.getSubType() == 8) {
			IGeoMsg geoMsg = (IGeoMsg) msg;
			String longitude = geoMsg.getLongitude() + "";
			String latitude = geoMsg.getLatitude() + "";
			String content = longitude + "," + latitude + "," + geoMsg.getContent();
			item.setData(content.getBytes());
		} else if (item.getSubType() == 1 || item.getSubType() == 4) {
			IImageMsg imgMsg = null;
			if (TextUtils.isEmpty(msg.getContent())) {
				throw new IllegalArgumentException("图片消息应该包含图片的url: IMsg#getContent()");
			} else {
				imgMsg = (IImageMsg) msg;
			}
			item.setUrl(KeyUtil.normalizeUrl(imgMsg.getImagePreUrl()));
			item.setFileSize(imgMsg.getFileSize());
			item.setData(KeyUtil.normalizeUrl(msg.getContent()).getBytes());
		} else if (item.getSubType() == 2) {
			if (TextUtils.isEmpty(msg.getContent())) {
				throw new IllegalArgumentException("语音消息应该包含语音的url:IMsg#getContent()");
			} else {
				IAudioMsg ado = (IAudioMsg) msg;
				item.setPlayTime(ado.getPlayTime());
				item.setFileSize(ado.getFileSize());
				item.setData(KeyUtil.normalizeUrl(msg.getContent()).getBytes());
			}
		} else if (item.getSubType() == 20) {
		} else if (item.getSubType() == 53) {
			// sent as raw content, without a message body
			return msg.getContent().getBytes();
		} else {
			// For other subtypes, text content wins. When the content is empty, the blob is sent
			// as the item data instead.
			if (!TextUtils.isEmpty(msg.getContent()))
				item.setData(msg.getContent().getBytes());
			else
				item.setData(msg.getBlob());
		}

		// Client data is attached to every subtype that reaches this point. Subtype 53 returned
		// earlier, so it never carries it.
		String clientData = buildClientData(msg);
		if (!TextUtils.isEmpty(clientData)) {
			item.setCliExtData(clientData);
		}

		// The body always holds exactly one item.
		ArrayList<MsgItem> msgItemList = new ArrayList<MsgItem>();
		msgItemList.add(item);
		MessageBody body = new MessageBody();
		body.setMessageList(msgItemList);

		return body.packData();
	}

	/**
	 * Returns a JSON object holding only "from", for example {"from":"abc"}. It returns null when
	 * the sender is empty or the JSON cannot be built, and then no extension data is set.
	 */
	private String buildClientData(IMsg msg) {
		if (!TextUtils.isEmpty(msg.getFrom())) {
			try {
				JSONObject json = new JSONObject();
				json.put("from", msg.getFrom());
				return json.toString();
			} catch (JSONException e) {
			}
		}

		return null;
	}

	/**
	 * Both logout paths pass the app id stored by init.
	 */
	public void logout(WxAccount ego) {
		WxLog.info(TAG + ".api", "socketmanagerLogout");
		WxServiceProxy.getInstance().logout(ego, appId);
	}

	public void logoutCurrentAccount() {
		WxLog.info(TAG + ".api", "logoutCurrentAccount");
		WxServiceProxy.getInstance().logoutCurrentAccount(appId);
	}
	
	/**
	 * get 获取离线消息
	 * @param ego
	 * @param callback
	 * @param mMaxLastMsgTime
	 * @param mMaxRequestCount
	 * @param timeout
	 */
	public void getOfflineMessages(WxAccount ego, final IWxCallback callback, long mMaxLastMsgTime, int mMaxRequestCount, int timeout) {
		// Passing a null collection type means no bizIds field is sent and the request goes out
		// under Biz_WX_OTHER.
		requestOfflineMsg(ego, callback, "get", mMaxLastMsgTime, mMaxRequestCount, null, timeout);
	}
	
	/**
	 * 请求离线消息
	 * @param ego
	 * @param callback
	 * @param operation
	 * @param mMaxLastMsgTime
	 * @param mMaxRequestCount
	 * @param msgType 如果为 null，默认为 Biz_WX_OTHER
	 * @param timeout
	 */
	private void requestOfflineMsg(WxAccount ego, final IWxCallback callback, String operation,
			long mMaxLastMsgTime, int mMaxRequestCount, WXType.MsgCollectionType msgType, int timeout) {
		
		// The time and count are sent as strings. For example, time 0 and count 20 give
		// "lastMsgTime":"0" and "count":"20", alongside the fixed domain list.
		JSONObject reqJson = new JSONObject();
		String json = "";
		try {
			reqJson.put("lastMsgTime", String.valueOf(mMaxLastMsgTime));
			reqJson.put("count", String.valueOf(mMaxRequestCount));
			if(msgType != null)
				reqJson.put("bizIds", String.valueOf(msgType.getValue()));
			reqJson.put("domain", "tb,cn,en");
			json = reqJson.toString();
		} catch (Exception e) {
		}
		
		// json stays empty only if building it threw. In that case, or with an empty operation,
		// nothing is sent and the callback is never called, not even onProgress.
		if (!TextUtils.isEmpty(operation) && !TextUtils.isEmpty(json)) {
			if (null != callback) {
				callback.onProgress(0);
			}
			ImReqOfflinemsg req = new ImReqOfflinemsg();
			req.setReqData(json);
			req.setOperation(operation);
			
			if(!isValidEgo(ego)) {
				if (null != callback) {
					callback.onError(2, "");
				}
				WxLog.debug(TAG, "reqOfflineMsg invalid");
				return;
			}
			
			IIChannelCallback cb = new WXServiceCallbackDefault(callback, 16777245, ImRspOfflinemsg.class);
			if (msgType == null) {
				msgType = WXType.MsgCollectionType.Biz_WX_OTHER;
			}
			
			try {
				WxServiceProxy.getInstance().sendCommand(ego.getEgoAccount(),
						16777245, 
						req.packData(), 
						timeout, 
						appId, 
						msgType.getValue(), 
						0,
						cb);
			} catch (Exception e) {
				WxLog.warn(TAG, e);
			}
			WxLog.info(TAG + ".api", "reqOfflineMsg");
		} else {
			WxLog.warn(TAG, "reqOfflineMsg oprete or reqdata invalid", new RuntimeException());
		}
	}

	/**
	 * SendCallback wraps the caller's callback so a successful send also returns the original
	 * message. The target id is converted with AccountIdUtils.hupanIdToTbId before use.
	 */
	private void sendMessage(WxAccount ego, IWxCallback callback, IMsg msg, String targetId,
			WXType.MsgCollectionType spId, int appId, int timeout) {
		SendCallback cb = new SendCallback(callback, msg);
		if (null != cb) {
			cb.onProgress(0);
		}
		String convertedTargetId = AccountIdUtils.hupanIdToTbId(targetId);


		ImReqSendimmessage req = new ImReqSendimmessage(appId);
		req.setMsgId(msg.getMsgId());
		req.setTargetId(convertedTargetId);
		req.setType((byte) 1);
		req.setMsgType((byte) 0);
		// The body is built from the message's current subtype. For subtype 67 it is therefore
		// packed as 67, before the subtype is reset below.
		req.setMessage(buildMessageBody(msg));

		req.setDevtype(ChannelManager.devType);
		// Subtype 53, whose body is raw content, is flagged with message type 19.
		if (msg.getSubType() == 53) {
			req.setMsgType((byte) 19);
		}
		
		// Subtype 67 changes the caller's object: a MessageItem has its subtype reset to 0, and
		// the request is marked with business type 2.
		if (msg.getSubType() == 67) {
			if (msg instanceof MessageItem) {
				((MessageItem) msg).setSubType(0);
			}
			req.setBizType(2);
		}

		// Only null is checked here, not the login state that isValidEgo requires elsewhere. The
		// request has already been built by this point, so malformed image or audio messages throw
		// even for a null account.
		if (ego == null) {
			if (null != cb) {
				cb.onError(2, "");
			}
			WxLog.debug(TAG, "reqSendMessage invalid");
			return;
		}
		
		IIChannelCallback _cb = new WXServiceCallbackDefault(cb, 16777249, ImRspSendimmessage.class);
		try {
			WxServiceProxy.getInstance().sendCommand(
					ego.getEgoAccount(), 
					16777249, 
					req.packData(), 
					timeout, 
					appId,
					spId.getValue(), 
					0, 
					_cb);
		} catch (Exception e) {
			WxLog.warn(TAG, e);
		}
		WxLog.info(TAG+".api", "reqSendMessage" );
	}

	/**
	 * Adapts the caller's callback for sends. Each call is forwarded only when the wrapped
	 * callback is non-null.
	 */
	class SendCallback implements IWxCallback {
		private IWxCallback mCallback;
		private IMsg mMsg;

		public SendCallback(IWxCallback callback,IMsg msg) {
			mCallback = callback;
			mMsg = msg;
		}

		/**
		 * Forwards just the first result followed by the sent message, so the caller receives
		 * (response, msg).
		 */
		@Override
		public void onSuccess(Object... arg0) {
			if (mCallback != null)
				mCallback.onSuccess(arg0[0], mMsg);
		}

		@Override
		public void onError(int code, String info) {
			if (mCallback != null)
				mCallback.onError(code, info);

		}

		@Override
		public void onProgress(int step) {
			if (mCallback != null)
				mCallback.onProgress(step);
		}

	}

	/**
	 * Sends a read-times request with flag 1 under Biz_WX_OTHER.
	 */
	public void confirmMessage(WxAccount ego, IWxCallback cb, int timeout) {
		if (null != cb) {
			cb.onProgress(0);
		}
		if(!isValidEgo(ego)) {
			if (null != cb) {
				cb.onError(2, "");
			}
			WxLog.debug(TAG, "reqConfirmMessage invalid");
			return;
		}
		

		ImReqReadTimes req = new ImReqReadTimes();
		req.setFlag(1);

		IIChannelCallback _cb = new WXServiceCallbackDefault(cb, 16777745, ImRspReadTimes.class);
		try {
			WxServiceProxy.getInstance().sendCommand(
					ego.getEgoAccount(), 
					16777745, 
					req.packData(), 
					timeout,
					appId,
					WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 
					0,
					_cb);
		} catch (Exception e) {
			WxLog.warn(TAG, e);
		}
	}

	/**
	 * 获取下线信息
	 * 
	 * @param ego
	 * @param cb
	 * @param timeout
	 */
	public void getLogonInfo(WxAccount ego, IWxCallback cb, int timeout) {
		if (null != cb) {
			cb.onProgress(0);
		}
		if(!isValidEgo(ego)) {
			if (null != cb) {
				cb.onError(2, "");
			}
			WxLog.debug(TAG, "reqConfirmMessage invalid");
			return;
		}
		

		ImReqGetLogonInfo req = new ImReqGetLogonInfo();

		IIChannelCallback _cb = new WXServiceCallbackDefault(cb, 67108865, ImRspGetLogonInfo.class);
		try {
			WxServiceProxy.getInstance().sendCommand(
					ego.getEgoAccount(), 
					67108865, 
					req.packData(), 
					timeout,
					appId,
					WXType.MsgCollectionType.Biz_WX_OTHER.getValue(),
					0,
					_cb);
		} catch (Exception e) {
			WxLog.warn(TAG, e);
		}
	}

	/**
	 * The service code, command id and request string are packed as given, with no validation. The
	 * request string is written to the debug log in full.
	 */
	public void sendCommonCmd(WxAccount ego, IWxCallback callback, final int serviceCode, final int cmdId,
			final String reqPara) {
		if (null != callback) {
			callback.onProgress(0);
		}
		WxLog.debug(TAG, "reqCommonCmd, cmdid = " + cmdId + "reqPara = " + reqPara);

		ImReqCommoncmd req = new ImReqCommoncmd();
		req.setServiceCode(serviceCode);
		req.setCmd(cmdId);
		req.setReq(reqPara);
		
		if(!isValidEgo(ego)) {
			if (null != callback) {
				callback.onError(2, "");
			}
			WxLog.debug(TAG, "reqCommonCmd invalid");
			return;
		}
		

		// The timeout passed to sendCommand here is the literal 10. A send exception is logged
		// both as a warning and as an error.
		IIChannelCallback cb = new WXServiceCallbackDefault(callback, 16778240, ImRspCommoncmd.class);
		try {
			WxServiceProxy.getInstance().sendCommand(
					ego.getEgoAccount(),
					16778240, 
					req.packData(), 
					10, 
					appId,
					WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 
					0, 
					cb);
		} catch (Exception e) {
			WxLog.warn(TAG, e);
			WxLog.error("WxSdk", e.getMessage(), e);
		}
		WxLog.info(TAG+".api", "reqCommonCmd" );
	}

	/**
	 * This public overload lets the caller choose the collection type and uses appId. The
	 * five-argument overload uses sendAppId and picks the collection type itself.
	 */
	public void sendMessage(WxAccount ego, IWxCallback callback, IMsg msg, String targetId,
			WXType.MsgCollectionType msgType, int timeout) {
		sendMessage(ego, callback, msg, targetId, msgType, appId, timeout);
	}
	
	/**
	 * 是否为有效的 WxAccount
	 * @param ego
	 * @return
	 */
	private boolean isValidEgo(WxAccount ego){
		// An account is usable only when it is non-null and its login state equals success. Any
		// other state, including one still logging in, is rejected.
		if(ego != null && WXType.WXLoginState.success.equals(ego.getLoginState())){
			return true;
		}
		WxLog.info(TAG, "valid req fail");
		return false;
	}
}
