/*
 * Holds the base URLs, user agent and executor behind the client's HTTP calls, and turns calls
 * such as file upload, profile lookup and recent contacts into queued POST or GET requests. The
 * static init method must run before any request method. It records appId, builds the version user
 * agent, fills the per-environment URL fields through setEnvironment and passes the user agent to
 * HttpRequestTask; until then each URL field is null and string concatenation would produce
 * "null..." URLs. The lazily created singleton takes its executor from PriorityExecutor. Most
 * request methods check their arguments first: in IMChannel.DEBUG they throw
 * IllegalArgumentException, otherwise they report code 6 to the callback and return without
 * sending anything.
 */
package unnamed;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType.WXCommuType;
import com.alibaba.mobileim.channel.constant.WXType.WXEnvType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IAudioMsg;
import com.alibaba.mobileim.channel.message.IImageMsg;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.threadpool.ExecutedTask;
import com.alibaba.mobileim.channel.threadpool.PriorityLevel;
import com.alibaba.mobileim.channel.threadpool.WXExecutorSevice;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.RejectedExecutionException;

public class WxApiClient {

	/**
	 * Volatile so a value set on one thread by setCommuType is seen by getCommuType on another; it
	 * starts as commu_null and is only read and written through that pair.
	 */
	private volatile WXCommuType commuType = WXCommuType.commu_null;

	/**
	 * These URL fields are static and shared by every caller; setEnvironment assigns them, and the
	 * system-property override in it can replace five of them afterwards.
	 */
	private static String imDomain;
	private static String ftsProxyDomain;
	private static String apiDomain;
	private static String wxOpsDomain;
	private static String targetVersionUrl;
	private static String mtopUrl;
	private static String userStatusUrl;
	private static String myTaobaoUrl;
	private static String shopUrl;

	private static String loginDomain;
	private static String syncPublicMsgDomain;
	private static String appKey;
	private static String imageDomain;
	private static String sfileChunkUploadDomain;
	private static String logisticsDomain;// 物流
	private static String cloudBaseUrl;
	private static String gameUrl;
	// 联系人配置信息服务
	private static String addrBookDomain;
	private static String configUrl;

	private static String searchUrl;
	private static String h5Url; // H5 URL prefix
	private static String cidBaseUrl;// 自由分配接口url

	/**
	 * Used as the log tag; the per-call info and warn logs add a ".api" suffix to it.
	 */
	private static final String TAG = WxApiClient.class.getSimpleName();

	/**
	 * 获得UA
	 * 
	 * @return
	 */
	public static String getUserAgent() {
		// Built fresh on each call from IMChannel.getIMVersion(); it is separate from
		// versionUserAgent, which is the value handed to HttpRequestTask.
		return  "AliApp(WX/" + IMChannel.getIMVersion() + ")";
	}

	/**
	 * Stored by init and passed into LatestContactTask and DelShopContactRequest; it stays 0 if
	 * init never runs.
	 */
	private static int appId;
	/**
	 * Built by setVersionUserAgent and read by init when it configures HttpRequestTask, so it must
	 * be set before that call.
	 */
	private static String versionUserAgent;

	/**
	 * 设置版本号
	 * 
	 * @param versionName
	 */
	private static void setVersionUserAgent(String versionName) {
		// Example: versionName "2.0" on a device with model M, brand B, release 9 and SDK 28 gives
		// "2.0(M;B;android;9;28)". A null or empty name falls back to the fixed string below.
		if (!TextUtils.isEmpty(versionName)) {
			versionUserAgent = new StringBuilder().append(versionName).append("(")
                    .append(Build.MODEL + ";").append(Build.BRAND + ";")
                    .append("android;").append(Build.VERSION.RELEASE + ";")
                    .append(Build.VERSION.SDK_INT).append(")").toString();
		} else {
			versionUserAgent = "wangxin(wangxin;android;0)";
		}
	}

	/**
	 * Taken from PriorityExecutor.getInstance() in the constructor; asyncGetRequest fetches it
	 * again if it is found null.
	 */
	private WXExecutorSevice executor;

	/**
	 * Volatile so the double-checked locking in getInstance never hands out a reference to an
	 * object that is only partly built.
	 */
	private static volatile WxApiClient instance;

	private WxApiClient() {
		// Every instance gets its executor here, before any request method can queue work on it.
		initExecutor();
	}

	/**
	 * 初始化
	 * 
	 * @param version
	 *            版本号
	 * @param channelType
	 *            渠道号
	 * @param appDomainFlag
	 *            环境标志
	 * @param appId
	 *            appId
	 */
	public static void init(String version, byte channelType,
			WXEnvType appDomainFlag, int appId) {
		// Order matters: setVersionUserAgent must finish before HttpRequestTask.configure reads
		// versionUserAgent, and setEnvironment fills the URLs that later request methods read.
		WxApiClient.appId = appId;
		setVersionUserAgent(version);
		setEnvironment(appDomainFlag);
		HttpRequestTask.configure(versionUserAgent, channelType);
	}

