/*
 * Serves a content provider that keeps each user's data in a separate SQLite file, named by the
 * last path segment of every request URI. A file named allaccounts holds only the accounts table.
 * A static UriMatcher maps the first path segment to a table, or to one row of it when a numeric
 * segment follows. Every entry point wraps a private Impl method: it resolves a cached helper
 * through initDataBase, picks the table from the match code, runs the SQL and notifies observers.
 * Any Throwable becomes a null or zero result. DatabaseHelper creates the schema and, on a version
 * change, adds columns and tables that an older file lacks.
 */
package com.tmall.wireless.wangxin.provider;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.WxLog;

public class WXProvider extends ContentProvider {
	/**
	 * Log tag for DatabaseHelper's create, upgrade and downgrade callbacks.
	 */
	private static final String TAG = WXProvider.class.getSimpleName();

	/**
	 * Match codes returned by sUriMatcher. Up to 18, each odd code stands for a whole-table URI
	 * (table/name) and the next even code for one row of that table (table/#/name). Codes 19 and
	 * 20 have only the table form.
	 */
	private static final int CODE_MESSAGE = 1;
	private static final int CODE_MESSAGE_ID = 2;

	private static final int CODE_CONVERSATIOIN = 3;
	private static final int CODE_CONVERSATION_ID = 4;

	private static final int CODE_CONTACT = 5;
	private static final int CODE_CONTACT_ID = 6;

	private static final int CODE_GROUP = 7;
	private static final int CODE_GROUP_ID = 8;

	private static final int CODE_TRIBE = 9;
	private static final int CODE_TRIBE_ID = 10;

	private static final int CODE_TRIBE_USER = 11;
	private static final int CODE_TRIBE_USER_ID = 12;

	private static final int CODE_PLUGIN = 13;
	private static final int CODE_PLUGIN_ID = 14;

	private static final int CODE_PLUGIN_NOTIFY = 15;
	private static final int CODE_PLUGIN_NOTIFY_ID = 16;

	private static final int CODE_ACCOUNTS = 17;
	private static final int CODE_ACCOUNTS_ID = 18;
	
	private static final int CODE_PHONE_CONTACTS = 19;
	
	private static final int CODE_CLOUD_MESSAGE_TIMELINE = 20;

	/**
	 * Passed to every DatabaseHelper. When a file's stored version differs, SQLiteOpenHelper calls
	 * onUpgrade or onDowngrade, and both only add the missing columns and tables.
	 */
	public static final int DB_VERSION = 1;

	/**
	 * Keyed by the last URI path segment, which is also the database file name. It is filled only
	 * inside the synchronized initDataBase and is walked by shutdown.
	 */
	private Map<String, SQLiteOpenHelper> mOpenHelpers = new HashMap<String, SQLiteOpenHelper>();

	private static final UriMatcher sUriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	/**
	 * Created only in the file named allaccounts. ww_account is unique, so inserting an existing
	 * account fails under insertOrThrow but replaces the old row when _sqlReplace is set. Like
	 * every schema string here, compareResult parses it by splitting on commas, so each column
	 * definition must start with its name and be comma separated.
	 */
	private static final String DATABASE_ALL_ACCOUNT = "create table if not exists accounts ("
			+ "_id integer primary key autoincrement,"
			+ "user_id text not null,"
			+ "ww_account text not null unique,"
			+ "user_name text,"
			+ "avatar text,"
			+ "signature text," + "token text," + "web_token text,"
			+ "gender integer,"
			+ "phone text,"
			+ "province text,"
			+ "city text,"
			+ "identity integer,"
			+ "shop_name text," // 商家
			+ "shop_url text," // 商家
			+ "buyer_rank integer,"
			+ "buyer_rank_pic text,"
			+ "seller_rank integer,"
			+ "seller_rank_pic text,"
			+ "adv_last_time long default 0, " // 最后一次更新广告接口时间
			+ "verify_flag integer,"
			+ "contact_timestamp integer," + "group_timestamp integer,"
			+ "tribe_timestamp integer,"

			+ "last_update_time long default 0," + "extra_info text,"
			+ "profile_card_bg text,"
			+ "online_state integer default 1," // 在线状态
			+ "receive_msg_pconline_flag integer" + ");"; // 是否接收pc端消息

	/**
	 * conversationId is unique with replace on conflict, so inserting an existing conversationId
	 * removes the old row and stores a new one with a new _id. This happens even through
	 * insertOrThrow, with no exception.
	 */
	private static final String DATABASE_CONVERSATION = "create table if not exists conversation ("
			+ "_id integer primary key autoincrement,"
			+ "conversationId text not null unique on conflict replace,"
			+ "conversationName text,"
			+ "content text,"
			+ "userIds text,"
			+ "memberTime long,"
			+ "messageTime long,"
			+ "timestamp long,"
			+ "unReadSenders text,"
			+ "extendData text,"
			+ "readTimestamp long,"
			+ "unReadCount integer not null,"
			+ "extendInt1 integer,"
			+ "pubUnReadCount integer,"
			+ "top long default 0"
			+ ");";

