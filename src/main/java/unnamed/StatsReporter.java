/*
 * Forwards statistics events to TBS only for app ids 2, 3 and 8 and ignores other ids. reportClick
 * also requires that WxApiClient's communication type is not commu_null. It sends event 24218 for
 * app id 2 and 24215 otherwise, so app ids 3 and 8 use 24215.
 */
package unnamed;

import com.alibaba.mobileim.channel.constant.WXType;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

public class StatsReporter {
	public static void commitEvent(int appId, int eventId,
			String pageName, String arg) {
		if (appId == 2 || appId == 3 || appId == 8) {
			TBS.Ext.commitEvent(pageName, eventId, null, arg);
		}
	}

	public static void ctrlClicked(int appId, String pageName,
			String controlName, String... args) {
		if (appId == 2 || appId == 3 || appId == 8) {
			TBS.Adv.ctrlClicked(pageName, CT.Button, controlName, args);
		}
	}

	public static void reportClick(int appId, String pageName, String arg) {
		if (WxApiClient.getInstance().getCommuType() != WXType.WXCommuType.commu_null) {
			if (appId == 2) {
				commitEvent(appId, 24218, pageName, arg);
			} else {
				commitEvent(appId, 24215, pageName, arg);
			}
		}
	}
}
