/*
 * Deletes a single shop contact with a one-id ContactUidRequest, sent as TCP command 4103 or as an
 * HTTP post to imcloud/contact/delshoprcnt. Response handling is inherited from
 * DelLatestContactRequest. The parent is given a null id list because this sendRequest replaces
 * the parent's, which is the only place that list is read.
 */
package unnamed;

import android.os.RemoteException;

import com.alibaba.mobileim.channel.event.IWxCallback;

import org.json.JSONArray;

public class DelShopContactRequest extends DelLatestContactRequest {

	String userId;
	public DelShopContactRequest(WxAccount ctx, String userId, int appId, IWxCallback callback) {
		super(ctx, null,appId, callback);
		this.userId = userId;
	}

	@Override
	protected void sendRequest(boolean isInAsyncThread) {
		ContactUidRequest params = new ContactUidRequest();
		String actor = getActorId();
		params.setActor(actor);
		params.setNow(account.getServerTime() / 1000);
		try {
			params.setKey(ego.getCloudUniqKey());
			params.signRequest(ego.getCloudToken(), account.getServerTime() / 1000, actor);
		} catch (RemoteException e) {
			WxLog.error("WxException", e.getMessage(), e);
		}

		// The token and the uid array both carry the single converted id, matching the
		// comma-joined token of the list version.
		params.setToken(AccountIdUtils.hupanIdToTbId(userId));
		
		JSONArray uids = new JSONArray();
		uids.put(AccountIdUtils.hupanIdToTbId(userId));
		
		params.setUids(uids);

		if (isUseTcp()) {
			sendParam(params.toJsonString());
		} else {
			if (isInAsyncThread) {
				byte[] result = WxApiClient.getInstance().syncPostRequest(
						WxApiClient.getCloudBaseUrl() + "imcloud/contact/delshoprcnt",
						params.getParams());
				handleResponse(result);
			} else {
				WxApiClient.getInstance().asyncPostRequest(
						WxApiClient.getCloudBaseUrl() + "imcloud/contact/delshoprcnt",
						params.getParams(), this);
			}
		}
	}

	@Override
	protected int getCmdId() {
		return 4103;
	}
}
