/*
 * Parses template-message JSON, a header plus a template id and data, either into a NotifyPlugin
 * through the static parseNotifyPlugin or into the wrapped message through unpackData. Both read
 * the header through parseBizHeader and apply the same degrade rule: a per-app value from the
 * strategy object, or its default, where 2 drops the message. packData returns the message
 * content, or an empty string once unpackData has dropped it.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.helper.ImageMsgPacker;
import com.alibaba.mobileim.channel.itf.JsonPacker;
import com.alibaba.mobileim.channel.itf.mimsc.NotifyPlugin;
import com.alibaba.mobileim.channel.message.template.ITemplatePackerMsg;
import com.alibaba.mobileim.channel.service.IImageMsgPacker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateMsgPacker implements JsonPacker {
	private ITemplatePackerMsg message;
	private IImageMsgPacker imageMsgPacker;

	/**
	 * Builds the default image packer from the channel's application; the second constructor lets
	 * callers supply one instead.
	 */
	public TemplateMsgPacker(ITemplatePackerMsg message) {
		this.message = message;
		if (imageMsgPacker == null) {
			imageMsgPacker = new ImageMsgPacker(
					IMChannel.getApplication());
		}
	}

	public TemplateMsgPacker(ITemplatePackerMsg message,
			IImageMsgPacker iImageService) {
		this.message = message;
		this.imageMsgPacker = iImageService;
	}

	/**
	 * Expects
	 * {"pipeType":n,"msgData":{"header":{...},"template":{"id":n,"data":{...},"userData":"..."}}}.
	 * Returns null when msgData lacks a template, the template lacks an id, or the degrade rule
	 * drops the message; returns a NotifyPlugin with no fields set when data is null, msgData is
	 * absent or no header was parsed.
	 */
	public static NotifyPlugin parseNotifyPlugin(String data, long msgID) {
		String tmp = null;
		int tmpId = 0;
		String userData = null;
		BizHeader biz = null;
		int biztype = 0;
		if (data != null) {
			JSONObject msgObject = null;
			try {
				JSONObject jsonObject = new JSONObject(data);
				if (jsonObject.has("pipeType")) {
					biztype = jsonObject.getInt("pipeType");
				}
				if (jsonObject.has("msgData")) {
					msgObject = jsonObject.getJSONObject("msgData");
				}
				if (msgObject != null) {
					if (msgObject.has("header")) {
						JSONObject bizObj = msgObject.getJSONObject("header");
						if (bizObj == null)
							return null;
						biz = parseBizHeader(bizObj);
					}
					if (msgObject.has("template")) {
						JSONObject templateObj = msgObject
								.getJSONObject("template");
						if (templateObj.has("id")) {
							tmpId = templateObj.getInt("id");
							if (templateObj.has("data")) {
								// Only an object-valued data is kept, as its JSON text; any other
								// type leaves the detail URL null.
								Object obj = templateObj.get("data");
								if (obj instanceof JSONObject) {
									JSONObject tmpObj = (JSONObject) obj;
									tmp  =tmpObj.toString();
								}
							}
							if (templateObj.has("userData")) {
								userData = templateObj.getString("userData");
							}
						} else {
							return null;
						}
					} else {
						return null;
					}
				}
			} catch (JSONException e) {
				// A parse error is only logged, so whatever was read before it still reaches the
				// plugin below.
				WxLog.error("WxException", e.getMessage(), e);
			}
		}

		NotifyPlugin mMessage = new NotifyPlugin();

		if (biz != null) {
			mMessage.setNotifyType(tmpId);
			mMessage.setTitle(biz.title);
			mMessage.setImageurl(biz.icon);
			mMessage.setMsgbody(biz.summary);
			mMessage.setItemid(biz.groupId);
			mMessage.setGroupType(biz.groupType);
			mMessage.setDegreeText(biz.degradeText);
			mMessage.setExpireTime(biz.expireTime);
			mMessage.setDetailurl(tmp);
			mMessage.setClickParam(biz.clickParam);
			mMessage.setData(userData);
			mMessage.setClickType(16);
			mMessage.setPluginType(biztype);
			mMessage.setMsgId(String.valueOf(msgID));


			String dtype = biz.degradeStrategy;
			int defaultType = biz.defaultDegradeType;
			// A strategy such as {"8":0,"default":2} gives app id 8 the value 0, set as degree
			// type "0", while any other app falls back to the default 2 and gets null; without a
			// strategy the header default decides, and a malformed strategy also gives null.
			try {
				if (dtype != null) {
					JSONObject degreeType = new JSONObject(dtype);
					String appid = String.valueOf(IMChannel.getAppId());
					if (degreeType != null && degreeType.has(appid)) {
						int value = degreeType.getInt(appid);
						if (value == 2)
							return null;
						mMessage.setDegreeType(String.valueOf(value));
					} else if ((degreeType != null && !degreeType.has(appid))
							|| degreeType == null) {
						if (defaultType == 2)
							return null;

						mMessage.setDegreeType(String.valueOf(defaultType));
					}
				} else {
					if (defaultType == 2)
						return null;
					mMessage.setDegreeType(String.valueOf(defaultType));
				}
			} catch (JSONException e) {
				return null;
			}
			return mMessage;
		}
		return mMessage;
	}

	/**
	 * Reads each header field only when present, keeping the defaults otherwise; a field of the
	 * wrong type, such as a non-integer groupType, makes the whole header null.
	 */
	private static BizHeader parseBizHeader(JSONObject obj) {
		BizHeader biz = new BizHeader();
		try {
			if (obj.has("title")) {
				biz.title = obj.getString("title");
			}
			if (obj.has("summary")) {
				biz.summary = obj.getString("summary");
			}
			if (obj.has("icon")) {
				biz.icon = obj.getString("icon");
			}
			if (obj.has("groupid")) {
				biz.groupId = obj.getString("groupid");
			}
			if (obj.has("groupType")) {
				biz.groupType = obj.getInt("groupType");
			}
			if (obj.has("degrade")) {
				JSONObject degrade = obj.getJSONObject("degrade");
				if (degrade.has("alternative")) {
					biz.degradeText = degrade.getString("alternative");
				}
				if (degrade.has("strategy")) {
					// The strategy is kept as JSON text for the later per-app lookup and also read
					// as an object for its "default"; if it is not an object, the header parse
					// fails and returns null.
					biz.degradeStrategy = degrade.getString("strategy");
					JSONObject degradeType = degrade.getJSONObject("strategy");
					if (degradeType.has("default")) {
						biz.defaultDegradeType = degradeType.getInt("default");
					}
				}
			}
			if (obj.has("expiretime")) {
				biz.expireTime = obj.getInt("expiretime");
			}
			if (obj.has("action")) {
				try {
					// Wraps the action array so [1,2] becomes {"action":[1,2]}; a non-array action
					// only clears clickParam instead of failing the header.
					JSONArray array = obj.getJSONArray("action");
					biz.clickParam = "{\"action\":" + array.toString() + "}";
				} catch (JSONException e) {
					biz.clickParam = null;
					WxLog.error("WxException", e.getMessage(), e);
				}

			}
		} catch (JSONException e) {
			WxLog.error("WxException", e.getMessage(), e);
			return null;
		}
		return biz;

	}

	/**
	 * Returns 0 when the template was applied and 1 when the input is empty, lacks a template or
	 * template id, fails to parse, or is dropped by the degrade rule; the input is the msgData
	 * object itself, without the pipeType wrapper.
	 */
	@Override
	public int unpackData(String reqData) {
		WxLog.debug("TemplateMsgPacker", reqData);
		String tmp = null;
		String userData = null;
		BizHeader biz = null;
		String layout = null;
		if (!TextUtils.isEmpty(reqData)) {
			JSONObject msgObject = null;
			try {
				msgObject = new JSONObject(reqData);
				if (msgObject.has("header")) {
					JSONObject bizObj = msgObject.getJSONObject("header");
					if (bizObj == null)
						return 1;
					biz = parseBizHeader(bizObj);
				}
				if (msgObject.has("template")) {
					JSONObject templateObj = msgObject
							.getJSONObject("template");
					if (templateObj.has("id")) {
						int tmpId = templateObj.getInt("id");
						if (templateObj.has("data")) {
							Object obj = templateObj.get("data");
							if (obj instanceof JSONObject) {
								JSONObject tmpObj = (JSONObject) obj;
								if (tmpObj.has("layout")) {
									layout = tmpObj.getString("layout");
								}
								tmp = tmpObj.toString();

							}
						}
						if (templateObj.has("userData")) {
							userData = templateObj.getString("userData");
						}

						// Template fields are set even without a header; header fields and the
						// degree type follow only if a header parsed.
						message.setTmpid(tmpId);
						message.setTmp(tmp);
						message.setData(userData);
						message.setLayout(layout);
						if (biz != null) {
							message.setTitle(biz.title);
							message.setIcon(biz.icon);
							message.setSummary(biz.summary);
							message.setGroupid(biz.groupId);// 相关标签分组ID
							message.setGroupType(biz.groupType); // 相关标签分组种类
							message.setDegreeText(biz.degradeText); // 降级替换文本
							message.setExpiretime(biz.expireTime); // 过期时间
							message.setAction(biz.clickParam); // 点击效果和跳转数据

							String dtype = biz.degradeStrategy;
							int defaultType = biz.defaultDegradeType;
							applyDegreeType(dtype, defaultType);
							// applyDegreeType signals a drop by setting message to null, which
							// becomes result 1 here and an empty packData.
							if (message == null) {
								return 1;
							}
						}
					} else {
						return 1;
					}
				} else {
					return 1;
				}
			} catch (JSONException e) {
				WxLog.error("WxException", e.getMessage(), e);
				return 1;
			}
		} else {
			return 1;
		}

		return 0;
	}

	/**
	 * Same rule as in parseNotifyPlugin, but the outcome lands on the field: the degree type is
	 * set on the message, or message becomes null when the chosen value is 2 or the strategy text
	 * is not valid JSON.
	 */
	private void applyDegreeType(String dtype, int defaultType) {
		try {
			if (dtype != null) {
				JSONObject degreeType = new JSONObject(dtype);
				String appid = String.valueOf(IMChannel.getAppId());
				if (degreeType != null && degreeType.has(appid)) {
					int value = degreeType.getInt(appid);
					if (value == 2){
						message = null;
					}
					else {
						message.setDegreeType(String.valueOf(value));
					}
				} else if ((degreeType != null && !degreeType.has(appid))
						|| degreeType == null) {
					if (defaultType == 2){
						message = null;
					}
					else {
						message.setDegreeType(String.valueOf(defaultType));
					}
				}
			} else {
				if (defaultType == 2){
					message = null;
				}
				else {
					message.setDegreeType(String.valueOf(defaultType));
				}
			}
		} catch (JSONException e) {
			message = null;
		}

	}

	@Override
	public String packData() {
		if(message == null) return "";
		return message.getContent();
	}

}