	/**
	 * 设置域名, 环境
	 * 
	 * @param appDomainFlag
	 */
	public static void setEnvironment(WXEnvType appDomainFlag) {
		// Each branch below assigns the same set of fields. dailyReallot shares the daily values
		// and onlineReallot shares the online values. A flag that matches no branch leaves every
		// field as it was, which is null on the first call.
		WxLog.debug(TAG, "appDomainFlag=" + appDomainFlag);
		if (appDomainFlag == WXEnvType.pre) {

			setImageDomain("http://interface.im.pre.market.example/");
			setImDomain("http://203.0.113.11/");
			setWxOpsDomain("http://pre.ops.market.example/");
			setApiDomain("http://pre.imapi.market.example/");
			setFtsProxyDomain("http://ftsproxy.chat.market.example/");
			setCloudBaseUrl("http://imcloud.market-cloud.example/");
			setTargetVersionUrl("http://op.chat.market.example/");
			setMtopUrl("http://api.wapa.market.example/rest/api3.do");
			setUserStatusUrl("http://amos.cdn.example/");
			setMyTaobaoUrl("http://my.wapa.market.example/myHome.htm?");
			setShopUrl("http://shop.wapa.market.example/shop/shop_index.htm?shop_nick=");
			addrBookDomain = "http://203.0.113.12/";
			configUrl = "http://download.static.example/wxfiles/wxconfig.json";
			searchUrl = "http://s.wapa.market.example/search.htm?";
			h5Url = "http://h5.wapa.market.example/we/index.htm?";
			setLoginDomain("http://login.wapa.market.example/");
			setSyncPublicMsgDomain("http://s1.chat.market.example/sync?");
			setAppKey("<APP_KEY>");
			setSfileChunkUploadDomain("http://slice.chat.market.example/ul");
			setLogisticsDomain("http://logistics.pre.chat.market.example/batchOrderStatus.json");
			setGameUrl("http://wapp.wapa.market.example/wx/tjb.html");

			cidBaseUrl = "http://203.0.113.13/";

		} else if (appDomainFlag == WXEnvType.daily ||  appDomainFlag == WXEnvType.dailyReallot) {

			setImageDomain("http://interface.im.market-daily.example/");
			setImDomain("http://10.235.144.205/");
			setWxOpsDomain("http://ops.market-daily.example/");
			setApiDomain("http://imapi.market-daily.example/");
			setFtsProxyDomain("http://ftsproxy.chat.market-daily.example/");
			setCloudBaseUrl("http://imcloud.market-daily.example:8080/");
			setTargetVersionUrl("http://10.125.200.77/");
			setMtopUrl("http://api.waptest.market.example/rest/api3.do");
			setUserStatusUrl("http://amos.cdn.market-daily.example/");
			setMyTaobaoUrl("http://my.waptest.market.example/myHome.htm?");
			setShopUrl("http://shop.waptest.market.example/shop/shop_index.htm?shop_nick=");
			addrBookDomain = "http://addrbook.market-daily.example/";
			configUrl = "http://10.232.129.217/wxconfig.json";
			searchUrl = "http://s.waptest.market.example/search.htm?";
			h5Url = "http://h5.waptest.market.example/we/index.htm?";
			setLoginDomain("http://login.waptest.market.example/");
			setSyncPublicMsgDomain("http://10.232.65.57/sync?");
			setAppKey("<DAILY_APP_KEY>");
			setSfileChunkUploadDomain("http://10.235.175.39/ul");
			setLogisticsDomain("http://10.125.195.73/batchOrderStatus.json");
			setGameUrl("http://wapp.waptest.market.example/wx/tjb.html");

			cidBaseUrl = "http://10.125.4.177/";

		} else if (appDomainFlag == WXEnvType.test) {

			setImageDomain("http://10.125.8.14:8080/");
			setImDomain("http://10.125.8.134:8080/");
			setWxOpsDomain("http://10.125.200.79:8080/");
			setApiDomain("http://10.125.4.68:8080/");
			setFtsProxyDomain("http://ftsproxy.chat.market-daily.example/");
			setCloudBaseUrl("http://imcloud.market-daily.example:8080/");
			setTargetVersionUrl("http://10.125.200.77/");
			setMtopUrl("http://api.waptest.market.example/rest/api3.do");
			setUserStatusUrl("http://amos.cdn.market-daily.example/");
			setMyTaobaoUrl("http://my.waptest.market.example/myHome.htm?");
			setShopUrl("http://shop.waptest.market.example/shop/shop_index.htm?shop_nick=");
			addrBookDomain = "http://addrbook.market-daily.example/";
			configUrl = "http://10.232.129.217/wxconfig.json";
			searchUrl = "http://s.waptest.market.example/search.htm?";
			h5Url = "http://h5.waptest.market.example/we/index.htm?";
			setLoginDomain("http://login.waptest.market.example/");
			setSyncPublicMsgDomain("http://10.125.4.68/sync?");
			setAppKey("<DAILY_APP_KEY>");
			setSfileChunkUploadDomain("http://10.235.175.39/ul");
			setLogisticsDomain("http://10.125.195.73/batchOrderStatus.json");
			setGameUrl("http://wapp.waptest.market.example/wx/tjb.html");

			cidBaseUrl = "http://10.125.4.177/";
		} else if (appDomainFlag == WXEnvType.online || appDomainFlag == WXEnvType.onlineReallot) {

			setImageDomain("http://interface.im.market.example/");
			setImDomain("http://plugin.im.portal.example/");
			setWxOpsDomain("http://ops.market.example/");
			setApiDomain("https://imapi.market.example/");
			setFtsProxyDomain("http://ftsproxy.chat.market.example/");
			setCloudBaseUrl("http://imcloud.market-cloud.example/");
			setTargetVersionUrl("http://op.chat.market.example/");
			setMtopUrl("http://api.m.market.example/rest/api3.do");
			setUserStatusUrl("http://amos.cdn.example/");
			setMyTaobaoUrl("http://my.m.market.example/myHome.htm?");
			setShopUrl("http://shop.m.market.example/shop/shop_index.htm?shop_nick=");
			addrBookDomain = "http://addrbook.chat.market.example/";
			configUrl = "http://download.static.example/wxfiles/wxconfig.json";
			searchUrl = "http://s.m.market.example/search.htm?";
			h5Url = "http://h5.m.market.example/we/index.htm?";
			setLoginDomain("http://login.m.market.example/");
			setSyncPublicMsgDomain("http://s1.chat.market.example/sync?");
			setAppKey("<APP_KEY>");
			setSfileChunkUploadDomain("http://slice.chat.market.example/ul");
			setLogisticsDomain("http://logistics.chat.market.example/batchOrderStatus.json");
			setGameUrl("http://h5.m.market.example/wx/tjb.html");
			cidBaseUrl = "http://amos.cdn.example/";
		}
		// The one setting that points the client at another server, such as the local stand-in,
		// whose HTTP side listens on the port after the one named.
		String server = System.getProperty("wangxin.server");
		if (server != null) {
			int colon = server.lastIndexOf(':');
			String http = "http://" + server.substring(0, colon + 1) + (Integer.parseInt(server.substring(colon + 1)) + 1) + "/";
			// Only these five fields are replaced; the others keep the values from the branch
			// above. Because this runs after the branch, it applies whatever the environment flag
			// is, even one that matched no branch.
			imageDomain = apiDomain = userStatusUrl = cidBaseUrl = cloudBaseUrl = http;
		}
	}