	/**
	 * A message is unique per messageId, time and conversationId with replace on conflict, so
	 * storing the same message twice keeps one row. The CONSTRAINT clause must stay last, because
	 * compareResult stops at the first comma piece that contains CONSTRAINT and never looks at
	 * columns after it.
	 */
	private static final String DATABASE_MESSAGE = "create table if not exists message ("
			+ "_id integer primary key autoincrement,"
			+ "messageId long not null,"
			+ "conversationId text not null,"
			+ "sendId text,"
			+ "content text,"
			+ "duration integer,"
			+ "mimeType integer,"
			+ "mediamimetype text,"
			+ "mediaSize integer,"
			+ "imagePreUrl text,"
			+ "hasRead integer,"
			+ "hasSend integer,"
			+ "hasDownLoad integer,"
			+ "time long,"
			+ "imageWidth integer,"
			+ "imageHeight integer,"
			+ "intData1 integer,"
			+ "stringData1 text,"
			+ "stringData2 text,"
			+ "stringData3 text,"
			+ "isCloudMsg integer,"
			+ "longitude double,"
			+ "latitude double,"
			+ "deleted integer default 0,"
			+ "block blob,"
			+ "CONSTRAINT uq UNIQUE (messageId,time," + "conversationId)  on conflict replace " // 如果同时插入相同的消息是否覆盖
			+ ");";

	/**
	 * userId is unique with replace on conflict. Tribe member queries join this table on user_id =
	 * userId.
	 */
	private static final String DATABASE_USER = "create table if not exists user ("
			+ "_id integer primary key autoincrement,"
			+ "userId text not null unique on conflict replace,"
			+ "nickName text,"
			+ "headPath text,"
			+ "selfDesc text,"
			+ "fullName text,"
			+ "shortName text,"
			+ "hadHead integer,"
			+ "sex integer,"
			+ "contactName text,"
			+ "md5Phone text,"
			+ "region text,"
			+ "type integer,"
			+ "userIdentity integer,"
			+ "ext text,"
			+ "shopName text,"
			+ "groupId long,"
			+ "wxflag integer default 0," // 旺信标识
			+ "lastUpdateProfile long default 0,"
			+ "pcwwProfileName text," // pc旺信的头像
			+ "profileCardBg text" + ");";

	/**
	 * No column here is unique, so repeated inserts with the same groupId add further rows.
	 */
	private static final String DATABASE_WWGROUP = "create table if not exists wwGroup ("
			+ "_id integer primary key autoincrement," + "groupId long,"
			+ " groupName text," + " parentId long " + ");";

	/**
	 * tribeid is unique without a conflict clause, so a plain insert of an existing tribeid fails
	 * and insert returns null unless _sqlReplace is set.
	 */
	private static final String DATABASE_WW_TRIBE = "create table if not exists wwTribe ("
			+ "_id integer primary key autoincrement,"
			+ "tribeid long not null unique,"
			+ " tribeName text,"
			+ " tribeBulletin text,"
			+ " tribeDesc text,"
			+ " tribeIcon text,"
			+ " recType integer,"
			+ " type integer,"
			+ " master text,"
			+ "bulletin_last_modified integer,"
			+ "member_last_modified integer,"
			+ "info_last_modified integer" + ");";

	/**
	 * Holds one row per tribe_id and user_id pair. The pair is unique with no conflict clause, so
	 * re-adding a member needs _sqlReplace. compareResult also stops at this CONSTRAINT piece.
	 */
	private static final String DATABASE_WW_TRIBE_USER = "create table if not exists wwTribeUser ("
			+ "_id integer primary key autoincrement,"
			+ "tribe_id long,"
			+ " tribe_role integer,"
			+ " user_tribe_nick text,"
			+ " user_id text,"
			+ " CONSTRAINT uq UNIQUE (tribe_id,user_id)"
			+ ");";

	/**
	 * Both phoneContactsNumber and phoneContactsName are required, and the number is unique, so
	 * each phone number is stored once.
	 */
	private static final String DATABASE_PHONECONTACTS = "create table if not exists phoneContacts ("
			+ "_id integer primary key autoincrement,"
			+ "contactId text," //联系人Id
			+ " phoneContactsNumber text not null unique,"//联系人手机号,必须不为空
			+ " phoneContactsShortName text,"//联系人短姓名
			+ " phoneContactsFullName text,"//联系人全名
			+ " phoneContactsName text not null " + ");";
	
	/**
	 * pluginid is unique. The flag columns carry defaults, so a row may be inserted with only some
	 * of its columns.
	 */
	public static final String DATABASE_PLUGIN = "create table if not exists plugin ("
			+ "_id integer primary key autoincrement,"
			+ "pluginid long not null unique,"
			+ "priority integer default 0,"
			+ "modifytime long default 0,"
			+ "isnew integer default 1,"
			+ "logobig text,"
			+ "logosmall text,"
			+ "title text,"
			+ "content text,"
			+ "isinstalled integer default 0,"
			+ "pending integer default 0,"
			+ "plugintype integer default 0,"
			+ "canuninstall integer default 1,"
			+ "positionflag integer default 6,"
			+ "maintabpos integer default 0,"
			+ "taoworldpos integer default 0,"
			+ "clicktype integer default 0,"
			+ "clickparam text,"
			+ "abandoned integer default 0" 
			+ ");";

	/**
	 * msgid is unique, so one notification is stored once unless _sqlReplace is set. pluginid is
	 * not unique, so one plugin may have many notifications.
	 */
	private static final String DATABASE_PLUGIN_NOTIFY = "create table if not exists pluginNotify ("
			+ "_id integer primary key autoincrement,"
			+ "pluginid long not null,"
			+ "msgid text not null unique,"
			+ "title text,"
			+ "content text,"
			+ "logourl text,"
			+ "recvtime long default 0,"
			+ "expiretime long default 0,"
			+ "notifytype int default 0,"
			+ "readed int default 0,"
			+ "msgtype int default 0," //0为普通，1为富通知
			+ "clickparam text," //付通知点击跳转路径与参数
			+ "clicktype int default 0,"
			+ "detailContent text,"
			+ "detailurl text"
			+ ");";
	
