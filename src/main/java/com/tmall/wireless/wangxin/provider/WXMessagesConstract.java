/*
 * Defines the message table of the local content provider. Column sets are split by message kind:
 * common columns, a media size shared by file messages, audio duration, geo coordinates, image
 * size and preview URL, and FTS download fields for tribe images. Messages implements all of them
 * together with the base columns, so every kind of message is stored in the one table "message",
 * reached at the authority URI plus that name.
 */
package com.tmall.wireless.wangxin.provider;

import android.net.Uri;

public class WXMessagesConstract implements WXProviderConstract {

	public static interface MessageColumns {
		public static final String MESSAGE_USER_ID = "userId";
		public static final String MESSAGE_CONVERSATIONID = "conversationId";
		public static final String MESSAGE_ID = "messageId";
		public static final String MESSAGE_TIME = "time";
		/**
		 * MESSAGE_TYPE maps to the column mimeType, while MESSAGE_MIMETYPE below maps to a
		 * different column, mediamimetype.
		 */
		public static final String MESSAGE_TYPE = "mimeType";
		public static final String MESSAGE_CONTENT = "content";
		public static final String MESSAGE_SENDID = "sendId";
		public static final String MESSAGE_HASREAD = "hasRead";
		public static final String MESSAGE_HASSEND = "hasSend";
		public static final String MESSAGE_MIMETYPE = "mediamimetype";
		public static final String MESSAGE_HASDOWNLOAD = "hasDownLoad";
		public static final String MESSAGE_DELETED = "deleted";

		// 是否是云消息(聊天记录)
		public static final String MESSAGE_IS_CLOUD_MSG = "isCloudMsg";

		public static final String MESSAGE_BLOCK = "block";
		// 用户扩展信息
		public static final String EXTRA_STRING_DATA1 = "stringData1";
		public static final String EXTRA_STRING_DATA2 = "stringData2";
		public static final String EXTRA_STRING_DATA3 = "stringData3";
		public static final String EXTRA_INT_DATA1 = "intData1";
	}

	public static interface FileMessageColums {
		/** 网络返回的文件大小 */
		public static final String MESSAGE_MEDIASIZE = "mediaSize";
	}

	public static interface AudioMessageColumns extends FileMessageColums {
		public static final String MESSAGE_DURATION = "duration";
	}

	public static interface GeoMessageColumns {
		public static final String MESSAGE_LONGITUDE = "longitude";
		public static final String MESSAGE_LATITUDE = "latitude";
	}

	public static interface ImageMessageColumns extends FileMessageColums {
		public static final String MESSAGE_IMAGEWIDTH = "imageWidth";
		public static final String MESSAGE_IMAGEHEIGHT = "imageHeight";
		public static final String MESSAGE_IMAGEPREURL = "imagePreUrl";
	}

	/**
	 * 群图片消息的FTS下载信息，复用扩展信息列
	 */
	public static interface TribeImageMessageColumns extends
			ImageMessageColumns {
		/** FTS下载IP */
		public static final String MESSAGE_FTS_IP = "stringData1";
		/** FTS下载Session */
		public static final String MESSAGE_FTS_SESSION = "stringData2";
		/** FTS文件Hash */
		public static final String MESSAGE_FTS_FILEHASH = "stringData3";
		/** FTS下载Port */
		public static final String MESSAGE_FTS_PORT = "intData1";
	}

	/**
	 * MESSAGE_MEDIASIZE arrives through both the image and audio interfaces, but as the same field
	 * of FileMessageColums, so the reference stays unambiguous. The tribe FTS constants carry the
	 * same strings as EXTRA_STRING_DATA1 to 3 and EXTRA_INT_DATA1. Writing an FTS value on a row
	 * therefore overwrites the matching extension value.
	 */
	public static final class Messages implements TribeImageMessageColumns,
			GeoMessageColumns, AudioMessageColumns, MessageColumns,
			WXBaseColumns {
		private Messages() {
		}

		public static final String TABLE_NAME = "message";
		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				AUTHORITY_URI, TABLE_NAME);

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/message";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/message";
	}

}
