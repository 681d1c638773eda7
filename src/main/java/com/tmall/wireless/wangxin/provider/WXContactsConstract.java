/*
 * Defines the contact-related tables of the local content provider. Each table is a column-name
 * interface plus a final holder class that adds base columns, table name, content URI and MIME
 * types. The user table combines the basic, detail and seller column sets, while wwGroup,
 * phoneContacts and cloudMsgTimeLine each use one set. The holder classes have private
 * constructors and only carry constants, and each URI is the authority URI followed by the table
 * name.
 */
package com.tmall.wireless.wangxin.provider;

import android.net.Uri;

public class WXContactsConstract implements WXProviderConstract {

	public static interface ContactColumns {
		public static final String CONTACTS_USERID = "userId";
		public static final String CONTACTS_HEADPATH = "headPath";
		public static final String CONTACTS_MD5PHONE = "md5Phone";
		public static final String CONTACTS_NICKNAME = "nickName";
		public static final String CONTACTS_SELFDESC = "selfDesc";
		// 用户身份
		public static final String CONTACTS_USER_IDENTITY = "userIdentity";
		public static final String CONTACTS_TYPE = "type";
		/** 记录上次资料鉴定状态 */
		public static final String CONTACTS_LAST_VERIFY = "lastVerify";
		/** 旺信标识 **/
		public static final String CONTACTS_WX_FLAG = "wxflag";
		/**
		 * Same string as GroupColumns.GROUP_ID, so the user table and the wwGroup table store the
		 * group id under one column name, groupId.
		 */
		public static final String CONTACTS_GROUP_ID = "groupId";
	}

	public static interface ContactDetailColumns {
		public static final String CONTACTS_SEX = "sex";
		public static final String CONTACTS_FULLNAME = "fullName";
		public static final String CONTACTS_SHORTNAME = "shortName";
		public static final String CONTACTS_CONTACT_NAME = "contactName";
		public static final String CONTACTS_REGION = "region";
		public static final String CONTACTS_HADHEAD = "hadHead";
		public static final String CONTACTS_EXT = "ext";
		public static final String CONTACTS_LAST_UPDATE_PROFILE = "lastUpdateProfile";
		public static final String CONTACTS_PCWW_PROFILENAME = "pcwwProfileName";
		public static final String CONTACTS_PROFILE_CARD_BG = "profileCardBg";
	}

	public static interface ContactSellerColumns {
		public static final String CONTACTS_SHOP_NAME = "shopName";
	}

	public static interface GroupColumns {
		public static final String GROUP_ID = "groupId";
		public static final String GROUP_NAME = "groupName";
		public static final String GROUP_PARENT_Id = "parentId";
	}

	/**
	 * A field name declared in more than one implemented interface would make a WXContacts.X
	 * reference ambiguous and fail to compile. New column constants therefore need names not used
	 * in the other interfaces.
	 */
	public static final class WXContacts implements ContactColumns,
			ContactDetailColumns, ContactSellerColumns, WXBaseColumns {

		private WXContacts() {
		}

		public static final String TABLE_NAME = "user";
		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				AUTHORITY_URI, TABLE_NAME);

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/user";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/user";
	}

	public static final class Groups implements GroupColumns, WXBaseColumns {
		private Groups() {
		}

		public static final String TABLE_NAME = "wwGroup";
		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				AUTHORITY_URI, TABLE_NAME);

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/wwGroup";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/wwGroup";
	}

	public static interface PhoneContactsColumns {
		public static final String PHONE_CONTACTS_NAME = "phoneContactsName";
		public static final String PHONE_CONTACTS_SHORTNAME = "phoneContactsShortName";
		public static final String PHONE_CONTACTS_FULLNAME = "phoneContactsFullName";
		public static final String PHONE_CONTACTS_NUMBER = "phoneContactsNumber";
		public static final String CONTACTS_ID = "contactId";
	}

	public static final class PhoneContacts implements PhoneContactsColumns,
			WXBaseColumns {
		private PhoneContacts() {
		}

		public static final String TABLE_NAME = "phoneContacts";
		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				AUTHORITY_URI, TABLE_NAME);

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/phoneContacts";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/phoneContacts";

	}

	public static interface CloudMsgTimeLineColumns {
		public static final String MESSAGE_TIME_LINE = "messageTimeLine";
		public static final String CONVERSATION_ID = "conversationid";
	}

	/**
	 * Like the other holders, this class takes the base columns as well, so Android's _ID is
	 * available as CloudMsgTimeLine._ID.
	 */
	public static final class CloudMsgTimeLine implements CloudMsgTimeLineColumns, WXBaseColumns {
		private CloudMsgTimeLine() {}
		public static final String TABLE_NAME = "cloudMsgTimeLine";
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE_NAME);
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/cloudMsgTimeLine";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/cloudMsgTimeLine";
	}

}
