package com.tmall.wireless.wangxin.utils;

import android.text.TextUtils;

import com.alibaba.mtl.appmonitor.AppMonitor;

public class TMWangxinAppMonitor {

	/**
	 * 上报一次失败告警
	 * 
	 * @param module
	 *            监控点
	 * @param arg
	 *            附加参数，为空时不带参数上报
	 * @param errorCode
	 *            错误码
	 * @param errorMsg
	 *            错误内容，例如接口请求返回内容，系统错误信息等
	 */
	public static void appMonitor(String module, String arg, String errorCode,
			String errorMsg) {
		// A null or empty arg selects the commitFail overload without an argument. Every alarm is
		// filed under "tmallandroid_wangxin".
		if (!TextUtils.isEmpty(arg)) {
			AppMonitor.Alarm.commitFail("tmallandroid_wangxin", module, arg,
					errorCode, errorMsg);
		} else {
			AppMonitor.Alarm.commitFail("tmallandroid_wangxin", module,
					errorCode, errorMsg);
		}
	}

}