	/**
	 * conversationid is not unique, so one conversation may hold several timeline rows.
	 */
	private static final String DATABASE_MSG_TIMELINE = 
			"create table if not exists cloudMsgTimeLine (" 
			+ "_id integer primary key autoincrement," 
			+ "conversationid  text not null ," 
			+ " messageTimeLine text" 
			+ ");";

	//为增加查询速度创建索引
    private static final String[] INDEX_MESSAGE = new String[] {
    		"create index if not exists index_cvsId on message(conversationId)",
       		"create index if not exists index_cloud_single on message(messageId,sendId,conversationId)",
    };

	
	static {
		// Each table gets a row pattern table/#/name and a table pattern table/name. The name is
		// the last segment, which initDataBase reads. For example, message/42/u1 matches
		// CODE_MESSAGE_ID, where getPathSegments().get(1) is 42, and message/u1 matches
		// CODE_MESSAGE. message/abc/u1 matches neither and falls to the default branches.
		sUriMatcher.addURI("com.tmall.wireless.wangxin.provider", "message/#/*",
				CODE_MESSAGE_ID);
		sUriMatcher.addURI("com.tmall.wireless.wangxin.provider", "message/*", CODE_MESSAGE);

		sUriMatcher.addURI("com.tmall.wireless.wangxin.provider", "conversation/#/*",
				CODE_CONVERSATION_ID);
		sUriMatcher.addURI("com.tmall.wireless.wangxin.provider", "conversation/*",
				CODE_CONVERSATIOIN);

		sUriMatcher.addURI("com.tmall.wireless.wangxin.provider", "user/#/*", CODE_CONTACT_ID);
		sUriMatcher.addURI("com.tmall.wireless.wangxin.provider", "user/*",
				CODE_CONTACT);

		sUriMatcher.addURI("com.tmall.wireless.wangxin.provider", "wwGroup/#/*", CODE_GROUP_ID);
		sUriMatcher.addURI("com.tmall.wireless.wangxin.provider", "wwGroup/*",
				CODE_GROUP);

		sUriMatcher.addURI("com.tmall.wireless.wangxin.provider", "wwTribe/#/*", CODE_TRIBE_ID);
		sUriMatcher.addURI("com.tmall.wireless.wangxin.provider", "wwTribe/*",
				CODE_TRIBE);

		sUriMatcher.addURI("com.tmall.wireless.wangxin.provider", "wwTribeUser/#/*", CODE_TRIBE_USER_ID);
		sUriMatcher.addURI("com.tmall.wireless.wangxin.provider", "wwTribeUser/*",
				CODE_TRIBE_USER);
		
		sUriMatcher.addURI("com.tmall.wireless.wangxin.provider", "plugin/#/*", CODE_PLUGIN_ID);
		sUriMatcher.addURI("com.tmall.wireless.wangxin.provider", "plugin/*",
				CODE_PLUGIN);
		
		sUriMatcher.addURI("com.tmall.wireless.wangxin.provider", "pluginNotify/#/*", CODE_PLUGIN_NOTIFY_ID);
		sUriMatcher.addURI("com.tmall.wireless.wangxin.provider", "pluginNotify/*",
				CODE_PLUGIN_NOTIFY);
		
		sUriMatcher.addURI("com.tmall.wireless.wangxin.provider", "accounts/#/*", CODE_ACCOUNTS_ID);
		sUriMatcher.addURI("com.tmall.wireless.wangxin.provider", "accounts/*",
				CODE_ACCOUNTS);
		
		sUriMatcher.addURI("com.tmall.wireless.wangxin.provider", "phoneContacts/*",
				CODE_PHONE_CONTACTS);
		
		sUriMatcher.addURI("com.tmall.wireless.wangxin.provider", "cloudMsgTimeLine/*",
				CODE_CLOUD_MESSAGE_TIMELINE);
	}

