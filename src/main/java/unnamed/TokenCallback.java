/*
 * Receives the channel's token reply and parses the JSON string it carries for uniqkey, token and
 * expire. It saves them on the account with the current time, then signals success with no
 * arguments. A missing, malformed or unparsable reply, or a failed write to the account, becomes
 * error 255.
 */
package unnamed;

import android.os.RemoteException;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspGetToken;
import com.alibaba.mobileim.channel.service.IEgoAccount;

import org.json.JSONException;
import org.json.JSONObject;

class TokenCallback implements IWxCallback {
	private static final String TAG = TokenCallback.class.getSimpleName();

	private IWxCallback callback;

	private IEgoAccount egoAccount;

	TokenCallback(IWxCallback callback, IEgoAccount egoAccount) {
		this.callback = callback;
		this.egoAccount = egoAccount;
	}

	@Override
	public void onSuccess(Object... result) {
		if (result != null && result.length == 1) {
			ImRspGetToken response = (ImRspGetToken) result[0];
			if (response != null) {
				WxLog.debug(TAG, "ReqGetToken retcode:" + response.getRetcode() + " type:" + response.getType());
			}

			if (response != null) {
				String token = response.getToken();
				try {
					if (!TextUtils.isEmpty(token)) {
						JSONObject json = new JSONObject(token);
						if (json != null) {
							String uniqKey = json.getString("uniqkey");
							String cloudToken = json.getString("token");
							long expire = json.getLong("expire");
							// With a null account the values are dropped, but success is still
							// reported.
							if (egoAccount != null) {
								try {
									egoAccount.setCloudUniqKey(uniqKey);
									egoAccount.setCloudExpire(expire);
									egoAccount.setCloudToken(cloudToken);
									// Fetch time is stored in milliseconds so that
									// CloudRequestBase.isTokenExpired can add expire seconds times
									// 1000 to it.
									egoAccount.setCloudTokenTime(System.currentTimeMillis());
								} catch (RemoteException e) {
									onError(255, "");
									return;
								}
							}
							if (callback != null) {
								callback.onSuccess();
							}
							return;
						}
					}
				} catch (JSONException e) {
				}
			}
		}
		onError(255, "");
	}

	@Override
	public void onError(int code, String info) {
		if (callback != null) {
			callback.onError(code, info);
		}
	}

	/**
	 * Progress is not forwarded.
	 */
	@Override
	public void onProgress(int progress) {
	}
}
