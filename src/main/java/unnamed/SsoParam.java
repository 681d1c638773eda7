/*
 * Serialises device, app and signature fields into a JSON string for a single-sign-on request;
 * unpackData reads nothing and returns 0.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.itf.JsonPacker;

import org.json.JSONException;
import org.json.JSONObject;

public class SsoParam implements JsonPacker {

	private String deviceId = "";
	private String appKey = "";
	private String imei = "";
	private String imsi = "";
	private long timestamp;
	private String sign = "";
	private String ttid = "";
	private String ssoToken = "";

	@Override
	public String packData() {
		JSONObject object = new JSONObject();
		// A JSONException stops filling, and the object built so far is still returned.
		try {
			object.put("deviceId", deviceId);
			object.put("appKey", appKey);
			object.put("imei", imei);
			object.put("imsi", imsi);
			// The timestamp is sent as a string, so 1700 becomes "1700" rather than a JSON number.
			object.put("timestamp", "" + timestamp);
			object.put("sign", sign);
			object.put("ttid", ttid);
			// The ssotoken key is included only when a token is non-empty.
			if (!TextUtils.isEmpty(ssoToken)) {
				object.put("ssotoken", ssoToken);
			}

		} catch (JSONException e) {
		}
		return object.toString();
	}

	@Override
	public int unpackData(String reqData) {
		return 0;
	}

	@Override
	public String toString() {
		return "SsoParam [mDeviceId=" + deviceId + ", mAppkey=" + appKey + ", mImei="
				+ imei + ", mImsi=" + imsi
				+ ", mTimeStamp=" + timestamp + ", mSign=" + sign + ", ttid=" + ttid + "]";
	}
}