	/** 初始化 */
	private void initExecutor() {
		// Shares the single PriorityExecutor instance, so this client's work competes in one queue
		// with anything else submitted to that executor.
		executor = PriorityExecutor.getInstance();
	}

	/**
	 * 获取实例
	 * 
	 * @return 实例
	 */
	public static WxApiClient getInstance() {
		// The outer check skips locking once the instance exists; the inner check stops two
		// threads that both saw null from building two clients.
		if (instance == null) {
			synchronized (WxApiClient.class) {
				if (instance == null) {
					instance = new WxApiClient();
				}
			}
		}
		return instance;
	}

	/**
	 * 上传文件
	 * 
	 * @param egoAccount
	 * @param receiveId
	 * @param message
	 * @param isMutilChatting
	 *            是否为群聊
	 * @param interpret
	 */
	public void uploadFile(WxAccount egoAccount, String receiveId,
			IMsg message, boolean isMutilChatting, IWxCallback interpret) {

		String url;
		Map<String, String> regionMap;

		// The five checks below follow one pattern: throw in debug; otherwise send code 6 to the
		// callback if it is present, log a warning and return without uploading. They run in
		// order, so only the first failure is reported.
		if (egoAccount == null) {
			if (IMChannel.DEBUG) {
				throw new IllegalArgumentException(
						"egoAccount object is null.");
			} else {
				if (interpret != null) {
					interpret.onError(6,
							"egoAccount object is null.");
				}
				WxLog.warn(TAG + ".api",
						"egoAccount object is null.");
				return;
			}
		}

		if (TextUtils.isEmpty(egoAccount.getId())) {
			if (IMChannel.DEBUG) {
				throw new IllegalArgumentException(
						"egoAccount.getID() is empty.");
			} else {
				if (interpret != null) {
					interpret.onError(6,
							"egoAccount.getID() is empty.");
				}
				WxLog.warn(TAG + ".api",
						"egoAccount.getID() is empty.");
				return;
			}
		}

		if (TextUtils.isEmpty(receiveId)) {
			if (IMChannel.DEBUG) {
				throw new IllegalArgumentException("receiveId is empty.");
			} else {
				if (interpret != null) {
					interpret.onError(6,
							"receiveId is empty.");
				}
				WxLog.warn(TAG + ".api", "receiveId is empty.");
				return;
			}
		}

		if (message == null) {
			if (IMChannel.DEBUG) {
				throw new IllegalArgumentException("message is null");
			} else {
				if (interpret != null) {
					interpret.onError(6,
							"message is null");
				}
				WxLog.warn(TAG + ".api", "message is null");

				return;
			}
		}

		if (TextUtils.isEmpty(message.getContent())) {
			if (IMChannel.DEBUG) {
				throw new IllegalArgumentException("message content is empty");
			} else {
				if (interpret != null) {
					interpret.onError(6,
							"message content is empty");
				}
				WxLog.warn(TAG + ".api",
						"message content is empty");

				return;
			}
		}

		// Ids are Base64-encoded from UTF-8 with flag 0, the default mode, which adds line breaks;
		// replace removes them. For example "ab" encodes to "YWI=\n" and is sent as "YWI=". If the
		// encoding throws, uid and receiver_id are left out and the upload still goes ahead.
		regionMap = new HashMap<String, String>();
		try {
			regionMap.put(
					"uid",
					new String(Base64.encode(egoAccount.getRawId().getBytes(
							"UTF-8"), 0)).replace("\n", ""));
			regionMap.put(
					"receiver_id",
					new String(Base64.encode(receiveId.getBytes("UTF-8"),
							0)).replace("\n", ""));
		} catch (UnsupportedEncodingException e) {
			WxLog.debug(TAG, e);
		}

		regionMap.put("wx_web_token", egoAccount.getWebToken());
		// msgType is "1" for group chat and "0" otherwise, following the isMutilChatting flag.
		if (isMutilChatting) {
			regionMap.put("msgType", "1");
		} else {
			regionMap.put("msgType", "0");
		}

		// 1: 图片, 2: 语音
		if (message.getSubType() == 1) {

			regionMap.put("mediaSize",
					String.valueOf(((IImageMsg) message).getFileSize()));
			regionMap.put("width", "" + ((IImageMsg) message).getWidth());
			regionMap.put("height", "" + ((IImageMsg) message).getHeight());
			if (TextUtils.isEmpty(((IImageMsg) message).getMimeType())) {
				throw new IllegalArgumentException(
						"图片消息上传mimeType不能为空， IImageMsg#getMimeType()");
			}
			regionMap.put("mimetype", ((IImageMsg) message).getMimeType());
		} else if (message.getSubType() == 2) {
			regionMap.put("mediaSize",
					String.valueOf(((IAudioMsg) message).getFileSize()));
			regionMap.put("duration", String.valueOf(((IAudioMsg) message)
					.getPlayTime()));
			if (TextUtils.isEmpty(((IAudioMsg) message).getMimeType())) {
				throw new IllegalArgumentException(
						"语音消息上传mimeType不能为空， IAudioMsg#getMimeType()");
			}
			regionMap.put("mimetype", ((IAudioMsg) message).getMimeType());
		}
		regionMap.put("type", String.valueOf(message.getSubType()));
		regionMap.put("message_id", String.valueOf(message.getMsgId()));

		HashMap<String, String> pathMap = new HashMap<String, String>();
		// The message content is placed in pathMap under "file_data"; this map is passed to
		// MultipartBodyBuilder separately from the plain form fields in regionMap.
		pathMap.put("file_data", message.getContent());

		url = imageDomain
				+ "mobileimweb/fileupload/uploadPriFile/cnhhupan";
		// MultipartPostRequest wraps UploadCallback and receives the same url and maps. It is the
		// callback handed to asyncPostRequest, which builds the multipart body and queues it at
		// HIGH priority.
		IWxCallback uploadTask = new MultipartPostRequest(egoAccount, url,
				regionMap, pathMap, new UploadCallback(interpret));
		asyncPostRequest(url, regionMap, pathMap, uploadTask);

		WxLog.info(TAG + ".api", "uploadFile");
	}

