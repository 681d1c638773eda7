/*
 * Defines the account table of the local content provider. AccountColumns names the columns for a
 * signed-in user's profile, ranks, tokens, sync timestamps and shop data. Accounts joins them with
 * the base columns and adds the database name, table name, content URI and MIME types. Accounts
 * cannot be instantiated from outside and only carries constants; the interfaces it implements let
 * callers reach every column as Accounts.X.
 */
package com.tmall.wireless.wangxin.provider;

import android.net.Uri;

public class WXAccountsConstrat implements WXProviderConstract {

	public static interface AccountColumns {
		public static final String ACCOUNT_USERNAME = "user_name";
		public static final String ACCOUNT_USERID = "user_id";
		public static final String ACCOUNT_WWACCOUNT = "ww_account";
		public static final String ACCOUNT_AVATAR = "avatar";
		public static final String ACCOUNT_GENDER = "gender";
		public static final String ACCOUNT_SIGNATURE = "signature";
		public static final String ACCOUNT_IDENTITY = "identity";
		public static final String ACCOUNT_BUYER_RANK = "buyer_rank";
		public static final String ACCOUNT_BUYER_RANK_PIC = "buyer_rank_pic";
		public static final String ACCOUNT_SELLER_RANK = "seller_rank";
		public static final String ACCOUNT_SELLER_RANK_PIC = "seller_rank_pic";
		public static final String ACCOUNT_PROVINCE = "province";
		public static final String ACCOUNT_CITY = "city";
		public static final String ACCOUNT_PHONE = "phone";
		public static final String ACCOUNT_WEB_TOKEN_NEW = "web_token";
		public static final String ACCOUNT_LAST_UPDATE_TIME = "last_update_time";
		public static final String ACCOUNT_ONLINE_STATE = "online_state";
		public static final String ACCOUNT_EXTRA_INFO = "extra_info";
		public static final String ACCOUNT_LOGIN_TOKEN = "token";
		public static final String ACCOUNT_TRIBE_TIMESTAMP = "tribe_timestamp";
		public static final String ACCOUNT_CONTACT_TIMESTAMP = "contact_timestamp";
		public static final String ACCOUNT_ADV_LAST_TIME = "adv_last_time";
		public static final String ACCOUNT_GROUP_TIMESTAMP = "group_timestamp";
		public static final String ACCOUNT_RECEIVEMSG_PCONLINE = "receive_msg_pconline_flag";
		public static final String ACCOUNT_SHOP_NAME = "shop_name";
		public static final String Account_SHOP_URL = "shop_url";
		public static final String ACCOUNT_PROFILE_CARD_BG = "profile_card_bg";
		public static final String ACCOUNT_VERIFY = "verify_flag";
	}

	/**
	 * Implementing both interfaces makes Accounts.ACCOUNT_USERNAME and Accounts._ID resolve the
	 * same way.
	 */
	public static final class Accounts implements AccountColumns, WXBaseColumns {

		private Accounts() {
		}

		public static final String DB_NAME = "allaccounts";

		public static final String TABLE_NAME = "accounts";
		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				AUTHORITY_URI, TABLE_NAME);

		/**
		 * The dir type describes a set of account rows and the item type a single row, following
		 * Android's vnd.android.cursor convention.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/accounts";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/accounts";
	}
}
