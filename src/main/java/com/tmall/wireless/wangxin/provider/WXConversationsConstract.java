/*
 * Defines the conversation table of the local content provider: ConversationColumns names its
 * columns, and Conversations adds the base columns, the table name "conversation", the content URI
 * and MIME types.
 */
package com.tmall.wireless.wangxin.provider;

import android.net.Uri;

public class WXConversationsConstract implements WXProviderConstract {

	public static interface ConversationColumns {
		public static final String CONVERSATION_ID = "conversationId";
		public static final String CONVERSATION_CONTENT = "content";// 最新一条消息的内容
		public static final String CONVERSATION_NAME = "conversationName";

		public static final String CONVERSATION_UNREAD = "unReadCount";
		public static final String CONVERSATION_PUB_UNREAD = "pubUnReadCount";
		public static final String CONVERSATION_TOP = "top";// 置顶
		public static final String CONVERSATION_TIMESTAMP = "timestamp";

		/**
		 * userIds and userId are two distinct columns, even though the constant names differ by a
		 * single letter.
		 */
		public static final String CONVERSATION_USERIDS = "userIds";
		public static final String CONVERSATION_USER_ID = "userId";

		public static final String CONVERSATION_MESSAGETIME = "messageTime";

		public static final String CONVERSATION_EXTEND_DATA = "extendData";

		public static final String CONVERSATION_EXTEND_INTDATA1 = "extendInt1";

		// 记录每个人未读消息
		public static final String CONVERSATION_UNREADSENDERS = "unReadSenders";
		// 群的读取时间
		public static final String CONVERSATION_READ_TIMESTAMP = "readTimestamp";
		// 群的成员更新时间
		public static final String CONVERSATION_MEMBERTIME = "memberTime";
	}

	/**
	 * Implementing both interfaces lets callers write Conversations.CONVERSATION_ID and
	 * Conversations._ID alike; the private constructor leaves the class as a constant holder.
	 */
	public static final class Conversations implements ConversationColumns,
			WXBaseColumns {

		private Conversations() {
		}

		public static final String TABLE_NAME = "conversation";
		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				AUTHORITY_URI, TABLE_NAME);

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/conversation";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/conversation";
	}
}