	/**
	 * No file is opened here. initDataBase creates each helper lazily on the first request for its
	 * name.
	 */
	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * Returns null when the URI is null or queryImpl throws, which covers an unmatched URI and an
	 * invalid name. Callers must check the cursor for null.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor c = null;
		try {
			c = queryImpl(uri, projection, selection, selectionArgs, sortOrder);
		} catch(Throwable e) {
	    	
	    }
		return c;
	}
	
	private Cursor queryImpl(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor c = null;
		if (uri != null) {
			// The helper is resolved before the match is checked, so an unmatched URI with a valid
			// name still caches a helper. No file is opened until getReadableDatabase runs.
			SQLiteOpenHelper mDBHelper = initDataBase(uri);
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			switch (sUriMatcher.match(uri)) {
			case CODE_MESSAGE:
				qb.setTables("message");
				break;
			case CODE_MESSAGE_ID:
				qb.setTables("message");
				// For row URIs, segment 1 is the numeric _id matched by #. SQLiteQueryBuilder ANDs
				// this inner where with the caller's selection.
				qb.appendWhere("_id=" + uri.getPathSegments().get(1));
				break;
			case CODE_CONVERSATIOIN:
				qb.setTables("conversation");
				break;
			case CODE_CONVERSATION_ID:
				qb.setTables("conversation");
				qb.appendWhere("_id=" + uri.getPathSegments().get(1));
				break;
			case CODE_CONTACT:
				qb.setTables("user");
				break;
			case CODE_CONTACT_ID:
				qb.setTables("user");
				qb.appendWhere("_id=" + uri.getPathSegments().get(1));
				break;
			case CODE_GROUP:
				qb.setTables("wwGroup");
				break;
			case CODE_GROUP_ID:
				qb.setTables("wwGroup");
				qb.appendWhere("_id=" + uri.getPathSegments().get(1));
				break;
			case CODE_TRIBE:
				qb.setTables("wwTribe");
				break;
			case CODE_TRIBE_ID:
				qb.setTables("wwTribe");
				qb.appendWhere("_id=" + uri.getPathSegments().get(1));
				break;
			case CODE_TRIBE_USER:
				// Joins each member row with its user row. Both tables have an _id column, so
				// projections and selections that name _id must qualify it with a table name. The
				// row form below reads wwTribeUser alone, without the join.
				qb.setTables("wwTribeUser,user");
				qb.appendWhere("user_id = userId");
				break;
			case CODE_TRIBE_USER_ID:
				qb.setTables("wwTribeUser");
				qb.appendWhere("_id=" + uri.getPathSegments().get(1));
				break;
			case CODE_PLUGIN:
				qb.setTables("plugin");
				break;
			case CODE_PLUGIN_ID:
				qb.setTables("plugin");
				qb.appendWhere("_id=" + uri.getPathSegments().get(1));
				break;
			case CODE_PLUGIN_NOTIFY:
				qb.setTables("pluginNotify");
				break;
			case CODE_PLUGIN_NOTIFY_ID:
				qb.setTables("pluginNotify");
				qb.appendWhere("_id=" + uri.getPathSegments().get(1));
				break;
			case CODE_ACCOUNTS:
				qb.setTables("accounts");
				break;
			case CODE_ACCOUNTS_ID:
				qb.setTables("accounts");
				qb.appendWhere("_id=" + uri.getPathSegments().get(1));
				break;
			case CODE_PHONE_CONTACTS:
				qb.setTables("phoneContacts");
				break;
			case CODE_CLOUD_MESSAGE_TIMELINE:
				qb.setTables("cloudMsgTimeLine");
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
			// Reached only after a table was chosen, so an unmatched URI throws before any file is
			// created or migrated. On first use this call creates the file and runs onCreate.
			SQLiteDatabase db = mDBHelper.getReadableDatabase();
			c = qb.query(db, projection, selection, selectionArgs, null, null,
					sortOrder);
			try{
				// Registers the cursor for change notifications on the request URI. If
				// registration fails, the cursor is still returned.
				c.setNotificationUri(getContext().getContentResolver(), uri);
			} catch (Throwable e) {
		    	
		    }
		}
		return c;
	}

	@Override
	public String getType(Uri uri) {
		String contentType = null;
		switch (sUriMatcher.match(uri)) {
		case CODE_MESSAGE:
			contentType = "vnd.android.cursor.dir/message";
			break;
		case CODE_MESSAGE_ID:
			contentType = "vnd.android.cursor.item/message";
			break;
		case CODE_CONVERSATIOIN:
			contentType = "vnd.android.cursor.dir/conversation";
			break;
		case CODE_CONVERSATION_ID:
			contentType = "vnd.android.cursor.item/conversation";
			break;
		case CODE_CONTACT:
			contentType = "vnd.android.cursor.dir/user";
			break;
		case CODE_CONTACT_ID:
			contentType = "vnd.android.cursor.item/user";
			break;
		case CODE_GROUP:
			contentType = "vnd.android.cursor.dir/wwGroup";
			break;
		case CODE_GROUP_ID:
			contentType = "vnd.android.cursor.item/wwGroup";
			break;
		case CODE_TRIBE:
			contentType = "vnd.android.cursor.dir/wwTribe";
			break;
		case CODE_TRIBE_ID:
			contentType = "vnd.android.cursor.item/wwTribe";
			break;
		case CODE_TRIBE_USER:
			contentType = "vnd.android.cursor.dir/wwTribeUser";
			break;
		case CODE_TRIBE_USER_ID:
			contentType = "vnd.android.cursor.item/wwTribeUser";
			break;
		case CODE_PLUGIN:
			contentType = "vnd.android.cursor.dir/plugin";
			break;
		case CODE_PLUGIN_ID:
			contentType = "vnd.android.cursor.item/plugin";
			break;
		case CODE_PLUGIN_NOTIFY:
			contentType = "vnd.android.cursor.dir/pluginNotify";
			break;
		case CODE_PLUGIN_NOTIFY_ID:
			contentType = "vnd.android.cursor.item/pluginNotify";
			break;
		case CODE_ACCOUNTS:
			contentType = "vnd.android.cursor.dir/accounts";
			break;
		case CODE_ACCOUNTS_ID:
			contentType = "vnd.android.cursor.item/accounts";
			break;
		case CODE_PHONE_CONTACTS:
			contentType = "vnd.android.cursor.dir/phoneContacts";
			break;
		case CODE_CLOUD_MESSAGE_TIMELINE:
			contentType = "vnd.android.cursor.dir/cloudMsgTimeLine";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return contentType;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri insertUri = null;
		try {
			insertUri = insertImpl(uri, values);
		} catch(Throwable e) {
	    	
	    };
		return insertUri;
	}
	
	private Uri insertImpl(Uri uri, ContentValues values) {
		if (values != null) {
			SQLiteOpenHelper mDBHelper = initDataBase(uri);
			Uri insertUri;
			long rowId = -1;
			String tableName;
			int code = sUriMatcher.match(uri);
			// Only table-form URIs are accepted. A row URI such as message/42/u1 reaches the
			// default branch and throws.
			switch (code) {
			case CODE_MESSAGE:
				tableName = "message";
				// The CONTENT_URI chosen in each case becomes the base of the URI that is returned
				// and notified.
				insertUri = WXMessagesConstract.Messages.CONTENT_URI;
				break;
			case CODE_CONVERSATIOIN:
				tableName = "conversation";
				insertUri = WXConversationsConstract.Conversations.CONTENT_URI;
				break;
			case CODE_CONTACT:
				tableName = "user";
				insertUri = WXContactsConstract.WXContacts.CONTENT_URI;
				break;
			case CODE_GROUP:
				tableName = "wwGroup";
				insertUri = WXContactsConstract.Groups.CONTENT_URI;
				break;
			case CODE_TRIBE:
				tableName = "wwTribe";
				insertUri = WXTribesConstract.Tribes.CONTENT_URI;
				break;
			case CODE_TRIBE_USER:
				tableName = "wwTribeUser";
				insertUri = WXTribesConstract.TribeUsers.CONTENT_URI;
				break;
			case CODE_PLUGIN:
				tableName = "plugin";
				insertUri = WXPluginsConstract.Plugins.CONTENT_URI;
				break;
			case CODE_PLUGIN_NOTIFY:
				tableName = "pluginNotify";
				insertUri = WXPluginsConstract.PluginNotifys.CONTENT_URI;
				break;
			case CODE_ACCOUNTS:
				tableName = "accounts";
				insertUri = WXAccountsConstrat.Accounts.CONTENT_URI;
				break;
			case CODE_PHONE_CONTACTS:
				tableName = "phoneContacts";
				insertUri = WXContactsConstract.PhoneContacts.CONTENT_URI;
				break;
			case CODE_CLOUD_MESSAGE_TIMELINE:
				tableName = "cloudMsgTimeLine";
				insertUri = WXContactsConstract.CloudMsgTimeLine.CONTENT_URI;
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri +" match code : " + code);
			}

			SQLiteDatabase db = mDBHelper.getWritableDatabase();

			boolean bReplace = false;
			// _sqlReplace is a control flag, not a column, so it is read and removed before the
			// write and SQLite never sees it. This changes the caller's ContentValues object.
			if (values.containsKey("_sqlReplace")) {
				bReplace = values.getAsBoolean("_sqlReplace");
				values.remove("_sqlReplace");
			}

			if (bReplace) {
				// replace runs INSERT OR REPLACE: a row that clashes on a unique column is deleted
				// first, and other errors return -1 instead of throwing.
				rowId = db.replace(tableName, null, values);
			} else {
				try {
					// insertOrThrow throws on a constraint clash. The catch leaves rowId at -1, so
					// nothing is notified and null is returned.
					rowId = db.insertOrThrow(tableName, null, values);
				} catch (Throwable e) {
					IMChannel.DEBUG.booleanValue();
				}
			}
			// Only a stored row is announced. The returned URI is the contract's CONTENT_URI plus
			// the row id and the user segment, the single-row form. A failed insert returns null.
			if (rowId > 0) {
				// Example: inserting into message/u1 as row 7 gives the Messages CONTENT_URI
				// followed by /7/u1.
				insertUri = Uri.withAppendedPath(ContentUris.withAppendedId(insertUri, rowId), uri.getLastPathSegment());
				getContext().getContentResolver().notifyChange(insertUri, null);
				return insertUri;
			}
		} else {
		    // Null values throw here, and insert turns that into a null result.
		    throw new IllegalArgumentException("invalid contentvalues");
		}
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		try {
			count = deleteImpl(uri, selection, selectionArgs);
		} catch(Throwable e) {
	
	    }
		return count;
	}
	
	private int deleteImpl(Uri uri, String selection, String[] selectionArgs) {
		SQLiteOpenHelper mDBHelper = initDataBase(uri);
		String tableName;
		boolean bOneRecord;
		bOneRecord = false;
		switch (sUriMatcher.match(uri)) {
		case CODE_MESSAGE:
			tableName = "message";
			break;
		case CODE_MESSAGE_ID:
			tableName = "message";
			bOneRecord = true;
			break;
		case CODE_CONVERSATIOIN:
			tableName = "conversation";
			break;
		case CODE_CONVERSATION_ID:
			tableName = "conversation";
			bOneRecord = true;
			break;
		case CODE_CONTACT:
			tableName = "user";
			break;
		case CODE_CONTACT_ID:
			tableName = "user";
			bOneRecord = true;
			break;
		case CODE_GROUP:
			tableName = "wwGroup";
			break;
		case CODE_GROUP_ID:
			tableName = "wwGroup";
			bOneRecord = true;
			break;
		case CODE_TRIBE:
			tableName = "wwTribe";
			break;
		case CODE_TRIBE_ID:
			tableName = "wwTribe";
			bOneRecord = true;
			break;
		case CODE_TRIBE_USER:
			tableName = "wwTribeUser";
			break;
		case CODE_TRIBE_USER_ID:
			tableName = "wwTribeUser";
			bOneRecord = true;
			break;
		case CODE_PLUGIN:
			tableName = "plugin";
			break;
		case CODE_PLUGIN_ID:
			tableName = "plugin";
			bOneRecord = true;
			break;
		case CODE_PLUGIN_NOTIFY:
			tableName = "pluginNotify";
			break;
		case CODE_PLUGIN_NOTIFY_ID:
			tableName = "pluginNotify";
			bOneRecord = true;
			break;
		case CODE_ACCOUNTS:
			tableName = "accounts";
			break;
		case CODE_ACCOUNTS_ID:
			tableName = "accounts";
			bOneRecord = true;
			break;
		case CODE_PHONE_CONTACTS:
			tableName = "phoneContacts";
			break;
		case CODE_CLOUD_MESSAGE_TIMELINE:
			tableName = "cloudMsgTimeLine";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		SQLiteDatabase db = mDBHelper.getWritableDatabase();

		if (bOneRecord) {
			String rowId = uri.getPathSegments().get(1);
			// Example: message/42/u1 with selection sendId=? becomes _id=42 AND (sendId=?). The
			// parentheses keep an OR inside the caller's selection from widening the match beyond
			// row 42.
			selection = "_id=" + rowId
					+ (!TextUtils.isEmpty(selection) ? " AND ("
							+ selection + ')' : "");
		}

		// A null selection on a table URI deletes every row of that table in this one user's file.
		int count = db.delete(tableName, selection, selectionArgs);
		// Observers of the request URI are notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
		try {
			count = updateImpl(uri, values, selection, selectionArgs);
		} catch(Throwable e) {
	    	
	    }
		return count;
	}
	
	private int updateImpl(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteOpenHelper mDBHelper = initDataBase(uri);
		String tableName;
		boolean bOneRecord;
		bOneRecord = false;
		switch (sUriMatcher.match(uri)) {
		case CODE_MESSAGE:
			tableName = "message";
			break;
		case CODE_MESSAGE_ID:
			tableName = "message";
			bOneRecord = true;
			break;
		case CODE_CONVERSATIOIN:
			tableName = "conversation";
			break;
		case CODE_CONVERSATION_ID:
			tableName = "conversation";
			bOneRecord = true;
			break;
		case CODE_CONTACT:
			tableName = "user";
			break;
		case CODE_CONTACT_ID:
			tableName = "user";
			bOneRecord = true;
			break;
		case CODE_GROUP:
			tableName = "wwGroup";
			break;
		case CODE_GROUP_ID:
			tableName = "wwGroup";
			bOneRecord = true;
			break;
		case CODE_TRIBE:
			tableName = "wwTribe";
			break;
		case CODE_TRIBE_ID:
			tableName = "wwTribe";
			bOneRecord = true;
			break;
		case CODE_TRIBE_USER:
			tableName = "wwTribeUser";
			break;
		case CODE_TRIBE_USER_ID:
			tableName = "wwTribeUser";
			bOneRecord = true;
			break;
		case CODE_PLUGIN:
			tableName = "plugin";
			break;
		case CODE_PLUGIN_ID:
			tableName = "plugin";
			bOneRecord = true;
			break;
		case CODE_PLUGIN_NOTIFY:
			tableName = "pluginNotify";
			break;
		case CODE_PLUGIN_NOTIFY_ID:
			tableName = "pluginNotify";
			bOneRecord = true;
			break;
		case CODE_ACCOUNTS:
			tableName = "accounts";
			break;
		case CODE_ACCOUNTS_ID:
			tableName = "accounts";
			bOneRecord = true;
			break;
		case CODE_PHONE_CONTACTS:
			tableName = "phoneContacts";
			break;
		case CODE_CLOUD_MESSAGE_TIMELINE:
			tableName = "cloudMsgTimeLine";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		SQLiteDatabase db = mDBHelper.getWritableDatabase();

		if (bOneRecord) {
			String rowId = uri.getPathSegments().get(1);
			// Merges the row id with the caller's selection in the same way as deleteImpl, e.g.
			// _id=42 AND (hasRead=0).
			selection = "_id=" + rowId
					+ (!TextUtils.isEmpty(selection) ? " AND ("
							+ selection + ')' : "");
		}
		// SQLiteDatabase.update rejects null or empty values, so such a call ends up returning 0
		// from update. A null selection changes every row of the table.
		int count = db.update(tableName, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
	
	/**
	 * Maps a URI to the helper for the file named by its last path segment. The name is refused
	 * when it is empty, contains the platform separator, a slash or a NUL, or equals . or .., so
	 * it stays a single file name in the app's database directory. Synchronized so two threads
	 * asking for the same name get one shared helper.
	 */
	private synchronized SQLiteOpenHelper initDataBase(Uri uri) {
		SQLiteOpenHelper mOpenHelper;
		List<String> segmentList = uri.getPathSegments();

		// A URI with no path segments carries no name, so no file can be chosen.
		if (segmentList.size() <= 0) {
			throw new IllegalArgumentException("userid invalid");
		}

		String userId = segmentList.get(segmentList.size() - 1);
		if (TextUtils.isEmpty(userId) || userId.indexOf(File.separatorChar) != -1
				|| userId.indexOf('/') != -1 || userId.indexOf('\0') != -1
				|| ".".equals(userId) || "..".equals(userId)) {
			throw new IllegalArgumentException("userid invalid");
		}
		// Helpers are cached per name for the provider's life, so each file has one helper;
		// shutdown closes them.
		mOpenHelper = mOpenHelpers.get(userId);
		if (mOpenHelper == null) {
			mOpenHelper = new DatabaseHelper(getContext(), userId, null,
					DB_VERSION);
			mOpenHelpers.put(userId, mOpenHelper);
		}
		return mOpenHelper;
	}

	/**
	 * Builds one database file. The name allaccounts gets only the accounts table; every other
	 * name gets the per-user tables and the message indexes. Upgrade and downgrade share one
	 * additive migration that adds missing columns and tables and never drops or changes existing
	 * ones.
	 */
	static final class DatabaseHelper extends SQLiteOpenHelper {
		/**
		 * Cleared only for the file named allaccounts. It selects which schema onCreate and
		 * onUpgrade apply.
		 */
		private boolean mIsUserDb = true;

		private DatabaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
			if (TextUtils.equals(name, "allaccounts"))
				mIsUserDb = false;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			WxLog.debug(TAG, "oncreate");
			if (mIsUserDb) {
				db.execSQL(DATABASE_USER);
				db.execSQL(DATABASE_CONVERSATION);
				db.execSQL(DATABASE_MESSAGE);
				db.execSQL(DATABASE_PLUGIN);
				db.execSQL(DATABASE_PLUGIN_NOTIFY);
				db.execSQL(DATABASE_WWGROUP);
				db.execSQL(DATABASE_WW_TRIBE);
				db.execSQL(DATABASE_WW_TRIBE_USER);
				db.execSQL(DATABASE_PHONECONTACTS);
				db.execSQL(DATABASE_MSG_TIMELINE);
				// Indexes are built only for user files. Because onUpgrade ends by calling
				// onCreate, files from before the indexes also get them.
				createIndex(db);
			} else {
				db.execSQL(DATABASE_ALL_ACCOUNT);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			WxLog.debug(TAG, "onUpgrade");
			if (null == db) {
				return;
			}
			if (mIsUserDb) { //user数据库
				// Missing columns are added to the tables that exist. For a table the file lacks,
				// compareResult returns null and nothing is altered, and the onCreate call at the
				// end then creates it from its create statement.
				List<String> lstColumns = compareResult(db, "message", DATABASE_MESSAGE);
				alterTable(db, "message", lstColumns);
				lstColumns = compareResult(db, "user", DATABASE_USER);
				alterTable(db, "user", lstColumns);
				lstColumns = compareResult(db, "conversation", DATABASE_CONVERSATION);
				alterTable(db, "conversation", lstColumns);
				lstColumns = compareResult(db, "plugin", DATABASE_PLUGIN);
				alterTable(db, "plugin", lstColumns);
				lstColumns = compareResult(db, "pluginNotify", DATABASE_PLUGIN_NOTIFY);
				alterTable(db, "pluginNotify", lstColumns);
				lstColumns = compareResult(db, "wwGroup", DATABASE_WWGROUP);
				alterTable(db, "wwGroup", lstColumns);
				lstColumns = compareResult(db, "wwTribe", DATABASE_WW_TRIBE);
				alterTable(db, "wwTribe", lstColumns);
				lstColumns = compareResult(db, "wwTribeUser", DATABASE_WW_TRIBE_USER);
				alterTable(db, "wwTribeUser", lstColumns);
				lstColumns = compareResult(db, "phoneContacts", DATABASE_PHONECONTACTS);
				alterTable(db, "phoneContacts", lstColumns);
				lstColumns = compareResult(db, "cloudMsgTimeLine", DATABASE_MSG_TIMELINE);
				alterTable(db, "cloudMsgTimeLine", lstColumns);
			} else {
				List<String> lstColumns = compareResult(db, "accounts", DATABASE_ALL_ACCOUNT);
				alterTable(db, "accounts", lstColumns);
			}
			onCreate(db);
		}

	    @Override
	    @SuppressLint("Override")
	    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    	WxLog.debug(TAG, "onDowngrade");
	        onUpgrade(db, oldVersion, newVersion);
	    }
	    
	    /**
	     * Runs one ALTER TABLE ADD for each piece from compareResult, passing the whole piece,
	     * e.g. ADD wxflag integer default 0, so the type and default come along. A null or empty
	     * list does nothing.
	     */
	    private void alterTable(SQLiteDatabase db,String TableName,List<String> lstColumns){
	    	if(null!=db && !TextUtils.isEmpty(TableName) && null!=lstColumns && lstColumns.size()>0){
	    		for(String str:lstColumns) {
	    			db.execSQL("ALTER TABLE " + TableName + " ADD " + str);
	    		}
	    	}
	    }
	    
	    /**
	     * Returns the column definitions from createDesc whose names are not among the table's
	     * current columns. The live column names come from a select meant to match no row; the
	     * cursor still reports every column. The create text is split on commas, the header before
	     * the first ( and the tail after the last ) are cut off, and the first word of each piece
	     * is taken as its name.
	     */
	    private List<String> compareResult(SQLiteDatabase sqliteDatabase, String tableName, String createDesc) {
	        if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(createDesc)) {
	            return null;
	        }
	        if (sqliteDatabase != null && sqliteDatabase.isOpen()) {
	            String selectDesc = "select * from " + tableName + " where " + BaseColumns._ID + "=0";
	            boolean limitUse = false;
	            Cursor cursor = null;
	            try {
	                // A missing table makes rawQuery throw. The catch leaves cursor null, so the
	                // method returns null for that table.
	                cursor = sqliteDatabase.rawQuery(selectDesc, null);
	            } catch (SQLiteException ex) {
	                if (limitUse) {
	                    cursor.close();
	                    cursor = null;
	                    return null;
	                }
	            }
	            if (cursor != null) {
	                String[] oldColumns = cursor.getColumnNames();
	                String[] newsColumns = createDesc.split(",");

	                //去除第一与最后的"("")"
	                String tempString = newsColumns[0];
	                // Example: the first accounts piece ends in accounts (_id integer primary key
	                // autoincrement. Cutting after ( leaves _id integer primary key autoincrement,
	                // whose first word _id is the name.
	                if (!TextUtils.isEmpty(tempString)) {
	                    int nFirstCharPos = tempString.indexOf("(");
	                    if (nFirstCharPos != -1 && nFirstCharPos + 1 < tempString.length()) {
	                        newsColumns[0] = tempString.substring(nFirstCharPos + 1);
	                    }
	                }
	                // The last piece, e.g. profileCardBg text);, is cut before its ). Otherwise
	                // ALTER TABLE would receive the closing parenthesis and semicolon.
	                tempString = newsColumns[newsColumns.length - 1];
	                if (!TextUtils.isEmpty(tempString)) {
	                    int nFirstCharPos = tempString.indexOf(")");
	                    if (nFirstCharPos != -1) {
	                        newsColumns[newsColumns.length - 1] = tempString.substring(0, nFirstCharPos);
	                    }
	                }
	                
	                List<String> differentColumn = new ArrayList<String>();
	                for (String newCulumn : newsColumns){
	                	String tempNewColumn = newCulumn.trim();
	                	// Stops at the first table constraint. A piece such as CONSTRAINT uq
	                	// UNIQUE (messageId is not a column, and the pieces after it belong to the
	                	// same constraint.
	                	if(newCulumn.contains("CONSTRAINT "))
	                		break;
	                    int nFirstSpace = tempNewColumn.indexOf(' ');//查找首个空格
	                    if (nFirstSpace != -1) { //截取字符串，用以和老表中数据比较
	                        tempNewColumn = tempNewColumn.substring(0, nFirstSpace);
	                    }
	                    boolean columnCmp = false;//假定新老字段不相等
	                    for (String oldcol : oldColumns){
	                    	oldcol = oldcol.trim();
	                        if (tempNewColumn.equals(oldcol)){//用截取的字段和老表中的字段比较，若相等则将标志置为true
	                            columnCmp = true;                           
	                            break;
	                        } 
	                    }
	                    if (columnCmp == false){  //若标志为false 表示有变化，则返回变化的字段
	                    	// The whole piece is kept rather than the bare name, so the type and
	                    	// default follow the column. A leading space, as in groupName text,
	                    	// does not matter to ALTER TABLE.
	                    	differentColumn.add(newCulumn);
	                    }   
	                }
                    cursor.close();
	                return differentColumn;
	            }
	        }
	        return null;
	    }
	    
	    /**
	     * Both statements use if not exists, so running them again on every upgrade is harmless.
	     */
	    private void createIndex(SQLiteDatabase database) {
	    	for(String str:INDEX_MESSAGE){
	    		if(!TextUtils.isEmpty(str)){
	    			database.execSQL(str);
	    		}
	    	}
	    }
	}
	
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		int nRtn = 0;
		try {
			nRtn = bulkInsertImpl(uri, values);
		} catch(Throwable e) {
	    }
		return nRtn;
	}

	private int bulkInsertImpl(Uri uri, ContentValues[] values) {
		String tableName;
		Uri cntUri;
		int count = 0;
		if (values != null) {
			if (values.length == 0) {
				return -1;
			}
			boolean bReplace = false;
			// _sqlReplace is stripped from every element before any write. One mode applies to the
			// whole batch, taken from the last element that carries the flag.
			for (ContentValues contentValues : values) {
				if (contentValues.containsKey("_sqlReplace")) {
					bReplace = contentValues.getAsBoolean("_sqlReplace");
					contentValues.remove("_sqlReplace");
				}
			}
			SQLiteOpenHelper mDBHelper = initDataBase(uri);
			// The accounts table has no case here, so a batch sent to accounts throws and
			// bulkInsert returns 0. Row URIs are refused as well.
			switch (sUriMatcher.match(uri)) {
			case CODE_MESSAGE:
				tableName = "message";
				cntUri = WXMessagesConstract.Messages.CONTENT_URI;
				break;
			case CODE_CONVERSATIOIN:
				tableName = "conversation";
				cntUri = WXConversationsConstract.Conversations.CONTENT_URI;
				break;
			case CODE_CONTACT:
				tableName = "user";
				cntUri = WXContactsConstract.WXContacts.CONTENT_URI;
				break;
			case CODE_GROUP:
				tableName = "wwGroup";
				cntUri = WXContactsConstract.Groups.CONTENT_URI;
				break;
			case CODE_TRIBE:
				tableName = "wwTribe";
				cntUri = WXTribesConstract.Tribes.CONTENT_URI;
				break;
			case CODE_TRIBE_USER:
				tableName = "wwTribeUser";
				cntUri = WXTribesConstract.TribeUsers.CONTENT_URI;
				break;
			case CODE_PLUGIN:
				tableName = "plugin";
				cntUri = WXPluginsConstract.Plugins.CONTENT_URI;
				break;
			case CODE_PLUGIN_NOTIFY:
				tableName = "pluginNotify";
				cntUri = WXPluginsConstract.PluginNotifys.CONTENT_URI;
				break;
			case CODE_PHONE_CONTACTS:
				tableName = "phoneContacts";
				cntUri = WXContactsConstract.PhoneContacts.CONTENT_URI;
				break;
			case CODE_CLOUD_MESSAGE_TIMELINE:
				tableName = "cloudMsgTimeLine";
				cntUri = WXContactsConstract.CloudMsgTimeLine.CONTENT_URI;
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
			}

			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			ContentResolver contentResolver = getContext()
					.getContentResolver();
			
			// All rows are written in one transaction. A row whose insertOrThrow fails is skipped,
			// and the rest are still committed together.
			db.beginTransaction();
			for (ContentValues contentValues : values) {
				long rowId = -1;
				if (bReplace) {
					rowId = db.replace(tableName, null, contentValues);
				} else {
					try {
						rowId = db.insertOrThrow(tableName, null, contentValues);
					} catch (Throwable e) {
						IMChannel.DEBUG.booleanValue();
					}
				}

				if (rowId > 0) {
					// Each stored row is notified on its own URI, the CONTENT_URI plus the row id.
					// Unlike in insert, no name segment is appended.
					uri = ContentUris.withAppendedId(cntUri, rowId);
					contentResolver.notifyChange(uri, null);
					count++;
				}
			}
			// Marked successful only after the loop, so endTransaction commits every row stored in
			// it.
			db.setTransactionSuccessful();
			db.endTransaction();
		} else {
		    throw new IllegalArgumentException("invalid values");
		}
		return count;
	}

	@Override
	@SuppressLint("Override")
	public void shutdown() {
		for (Map.Entry<String, SQLiteOpenHelper> ent : mOpenHelpers.entrySet()) {
			SQLiteOpenHelper dbHelper = ent.getValue();
			if (dbHelper != null)
				dbHelper.close();
		}
	}
}
