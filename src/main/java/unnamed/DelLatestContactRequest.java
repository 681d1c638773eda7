/*
 * Deletes a list of recent contacts on the cloud server. sendRequest builds a signed
 * ContactUidsRequest from the actor, server time in seconds, cloud key and token. It sends it as
 * TCP command 4102 or as an HTTP post to imcloud/contact/delrcnt. Replies arrive in onSuccess or
 * straight from the blocking post. handleResponse decodes them and then reports success, refetches
 * the token on a token error, or reports failure.
 */
package unnamed;

import android.os.RemoteException;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.taobao.statistic.TBS;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DelLatestContactRequest extends CloudRequestBase {
	
	private List<String> contactIds;

	public DelLatestContactRequest(WxAccount egoAccount, List<String> contactId,int appId, IWxCallback callback) {
		super(egoAccount, appId, callback);
		this.contactIds = contactId;
	}

	@Override
	protected void sendRequest(boolean isInAsyncThread) {
		ContactUidsRequest params = new ContactUidsRequest();
		String actor = getActorId();
		params.setActor(actor);
		// The same seconds value is used for now and for the signature.
		params.setNow(account.getServerTime() / 1000);
		try {
			params.setKey(ego.getCloudUniqKey());
			params.signRequest(ego.getCloudToken(), account.getServerTime() / 1000, actor);
		} catch (RemoteException e) {
			WxLog.error("WxException", e.getMessage(), e);
		}

		// With a null or empty list nothing is sent and the callback is never invoked.
		if (contactIds != null && contactIds.size() > 0) {
			StringBuilder token = new StringBuilder();
			JSONArray uids = new JSONArray();
			for (String uid : contactIds) {
				uid = AccountIdUtils.hupanIdToTbId(uid);
				token.append(uid);
				token.append(",");
				uids.put(uid);
			}
			// Drops the trailing comma; for ids a and b the token becomes a,b.
			token.deleteCharAt(token.length() - 1);
			
			params.setToken(token.toString());
			params.setUids(uids);

			if (isUseTcp()) {
				sendParam(params.toJsonString());
			} else {
				if (isInAsyncThread) {
					byte[] result = WxApiClient.getInstance().syncPostRequest(
							WxApiClient.getCloudBaseUrl() + "imcloud/contact/delrcnt", params.getParams());
					handleResponse(result);
				} else {
					WxApiClient.getInstance().asyncPostRequest(
							WxApiClient.getCloudBaseUrl() + "imcloud/contact/delrcnt", params.getParams(), this);
				}
			}
		}
	}

	@Override
	protected int getCmdId() {
		return 4102;
	}

	@Override
	public void onSuccess(Object... result) {
		// Expects exactly one String, the response body; anything else reports code 11.
		if (result == null || result.length != 1) {
			if(null != callback){
				callback.onError(11, "");
			}
			return;
		}

		String str = (String) result[0];
		if (str == null) {
			if(null != callback){
				callback.onError(11, "");
			}
			return;
		}
		handleResponse(str.getBytes());
	}

	protected void handleResponse(byte[] bytes) {
		String str = decodeResponse(bytes);
		try {
			if (IMChannel.DEBUG) {
				WxLog.debug(TAG, "DelLatestContactCallback:" + str);
			}
			JSONObject result = new JSONObject(str);
			// Reads the key code over TCP and retCode over HTTP.
			int retCode = result.getInt(CloudConstants.retCodeKey(isUseTcp()));
			if (retCode == 0) {
				if(null != callback){
					callback.onSuccess();
				}
				return;
			} else if ((retCode == 51001 || retCode == 51003)) {
				if(++retryCount < 3){
					requestToken();
					return;
				}
			}
			// For appId 2, a failing reply is also reported as statistic event 24207 with its raw
			// text.
			if(appId == 2){
				TBS.Ext.commitEvent(
						24207,
						Integer.valueOf(0),
						str,
						"0");
			}
		} catch (JSONException e) {
			if(!TextUtils.isEmpty(str)&&appId == 2){
				TBS.Ext.commitEvent(
						24207,
						Integer.valueOf(0),
						str,
						"0");
			}
			WxLog.error("WxException", e.getMessage(), e);
			
		}
		// Every path that did not return early ends here with code 254.
		onError(254, "");
	}
}
