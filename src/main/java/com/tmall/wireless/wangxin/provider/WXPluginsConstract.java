/*
 * Defines two tables of the local content provider. The plugin table lists plugins with their
 * display, click, priority, install and position settings. The pluginNotify table holds
 * notifications tied to a plugin id, with read, receive and expiry data. Each table is a column
 * interface plus a final constant holder that adds base columns, table name, content URI and MIME
 * types.
 */
package com.tmall.wireless.wangxin.provider;

import android.net.Uri;

public class WXPluginsConstract implements WXProviderConstract {

	public static interface PluginColumns {
		/**
		 * Both tables name their plugin id column pluginid, and they also share the column names
		 * title, content, clicktype and clickparam.
		 */
		public static final String PLUGIN_PLUGINID = "pluginid";
		public static final String PLUGIN_TITLE = "title";
		// 插件类型
		public static final String PLUGIN_TYPE = "plugintype";
		public static final String PLUGIN_CONTENT = "content";
		public static final String PLUGIN_LOGO_BIG = "logobig";
		public static final String PLUGIN_LOGO_SMALL = "logosmall";
		public static final String PLUGIN_MODIFYTIME = "modifytime";
		public static final String PLUGIN_CLICKPARAM = "clickparam";
		public static final String PLUGIN_CLICKTYPE = "clicktype";
		// 插件优先级
		public static final String PLUGIN_PRIORITY = "priority";
		// 插件是否安装
		public static final String PLUGIN_ISINSTALLED = "isinstalled";
		// 是否新插件
		public static final String PLUGIN_ISNEW = "isnew";
		// 插件是否可以卸载
		public static final String PLUGIN_CAN_UNINSTALL = "canuninstall";
		// 插件位置标志
		public static final String PLUGIN_POSITION_FLAG = "positionflag";
		public static final String PLUGIN_PENDING = "pending";
		public static final String PLUGIN_ABANDONED = "abandoned";
		public static final String PLUGIN_MAINTAB_POS = "maintabpos";
		public static final String PLUGIN_TAOWORLD_POS = "taoworldpos";

	}

	/**
	 * The private constructor keeps Plugins, like PluginNotifys, from being instantiated outside
	 * the class; both only carry constants.
	 */
	public static final class Plugins implements PluginColumns, WXBaseColumns {
		private Plugins() {
		}

		public static final String TABLE_NAME = "plugin";
		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				AUTHORITY_URI, TABLE_NAME);

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/plugin";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/plugin";
	}

	public static interface PluginNotifyColumns {
		public static final String PLUGINNOTIFY_PLUGINID = "pluginid";
		public static final String PLUGINNOTIFY_MSGID = "msgid";
		public static final String PLUGINNOTIFY_CONTENT = "content";
		public static final String PLUGINNOTIFY_DETAIL_CONTENT = "detailContent";
		public static final String PLUGINNOTIFY_MSGTYPE = "msgtype";
		public static final String PLUGINNOTIFY_RECVTIME = "recvtime";
		public static final String PLUGINNOTIFY_TITLE = "title";
		public static final String PLUGINNOTIFY_DETAILURL = "detailurl";
		public static final String PLUGINNOTIFY_LOGOURL = "logourl";
		public static final String PLUGINNOTIFY_CLICKTYPE = "clicktype";
		public static final String PLUGINNOTIFY_CLICKPARAM = "clickparam";
		public static final String PLUGINNOTIFY_READED = "readed";
		public static final String PLUGINNOTIFY_EXPIRETIME = "expiretime";
		/**
		 * The notification type column is notifytype, separate in name from the plugin table's
		 * plugintype.
		 */
		public static final String PLUGINNOTIFY_TYPE = "notifytype";
	}

	public static final class PluginNotifys implements PluginNotifyColumns,
			WXBaseColumns {
		private PluginNotifys() {
		}

		public static final String TABLE_NAME = "pluginNotify";
		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				AUTHORITY_URI, TABLE_NAME);

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/pluginNotify";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/pluginNotify";
	}
}
