package com.tmall.wireless.wangxin.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 旺信内部ContentProvider数据定义 数据插入时描述，解析时基于此
 */
public interface WXProviderConstract {

	public static final String AUTHORITY = "com.tmall.wireless.wangxin.provider";
	public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

	public static interface WXBaseColumns extends BaseColumns {
		// 添加数据时强制替换原纪录
		public static final String SQL_REPLACE = "_sqlReplace";
	}

}
