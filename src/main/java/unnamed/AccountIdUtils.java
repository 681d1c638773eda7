/*
 * Works on account ids made of an eight-character prefix followed by a short user id. It tests
 * which prefix an id has, swaps the "cntaobao" and "cnhhupan" prefixes, strips or adds prefixes,
 * and compares ids that differ only in those two prefixes. toLocalAccountId picks the swap
 * direction from an app id, and isSameAccount joins the prefix check to getShortUserId. Under
 * IMChannel.DEBUG, an id with no known prefix makes the converters throw IllegalArgumentException;
 * otherwise such an id passes through or loses its first eight characters.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class AccountIdUtils {

	/**
	 * A leading "cntaobao" becomes "cnhhupan", so "cntaobaoabc" gives "cnhhupanabc". Null, empty
	 * and other ids come back unchanged, except that under IMChannel.DEBUG an id rejected by
	 * isSupportedId throws.
	 */
	public static String tbIdToHupanId(String aNickUserId) {
		
		if(IMChannel.DEBUG)
		    WxLog.verbose("AccountUtils", "getCnhHupanUserId:" + aNickUserId);
		if (!TextUtils.isEmpty(aNickUserId)) {
			if (aNickUserId.startsWith("cntaobao")) {
				aNickUserId = aNickUserId
						.replaceFirst("cntaobao", "cnhhupan");
			} else {
				if(IMChannel.DEBUG){
					if(!isSupportedId(aNickUserId)){
						throw new IllegalArgumentException("sam.lee " + "tbIdToHupanId upSupportP2PImAccount == " +aNickUserId);
					}
				}
			}
		}
		return aNickUserId;
	}

	/**
	 * Mirrors tbIdToHupanId, going from "cnhhupan" to "cntaobao", but it logs the id even when
	 * IMChannel.DEBUG is off.
	 */
	public static String hupanIdToTbId(String userId) {
		WxLog.verbose("AccountUtils", "getCntaobaoUserId:" + userId);
		if (!TextUtils.isEmpty(userId)) {
			if (userId.startsWith("cnhhupan")) {
				userId = userId.replaceFirst("cnhhupan", "cntaobao");
			}else{
				if(IMChannel.DEBUG){
					if(!isSupportedId(userId)){
						throw new IllegalArgumentException("sam.lee " + "hupanIdToTbId upSupportP2PImAccount == " +userId);
					}
				}
			}
		}
		return userId;
	}

	/**
	 * Every isXxxId test here is true only for a non-empty id that starts with its eight-character
	 * prefix; null and "" give false.
	 */
	public static boolean isHupanId(String id) {
		boolean res = false;
		if (!TextUtils.isEmpty(id)) {
			res = id.startsWith("cnhhupan");
		}
		return res;
	}

	public static boolean isTaobaoId(String id) {
		boolean res = false;
		if (!TextUtils.isEmpty(id)) {
			res = id.startsWith("cntaobao");
		}
		return res;
	}

	public static boolean isCnAnonymId(String id) {
		boolean res = false;
		if (!TextUtils.isEmpty(id)) {
			res = id.startsWith("cnanonym");
		}
		return res;
	}
	
	public static boolean isEnAnonymId(String id) {
		boolean res = false;
		if (!TextUtils.isEmpty(id)) {
			res = id.startsWith("enanonym");
		}
		return res;
	}
	

	public static boolean isAlichnId(String id) {
		boolean res = false;
		if (!TextUtils.isEmpty(id)) {
			res = id.startsWith("cnalichn");
		}
		return res;
	}
	
	public static boolean isEnAliIntId(String id) {
		boolean res = false;
		if (!TextUtils.isEmpty(id)) {
			res = id.startsWith("enaliint");
		}
		return res;
	}

	public static boolean isPublicId(String id) {
		boolean res = false;
		if (!TextUtils.isEmpty(id)) {
			res = id.startsWith("cnpublic");
		}
		return res;
	}
	
	public static boolean isPhoneId(String id) {
		boolean res = false;
		if (!TextUtils.isEmpty(id)) {
			res = id.startsWith("cnhphone");
		}
		return res;
	}

	/**
	 * An all-digit id such as "12345" is returned whole, and a known prefix is removed, so
	 * "cnhphone123" gives "123". An unknown prefix throws under IMChannel.DEBUG; otherwise an id
	 * longer than eight characters loses its first eight and a shorter one is kept.
	 */
	public static String getShortUserId(String id) {
		WxLog.verbose("AccountUtils", "getShortUserID:" + id);
		if (!TextUtils.isEmpty(id) && !TextUtils.isDigitsOnly(id)) {
			if (id.startsWith("cnhhupan")) {
				id = id.replaceFirst("cnhhupan", "");
			} else if (id.startsWith("cntaobao")) {
				id = id.replaceFirst("cntaobao", "");
			} else if (id.startsWith("cnalichn")) {
				id = id.replaceFirst("cnalichn", "");
			} else if (id.startsWith("enaliint")) {
				id = id.replaceFirst("enaliint", "");
			} else if (id.startsWith("cnpublic")) {
				id = id.replaceFirst("cnpublic", "");
			} else if (id.startsWith("cnanonym")) {
				id = id.replaceFirst("cnanonym", "");
			}else if (id.startsWith("enanonym")) {
				id = id.replaceFirst("enanonym", "");
			}else if (id.startsWith("cnhphone")){
				id = id.replaceFirst("cnhphone", "");
			} else {
				if(IMChannel.DEBUG){
					throw new IllegalArgumentException("sam.lee "+"hupanIdToTbId getShortUserID == " +id);
				}else{
					if (id.length() > 8)
						id = id.substring(8);
				}

			}
		}
		return id;
	}

	public static String toTaobaoId(String id) {
		if (!TextUtils.isEmpty(id))
			return "cntaobao" + id;
		return id;
	}
	
	public static String toHupanId(String id) {
		if (!TextUtils.isEmpty(id))
			return "cnhhupan" + id;
		return id;
	}

	/**
	 * Both ids must be longer than eight characters. Then either their first eight characters
	 * match, or each starts with "cnhhupan" or "cntaobao", so "cnhhupanabc" and "cntaobaoabc"
	 * pass.
	 */
	private static boolean isSameAccountPrefix(String aAccount1, String aAccount2){
		boolean ret = false;
		if(!TextUtils.isEmpty(aAccount1) && aAccount1.length() > 8 && !TextUtils.isEmpty(aAccount2) && aAccount2.length() > 8){
			if(aAccount1.substring(0, 8).equals(aAccount2.substring(0, 8))){
				ret = true;
			}else{
				if((isHupanId(aAccount1) || isTaobaoId(aAccount1)) && (isHupanId(aAccount2) || isTaobaoId(aAccount2))){
					//淘宝号和旺信号都是cnhhupan或cntaobao开头，前缀相同
					ret = true;
				}
			}
		}
		return ret;
	}
	
	/**
	 * The prefix check short-circuits, so getShortUserId only sees ids longer than eight
	 * characters. "cntaobaoabc" and "cnhhupanabc" count as one account; "cntaobaoabc" and
	 * "cnpublicabc" do not.
	 */
	public static boolean isSameAccount(String aAccount1, String aAccount2){
		return isSameAccountPrefix(aAccount1, aAccount2) && getShortUserId(aAccount1).equals((getShortUserId(aAccount2)));
	}
	
	/**
	 * 当前版本是否支持
	 */
	public static boolean isSupportedId(String aUserId){
		
		// Accepts the same eight prefixes that getShortUserId strips, so a new prefix belongs in
		// both places.
		return !TextUtils.isEmpty(aUserId)
				&&( 
						isHupanId(aUserId)
						|| isTaobaoId(aUserId)
						|| isEnAliIntId(aUserId)
						|| isAlichnId(aUserId)
						|| isCnAnonymId(aUserId)
						|| isEnAnonymId(aUserId)
						|| isPublicId(aUserId) 
						|| isPhoneId(aUserId)
				);
	}

	/**
	 * App ids 1 and 2 convert toward "cnhhupan" and 3 and 8 toward "cntaobao". Ids 0, 6, 31, 32
	 * and 33 keep the id, with 0 skipping the verbose log. Any other app id logs an error with a
	 * new exception for its stack trace and still returns the id unchanged.
	 */
	public static String toLocalAccountId(String accountOrId, int appId) {
		String lAccountOrId = accountOrId;
		switch (appId) {
		case 0:
			return accountOrId;
		case 1:
		case 2:
			lAccountOrId = AccountIdUtils.tbIdToHupanId(accountOrId);
			break;
		case 3:
		case 8:
			lAccountOrId = AccountIdUtils.hupanIdToTbId(accountOrId);
			break;
		case 6:
		case 31:
		case 32:
		case 33:
			// these app ids keep the id unchanged
			break;
		default:
			WxLog.error("AccountUtils",
					"invalid appId! appId=" + appId, new RuntimeException());
			break;
		}

		WxLog.verbose("AccountUtils", "getLAccountOrId:" + lAccountOrId);
		return lAccountOrId;
	}
	
	/**
	 * Cuts at the first colon, so "abc:2" gives "abc"; null, "" and ids without a colon come back
	 * as is.
	 */
	public static String stripAfterColon(String userId) {
		if (!TextUtils.isEmpty(userId)) {
			int index = userId.indexOf(":");
			if (index != -1) {
				userId = userId.substring(0, index);
			}
		}
		return userId;
	}
	
	/**
	 * 获取插件ID
	 */
	public static String getPluginId(String fromId){
		// fromId must not be null. A "cnsysmsg" prefix is removed; any other id throws under
		// IMChannel.DEBUG, or else loses its first eight characters when it is longer than eight.
		if(fromId.startsWith("cnsysmsg")) {
			fromId = fromId.replaceFirst("cnsysmsg", "");
		}else{
			if(IMChannel.DEBUG){
				throw new IllegalArgumentException("getPluginID fromId == " +fromId);
			}else{
				if (fromId.length() > 8)
					fromId = fromId.substring(8);
			}

		}
		return fromId;
	}

	/** Ids travel URL-encoded in UTF-8 where the HTTP services take or give them. */
	public static String encodeAccountId(String id) {
		try {
			return URLEncoder.encode(id, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return id;
		}
	}

	public static boolean isEncodedAccountId(String id) {
		// Only looks for a '%', so null and any id without one count as not encoded.
		return id != null && id.indexOf('%') != -1;
	}

	public static String decodeAccountId(String id) {
		try {
			// A malformed escape such as a lone "%" makes URLDecoder throw
			// IllegalArgumentException, which is not caught here.
			return URLDecoder.decode(id, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return id;
		}
	}
}
