/*
 * Base for cloud contact requests. send optionally hops to an executor, then syncCloudToken either
 * sends at once over TCP or, for HTTP, first fetches a token when the stored key or token is empty
 * or expired. Subclasses build the payload in sendRequest and name their TCP command in getCmdId.
 * Replies come back through the IWxCallback methods this class implements. decodeResponse turns
 * raw bytes into a string by trying UTF-8, then plain JSON, then Base64 plus AES keyed by the
 * token's md5. Errors are forwarded to the caller's callback.
 */
package unnamed;

import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.service.IEgoAccount;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public abstract class CloudRequestBase implements IWxCallback {
	protected static final String TAG = CloudRequestBase.class.getSimpleName();

	/**
	 * Fixed at construction from the global default; it chooses both the channel and which return
	 * code key handleResponse reads.
	 */
	protected boolean useTcp = CloudConstants.useTcpByDefault;

	protected IEgoAccount ego;

	protected IWxCallback callback;

	protected WxAccount account;

	protected int retryCount;
	
	protected int appId;

	protected CostTimer timer;

	private boolean async;

	public CloudRequestBase(WxAccount egoAccount, int appId, IWxCallback callback) {
		this.account = egoAccount;
		this.callback = callback;
		this.ego = egoAccount.getEgoAccount();
		this.appId = appId;
	}

	public void onChannelSelected(boolean isTcp) {
	}

	public boolean isUseTcp() {
		return useTcp;
	}

	/**
	 * TokenCallback stores the new key, token, expiry and fetch time on ego before calling back.
	 * On success the request is resent with isInAsyncThread false; on failure the token error code
	 * reaches the caller with empty info.
	 */
	protected void requestToken() {
		ChannelManager.getInstance().getToken(
				account,
				new TokenCallback(new IWxCallback() {
					@Override
					public void onSuccess(Object... result) {
						sendRequest(false);
					}

					@Override
					public void onProgress(int progress) {

					}

					@Override
					public void onError(int code, String info) {
						WxLog.info(TAG+".api", "request token fail");
						CloudRequestBase.this.onError(code, "");
					}
				}, ego), WXType.WXAppTokenType.cloudSync, 10, null);
	}

	/**
	 * Expiry is held in seconds and fetch time in milliseconds, hence the 1000L factor; a remote
	 * failure counts as expired. Example: fetched at 1,000,000 ms with expire 3600, the token
	 * stays valid until 4,600,000 ms.
	 */
	private boolean isTokenExpired() {
		boolean expired = true;
		try {
			if (System.currentTimeMillis() < ego.getCloudTokenTime() + ego.getCloudExpire() * 1000L) {
				expired = false;
			}
		} catch (RemoteException e) {
			WxLog.error("WxException", e.getMessage(), e);
		}
		return expired;
	}

	public void syncCloudToken() {
		if (useTcp) {
			sendRequest(false);
		} else {
			try {
				if (TextUtils.isEmpty(ego.getCloudUniqKey()) || TextUtils.isEmpty(ego.getCloudToken()) || isTokenExpired()) {
					requestToken();
				} else {
					sendRequest(false);
				}
			} catch (RemoteException e) {
				requestToken();
				WxLog.warn(TAG, e);
				ErrorReporter.report(24215, "最近联系人", "RemoteException=" + e.getMessage(), new String[0]);
				onError(2, "");
			}
		}
	}

	/** Whether send hands the request to the SDK's executor instead of sending it at once. */
	public void setAsync(boolean async) {
		this.async = async;
	}

	/**
	 * With async set, the token check and send run on PriorityExecutor instead of the calling
	 * thread; sendRequest still receives false either way.
	 */
	public void send() {
		if (!async) {
			syncCloudToken();
			return;
		}
		PriorityExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				syncCloudToken();
			}
		});
	}

	/**
	 * True lets a subclass block on a synchronous HTTP post and handle the reply itself; false
	 * makes it pass this object as the HTTP callback.
	 */
	protected abstract void sendRequest(boolean isInAsyncThread);

	protected void sendParam(String param) {
		TcpRequestSender.sendTcpRequest(account, this, getCmdId(), param);
	}

	protected abstract int getCmdId();

	@Override
	public void onError(int code, String info) {
		if (callback != null) {
			callback.onError(code, info);
		}
	}

	@Override
	public void onProgress(int progress) {
		if (callback != null) {
			callback.onProgress(progress);
		}
	}

	protected String getActorId() {
		String actor = account.getId();
		actor = AccountIdUtils.hupanIdToTbId(actor);
		return actor;
	}

	/**
	 * Returns null only for null input or when the final UTF-8 fallback fails.
	 */
	protected String decodeResponse(byte[] bytes) {
		if (bytes == null)
			return null;

		String str;
		// TCP replies are taken as UTF-8 text and returned without any JSON check.
		if (isUseTcp()) {
			try {
				str = new String(bytes, "UTF-8");
				return str;
			} catch (UnsupportedEncodingException e) {
				WxLog.warn(TAG, e);
				WxLog.error("WxSdk", e.getMessage(), e);
			}
		}

		// A body that parses as JSON in the platform charset is returned as is; the parsed object
		// is discarded.
		try {
			str = new String(bytes);
			new JSONObject(str);
			return str;
		} catch (Exception e) {
		}

		// Otherwise the body is treated as Base64 of AES data keyed by the md5 of the cloud token
		// held at the time of the reply.
		try {
			byte[] decoded = Base64.decode(bytes, 0);
			String token = KeyUtil.md5(ego.getCloudToken());
			byte[] decrypted = decryptAes(decoded, token);
			if (IMChannel.DEBUG) {
				WxLog.debug(TAG, "decryptCloudResponse:" + new String(decrypted, "UTF-8"));
			}

			if (decrypted != null) {
				str = new String(decrypted, "UTF-8");
				return str;
			}
		} catch (UnsupportedEncodingException e) {
			WxLog.warn(TAG, e);
			WxLog.error("WxException", e.getMessage(), e);
		} catch (IllegalBlockSizeException e) {
			WxLog.warn(TAG, new String(bytes));
			WxLog.error("WxException", e.getMessage(), e);
		} catch (Exception e) {
			WxLog.error("WxException", e.getMessage(),
					e);
		}

		// fall back to the raw response
		try {
			str = new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			str = null;
			WxLog.warn(TAG, e);
			WxLog.error("WxException", e.getMessage(), e);
		}
		return str;
	}

	/**
	 * Uses ECB with PKCS5 padding. Setup, key and padding errors are logged and yield null, while
	 * a wrong block length is thrown to decodeResponse.
	 */
	private static byte[] decryptAes(byte[] decryptBytes,
			String token) throws IllegalBlockSizeException {
		byte[] encrypted = null;

		SecretKeySpec skeySpec = null;

		skeySpec = buildAesKey(token);

		Cipher cipher;
		try {
			cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			encrypted = cipher.doFinal(decryptBytes);
			return encrypted;
		} catch (NoSuchAlgorithmException e) {
			WxLog.warn(TAG, e);
			WxLog.error("WxException", e.getMessage(), e);
		} catch (NoSuchPaddingException e) {
			WxLog.warn(TAG, e);
			WxLog.error("WxException", e.getMessage(), e);
		} catch (BadPaddingException e) {
			WxLog.warn(TAG, e);
			WxLog.error("WxException", e.getMessage(), e);
		} catch (InvalidKeyException e) {
			WxLog.warn(TAG, e);
			WxLog.error("WxException", e.getMessage(), e);
		}

		return null;
	}

	// pads or truncates the token to a 32 byte AES key
	private static SecretKeySpec buildAesKey(String token) {
		byte[] encrypted = null;

		if (token == null) {
			token = "";
		}
		StringBuffer sb = new StringBuffer(32);
		sb.append(token);
		// Example: a 20-character token gets twelve '0' characters appended, and a 40-character
		// one is cut to its first 32, so the key is 32 bytes when the characters are ASCII.
		while (sb.length() < 32) {
			sb.append("0");
		}
		if (sb.length() > 32) {
			sb.setLength(32);
		}
		try {
			encrypted = sb.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			WxLog.error("WxException", e.getMessage(), e);
		}

		SecretKeySpec skeySpec;

		skeySpec = new SecretKeySpec(encrypted, "AES");
		return skeySpec;
	}
}