	/**
	 * 异步获得联系人信息列表
	 * 
	 * @param egoAccount
	 *            联系人账号
	 * @param userIds
	 * @param callback
	 */
	public void asyncGetContactProfileList(WxAccount egoAccount,
			List<String> userIds, IWxCallback callback) {
		if (egoAccount == null) {
			if (IMChannel.DEBUG) {
				throw new IllegalArgumentException(
						"egoAccount object is null.");
			} else {
				if (callback != null) {
					callback.onError(6,
							"egoAccount object is null.");
				}
				return;
			}
		}
		// Each id gets a trailing comma: ["a","b"] becomes "a,b,". An empty list gives "", so no
		// request is sent and the callback is never called. A null list throws
		// NullPointerException here.
		StringBuilder strUserIds = new StringBuilder();
		for (String userId : userIds) {
			strUserIds.append(userId).append(",");
		}
		String uids = strUserIds.toString();
		if (uids.length() > 0) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("uids", uids);
			map.put("userId", egoAccount.getRawId());
			map.put("wx_web_token", egoAccount.getWebToken());
			// In debug a batch of more than 20 ids only logs an error; the request is still sent
			// with every id.
			if (IMChannel.DEBUG && userIds.size() > 20) {
				// 联调时暴露出错误
				WxLog.error(TAG, "严重问题：一次取的用户太多");
			}
			String url = apiDomain + "api/profile/getUserList.json?";
			IWxCallback interpret = new MultipartPostRequest(egoAccount, url,
					map, new ProfileMapCallback(callback));
			asyncPostRequest(url, map, interpret);
		}
        WxLog.info(TAG + ".api",
                "asyncGetContactProfileList");
	}

	/**
	 * 获取联系人信息
	 * 
	 * @param egoAccount
	 * @param userId
	 * @param callback
	 */
	public void asyncGetContactProfile(WxAccount egoAccount, String userId,
			IWxCallback callback) {
		if (egoAccount == null) {
			if (IMChannel.DEBUG) {
				throw new IllegalArgumentException(
						"egoAccount object is null.");
			} else {
				if (callback != null) {
					callback.onError(6,
							"egoAccount object is null.");
				}
				return;
			}
		}

		// userId is not checked, so a null uid goes into the map as a null value.
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", userId);
		params.put("userId", egoAccount.getRawId());
		params.put("wx_web_token", egoAccount.getWebToken());
		String url = apiDomain + "api/profile/getUserInfo.json?";
		IWxCallback interpret = new MultipartPostRequest(egoAccount, url,
				params, new ProfileCallback(callback));
		asyncPostRequest(url, params, interpret);
        WxLog.info(TAG + ".api",
                "asyncContactProfile");
	}

	/**
	 * 获得联系人列表的在线状态信息
	 * 
	 * @param egoAccount 账号
	 * @param userIds 用户ID列表
	 * @param callback 回调
	 */
	public void asyncGetContactOnlineInfo(WxAccount egoAccount,
			List<String> userIds, IWxCallback callback) {
		if (egoAccount == null) {
			if (IMChannel.DEBUG) {
				throw new IllegalArgumentException(
						"egoAccount object is null.");
			} else {
				if (callback != null) {
					callback.onError(6,
							"egoAccount object is null.");
				}
				return;
			}
		}

		// Unlike the other methods, this checks only for a null id; an empty id passes.
		if (egoAccount.getId() == null) {
			if (IMChannel.DEBUG) {
				throw new IllegalArgumentException("egoAccount.getID() is null.");
			} else {
				if (callback != null) {
					callback.onError(6,
							"egoAccount.getID() is null.");
				}
				return;
			}
		}
		try {
			// Uses execute rather than submit, so no priority is set and no handle is returned.
			// The task gets only the ids and the callback, not the account.
			executor.execute(new OnlineStatusTask(userIds, callback));
		} catch (RejectedExecutionException ree) {
			WxLog.debug(TAG, ree);
			if (callback != null) {
				// A rejected task reports code 13 with an empty message. The info log below is
				// written only on this rejection path.
				callback.onError(13, "");
			}
			WxLog.info(TAG + ".api",
					"asyncContactOnlineInfo");
		}
	}

	/**
	 * 使用默认站点获取最近联系人
	 */
	public void getLatestContacts(WxAccount egoAccount, int size, boolean forceRemote,
			long timestamp, IWxCallback callback) {
		// Delegates with a one-element default site array; the overload below does all the checks.
		getLatestContacts(egoAccount, size, forceRemote, timestamp, new String[] {
			"cntaobao"
		}, callback);
	}
	
	public void getLatestContacts(WxAccount egoAccount, int size, boolean forceRemote,
			long timestamp, String[] sites, IWxCallback callback) {
		if (egoAccount == null) {
			if (IMChannel.DEBUG) {
				throw new IllegalArgumentException(
						"egoAccount object is null.");
			} else {
				if (callback != null) {
					// The failure is passed to ErrorReporter only when a callback is present; with
					// a null callback nothing is reported or logged.
					ErrorReporter.report(24215, "最近联系人", "ERROR_INVALID_PARAMS", new String[0]);
					callback.onError(6,
							"egoAccount object is null.");
				}
				return;
			}
		}
		
		if (TextUtils.isEmpty(egoAccount.getId())) {
			if (IMChannel.DEBUG) {
				throw new IllegalArgumentException("egoAccount.getID() is empty");
			} else {
				if (callback != null) {
					ErrorReporter.report(24215, "最近联系人", "ERROR_INVALID_PARAMS2", new String[0]);
					callback.onError(6,
							"egoAccount.getID() is empty");
				}
				return;
			}
		}
		
		LatestContactTask req = new LatestContactTask(egoAccount, size, forceRemote, timestamp, appId, sites, callback);
		// setAsync(true) is called before send, so send does not run the request on the calling
		// thread.
		req.setAsync(true);
		req.send();
        WxLog.info(TAG + ".api",
                "getLatestContacts");
	}

	/**
	 * 删除最近联系的店铺
	 * 
	 * @param egoAccount
	 * @param id
	 * @param callback
	 */
	public void deleteLatestShopContact(WxAccount egoAccount, String id,
			IWxCallback callback) {
		if (egoAccount == null) {
			if (IMChannel.DEBUG) {
				throw new IllegalArgumentException(
						"egoAccount object is null.");
			} else {
				if (callback != null) {
					callback.onError(6,
							"egoAccount object is null.");
				}
				return;
			}
		}
		
		if (TextUtils.isEmpty(egoAccount.getId())) {
			if (IMChannel.DEBUG) {
				throw new IllegalArgumentException("egoAccount.getID() is empty");
			} else {
				if (callback != null) {
					callback.onError(6,
							"egoAccount.getID() is empty");
				}
				return;
			}
		}
		
		// Same shape as getLatestContacts: the request object gets appId and the callback, and is
		// switched to async before send.
		DelShopContactRequest req = new DelShopContactRequest(egoAccount, id, appId, callback);
		req.setAsync(true);
		req.send();
        WxLog.info(TAG + ".api",
                "delLatestShopContact");
	}

	/**
	 * 异步Post请求
	 * 
	 * @param url
	 * @param regionMap
	 * @param jsonInterpret
	 * @return
	 */
	public ExecutedTask asyncPostRequest(String url,
			Map<String, String> regionMap,
			IWxCallback jsonInterpret) {
		// Passes a null pathMap, so the body holds only the form fields in regionMap.
		return this.asyncPostRequest(url, regionMap, null, jsonInterpret);

	}

	/**
	 * 异步Post请求
	 * 
	 * @param url
	 * @param regionMap
	 * @param pathMap
	 * @param jsonInterpret
	 * @return
	 */
	public ExecutedTask asyncPostRequest(String url,
			Map<String, String> regionMap, Map<String, String> pathMap,
			IWxCallback jsonInterpret) {
		// HIGH is the default priority for every POST that does not name one.
		return asyncPostRequest(url, regionMap, pathMap, jsonInterpret,
				PriorityLevel.HIGH);

	}

	/**
	 * 异步Post请求
	 * 
	 * @param url
	 * @param regionMap
	 * @param pathMap
	 * @param jsonInterpret
	 * @param priorityLevel
	 * @return
	 */
	public ExecutedTask asyncPostRequest(String url,
			Map<String, String> regionMap, Map<String, String> pathMap,
			IWxCallback jsonInterpret, PriorityLevel priorityLevel) {
		// Stays null when the executor rejects the task, so callers that use the returned handle
		// must allow for null; the callback gets code 13 in that case.
		ExecutedTask future = null;
		try {
			future = executor.submit(new MultipartBodyBuilder(regionMap,
					pathMap, jsonInterpret, url), priorityLevel);
		} catch (RejectedExecutionException ree) {
			WxLog.error(TAG, "asyncPostRequest", ree);
			if (jsonInterpret != null) {
				jsonInterpret.onError(13, "");
			}
            WxLog.info(TAG, "asyncPostRequest");
		}
		return future;

	}

	/**
	 * 同步Post请求
	 * 
	 * @param url
	 * @param regionMap
	 * @param pathMap
	 * @param jsonInterpret
	 */
	public void syncPostRequest(String url, Map<String, String> regionMap,
			Map<String, String> pathMap, IWxCallback jsonInterpret) {

		// Runs on the caller's thread and blocks until done; the result arrives only through
		// jsonInterpret.
		new MultipartBodyBuilder(regionMap, pathMap, jsonInterpret, url).execute();
        WxLog.debug(TAG, "syncPostRequest");

	}

	/**
	 * 同步Post请求 , 有返回值
	 * 
	 * @param url
	 * @param regionMap
	 * @return
	 */
	public byte[] syncPostRequest(String url, Map<String, String> regionMap) {

        WxLog.debug(TAG, "syncPostRequest");

		// Also blocks the caller; the response body is returned as the bytes from execute, with no
		// callback.
		return new MultipartBodyBuilder(regionMap, url).execute();
	}

	/**
	 * 异步Get请求
	 * 
	 * @param url
	 * @param callback
	 */
	public void asyncGetRequest(String url,  IWxCallback callback) {
		// Passes null params, so HttpDownloader gets only the URL.
		asyncGetRequest(url, null,callback);
	}

	/**
	 * 异步Get请求
	 * 
	 * @param url
	 * @param params
	 * @param callback
	 */
	public void asyncGetRequest(String url, Map<String, String> params,  IWxCallback callback) {

		try {
			// The IllegalStateException thrown in debug is caught by the catch below, so the
			// caller still gets onError(13) and the executor is not fetched again.
			if (executor == null) {
				if (IMChannel.DEBUG) {
					throw new IllegalStateException("not call init");
				}
				initExecutor();
			}
			// Reached only if PriorityExecutor still returns null; that case reports code 0,
			// unlike the code 13 for failures caught below.
			if (executor == null) {
				if (callback != null) {
					callback.onError(0, "");
				}
			} else {
				executor.execute(new HttpDownloader(url, params,callback));
			}
		} catch (Throwable ree) {
			WxLog.error(TAG, "asyncGetRequest", ree);
			if (callback != null) {
				callback.onError(13, "");
			}
		}

	}

	/** 获得联系人ID */
	public void asyncRedirectChildAccount(String requireId, String createId,
			String orderStatus, String referrer, Map<String, String> extraParames,
			IWxCallback result) {
		// Both ids must be non-empty; otherwise code 11 is reported and no URL is built.
		if (!TextUtils.isEmpty(createId) && !TextUtils.isEmpty(requireId)) {
			IWxCallback interpret = new ContactIdCallback(result);
			StringBuilder url = new StringBuilder();
			try {
				// Both ids are converted through AccountIdUtils before they are URL-encoded. For
				// example fromId "x", toId "y" and a null orderStatus give
				// "getRealCid.aw?charset=utf-8&fromId=x&toId=y&orderStatus=" after cidBaseUrl.
				String requireIdRaw = AccountIdUtils.toTaobaoId(requireId);
				String createIdRaw = AccountIdUtils.toTaobaoId(createId);
				url.append(cidBaseUrl).append("getRealCid.aw?")
						.append("charset=utf-8&fromId=")
						.append(URLEncoder.encode(requireIdRaw, "UTF-8"))
						.append("&toId=")
						.append(URLEncoder.encode(createIdRaw, "UTF-8"))
						.append("&orderStatus=")
						.append(URLEncoder.encode(orderStatus == null ? "" : orderStatus, "UTF-8"));
				if (referrer != null) {
					url.append("&referrer=").append(
							URLEncoder.encode(referrer, "UTF-8"));
				}
				if (extraParames != null) {
					// The URL already contains "?", so appendParams only adds "&key=value" pairs.
					// For example {k:"v w"} adds "&k=v+w", because URLEncoder turns a space into
					// "+".
					url = new StringBuilder(appendParams(url.toString(),
							extraParames));
				}
				if (IMChannel.DEBUG) {
					WxLog.debug(TAG,
							"asyncRedirectChildAccount url=" + url.toString());
				}
				asyncGetRequest(url.toString(), interpret);
			} catch (Exception e) {
				if (result != null) {
					result.onError(0, "");
				}
			}

		} else {
			if (result != null) {
				result.onError(11, "param error");
			}
		}
	}

	/**
	 * 附加参数
	 * 
	 * @param url  原始URL
	 * @param params 参数
	 * @return
	 */
	private static String appendParams(String url, Map<String, String> params) {
		StringBuilder newUrl = new StringBuilder(url);
		// A "?" is added only when the URL is non-empty, params is non-null and the URL has no "?"
		// yet. For example ("u", {a:"1"}) gives "u?&a=1".
		if (newUrl.length() > 0 && params != null
				&& newUrl.toString().indexOf("?") == -1) {
			newUrl.append("?");
		}
		if (params != null) {
			for (Entry<String, String> entry : params.entrySet()) {
				// Entries with a null or empty value are skipped. Keys are appended as they are,
				// and only values are URL-encoded.
				if (!TextUtils.isEmpty(entry.getValue())) {
					try {
						newUrl.append("&")
								.append(entry.getKey())
								.append("=")
								.append(URLEncoder.encode(entry.getValue(),
										"UTF-8"));
					} catch (UnsupportedEncodingException e) {
					}
				}
			}
		}
		return newUrl.toString();
	}

	/**
	 * 同步Get请求 , 有返回值
	 * 
	 * @param url
	 * @return
	 */
	public byte[] syncGetRequest(String url) {
		// Blocks the calling thread until HttpDownloader has the bytes, so it must not be called
		// where blocking is not allowed.
		return new HttpDownloader(url).awaitBytes();
	}

	/**
	 * 设置钻公有云地址
	 * 
	 * @param baseUrl
	 */
	private static void setCloudBaseUrl(String baseUrl) {
		// Called only from setEnvironment; the system-property override there may replace the
		// value straight afterwards.
		cloudBaseUrl = baseUrl;
	}

	/**
	 * 获得钻公有云地址
	 * 
	 * @return
	 */
	public static String getCloudBaseUrl() {
		// Returns null until setEnvironment has run.
		return cloudBaseUrl;
	}

	/**
	 * 设置全文检索代理地址
	 * 
	 * @param ftsProxyDomain
	 */
	private static void setFtsProxyDomain(String ftsProxyDomain) {
		WxApiClient.ftsProxyDomain = ftsProxyDomain;
	}

	/**
	 * 设置api地址
	 * 
	 * @param apiDomain
	 */
	private static void setApiDomain(String apiDomain) {
		// Provides the base for the profile URLs ("api/profile/...") built in this class; it is
		// one of the fields the override can replace.
		WxApiClient.apiDomain = apiDomain;
	}

	/**
	 * 设置wxOps地址
	 * 
	 * @param wxOpsDomain
	 */
	private static void setWxOpsDomain(String wxOpsDomain) {
		WxApiClient.wxOpsDomain = wxOpsDomain;
	}

	/**
	 * 设置im地址
	 * 
	 * @param imDomain
	 */
	private static void setImDomain(String imDomain) {
		WxApiClient.imDomain = imDomain;
	}

	/**
	 * 获取API地址
	 * 
	 * @return
	 */
	public static String getApiDomain() {
		return apiDomain;
	}

	/**
	 * 设置最小升级版本地址
	 * 
	 * @param targetVersionUrl
	 */
	private static void setTargetVersionUrl(String targetVersionUrl) {
		WxApiClient.targetVersionUrl = targetVersionUrl;
	}

	/**
	 * 设置mtop的地址
	 * 
	 * @param mtopUrl
	 */
	private static void setMtopUrl(String mtopUrl) {
		WxApiClient.mtopUrl = mtopUrl;
	}

	/**
	 * 获得用户状态的URL
	 * 
	 * @return
	 */
	public static String getUserStatusUrl() {
		// Returns null until setEnvironment has run; otherwise it may hold the override URL
		// instead of the environment value.
		return userStatusUrl;
	}

	/**
	 * 设置用户状态的URL
	 * 
	 * @param userStatusUrl
	 */
	private static void setUserStatusUrl(String userStatusUrl) {
		WxApiClient.userStatusUrl = userStatusUrl;
	}

	/**
	 * 设置WEB版的地址
	 * 
	 * @param myTaobaoUrl
	 */
	private static void setMyTaobaoUrl(String myTaobaoUrl) {
		WxApiClient.myTaobaoUrl = myTaobaoUrl;
	}

	/**
	 * 设置H5版的地址
	 * 
	 * @param shopUrl
	 */
	private static void setShopUrl(String shopUrl) {
		WxApiClient.shopUrl = shopUrl;
	}

	/**
	 * 设置通信渠道
	 * 
	 * @param mCommuType
	 *            通信渠道
	 */
	public void setCommuType(WXCommuType mCommuType) {
		// Changes only this singleton's field; nothing else in this class reads it.
		this.commuType = mCommuType;
	}

	/**
	 * 获得通信渠道
	 * 
	 * @return
	 */
	public WXCommuType getCommuType() {
		return this.commuType;
	}

	/**
	 * 设置原淘宝登陆地址
	 * 
	 * @param taobaoLoginDomain
	 */
	private static void setLoginDomain(String taobaoLoginDomain) {
		loginDomain = taobaoLoginDomain;
	}

	/**
	 * 设置物流服务器地址
	 * 
	 * @param logisticsDomain
	 */
	private static void setLogisticsDomain(String logisticsDomain) {
		WxApiClient.logisticsDomain = logisticsDomain;

	}

	/**
	 * 设置公众号同步地址
	 * 
	 * @param syncPublicMsgDomain
	 */
	private static void setSyncPublicMsgDomain(String syncPublicMsgDomain) {
		WxApiClient.syncPublicMsgDomain = syncPublicMsgDomain;
	}

	/**
	 * 设置AppKey
	 * 
	 * @param appKey
	 */
	private static void setAppKey(String appKey) {
		WxApiClient.appKey = appKey;
	}

	/**
	 * 设置图片域名
	 * 
	 * @param imageDomain
	 */
	private static void setImageDomain(String imageDomain) {
		// Provides the base for the upload URL in uploadFile; the override can replace it too.
		WxApiClient.imageDomain = imageDomain;
	}

	/**
	 * 设置分片上传文件地址
	 * 
	 * @param sfileDomian
	 */
	private static void setSfileChunkUploadDomain(String sfileDomian) {
		WxApiClient.sfileChunkUploadDomain = sfileDomian;
	}

	/**
	 * 设置游戏
	 * 
	 * @param gameUrl
	 */
	private static void setGameUrl(String gameUrl) {
		WxApiClient.gameUrl = gameUrl;
	}
}
