/*
 * Stores accounts, conversations, users and messages for the messaging feature in one encrypted
 * SQLite database, opened through a lazily created process-wide helper. getInstance builds the
 * helper once. Its constructor sets the database password before any connection is opened. The
 * open-helper callbacks then create the four tables, or on upgrade drop WXUser and recreate what
 * is missing. The single-row wrappers report failures to the app monitor and return 0 or null
 * instead of throwing. The batch methods run each list inside one transaction and rethrow any
 * exception, so a failed batch is not committed.
 */
package com.tmall.wireless.wangxin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.taobao.util.TaoLog;
import android.telephony.TelephonyManager;

import com.alibaba.sqlcrypto.sqlite.SQLiteDatabase;
import com.alibaba.sqlcrypto.sqlite.SQLiteOpenHelper;
import com.tmall.wireless.common.application.TMGlobals;
import com.tmall.wireless.wangxin.utils.TMWangxinAppMonitor;

import java.util.HashMap;
import java.util.List;

import unnamed.ListUtils;
import unnamed.StringUtils;

public class TMWangXinDatabaseHelper extends SQLiteOpenHelper {
    public static final String TAG = "TMDatabaseHelper";
    /**
     * Written only inside the static synchronized getInstance, so every caller receives the same
     * helper and the same underlying connection.
     */
    private static TMWangXinDatabaseHelper sInstance = null;
    private static final String DATABASE_NAME = "tmallWangXinDB";
    /**
     * Passed to the super constructor; onUpgrade runs only when the stored schema version is lower
     * than this value.
     */
    private static final int DATABASE_VERSION = 1;
    public static final String TABLE_WX_ACCOUNTS = "WXAccounts";
    public static final String TABLE_WX_CONVERSATION = "WXConversation";
    public static final String TABLE_WX_USER = "WXUser";
    public static final String TABLE_WX_MESSAGE = "WXMessage";
    /**
     * Each of the four CREATE statements declares this column as an autoincrement integer key.
     * createTableString adds it only when no explicit primary keys are given.
     */
    public static final String PRIMARY_KEY = "_id";


    /**
     * A static synchronized method locks the class object, which is the same monitor that onCreate
     * takes, so instance creation and table creation never overlap.
     */
    public static synchronized TMWangXinDatabaseHelper getInstance() {
        if (sInstance == null) {
            // The application context is used so the singleton never keeps an Activity alive.
            sInstance = new TMWangXinDatabaseHelper(TMGlobals.getApplication().getApplicationContext());
        }
        return sInstance;
    }


    /**
     * The password comes from the device id before any database is opened. If the telephony lookup
     * throws, setPassword is not called and the failure is reported to the app monitor.
     */
    private TMWangXinDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Stays empty if the lookup throws. In that case setPassword is skipped and the database
        // opens without a password set by this constructor.
        String imei = "";
        try {

            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
            setPassword(imei);
        } catch (Throwable t) {
            TMWangxinAppMonitor.appMonitor("db_operation", "", "db_password_fail", "数据库密码设置失败:" + t.getMessage());
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Locks the same monitor as getInstance, so table creation is serialized with helper
        // construction.
        synchronized (TMWangXinDatabaseHelper.class) {
            createTables(db);
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //升级数据库的时候
        try {
            //判断升级的时候，如果是旧数据小于25，就删除旧的WXUser表
            if (oldVersion < 25) {
                dropOldTable(db);
            }
            //删除完重新创建数据库的表
            createWangxinTable(db);
        } catch (Throwable t) {
            TMWangxinAppMonitor.appMonitor("db_operation", "", "db_upgrade_fail", "数据库升级失败:" + t.getMessage());
        }
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        // Keeps the superclass configuration before write-ahead logging is switched on for the
        // connection being configured.
        super.onConfigure(db);
        // Enable write-ahead logging mode
        setWriteAheadLoggingEnabled(true);
    }


    /**
     * Inserts or overwrites a row whose unique or primary key already exists. The result is
     * db.replace's row id, or 0 when the call threw and the failure went to the monitor.
     */
    public long replace(String table, String nullColumnHack, ContentValues

            initialValues) {
        long id = 0;
        try {
            SQLiteDatabase db = getWritableDatabase();
            id = db.replace(table, nullColumnHack, initialValues);
        } catch (Throwable t) {
            TMWangxinAppMonitor.appMonitor("db_operation", "", "db_replace_fail", "数据库覆盖失败:" + t.getMessage());
        }

        return id;
    }


    /**
     * Returns the number of rows deleted, or 0 when the call threw. A caller therefore cannot tell
     * a failure from a where clause that matched nothing.
     */
    public int delete(String table, String whereClause, String[] whereArgs) {
        int rows = 0;
        try {
            SQLiteDatabase db = getWritableDatabase();
            rows = db.delete(table, whereClause, whereArgs);
        } catch (Throwable t) {
            TMWangxinAppMonitor.appMonitor("db_operation", "", "db_delete_fail", "数据库升级失败:" + t.getMessage());
        }

        return rows;
    }

    /**
     * Same contract as delete: the affected row count, or 0 if the update threw and was reported.
     */
    public int update(String table, ContentValues values, String whereClause, String[]
            whereArgs) {
        int rows = 0;
        try {
            SQLiteDatabase db = getWritableDatabase();
            rows = db.update(table, values, whereClause, whereArgs);
        } catch (Throwable t) {
            TMWangxinAppMonitor.appMonitor("db_operation", "", "db_update_fail", "数据库表升级失败:" + t.getMessage());
        }

        return rows;
    }

    /**
     * Only UnsatisfiedLinkError is caught here; any other throwable propagates to the caller. A
     * null result means the native library failed to load. Callers must null-check and close any
     * cursor they receive.
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        } catch (UnsatisfiedLinkError e) {
            TMWangxinAppMonitor.appMonitor("db_operation", "", "db_query_fail", "数据库查询失败:" + e.getMessage());
        }

        return cursor;
    }


    /**
     * Adds a LIMIT clause and catches every Throwable. The result is null after any failure, so
     * callers must null-check before reading and close the cursor afterwards.
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        } catch (Throwable t) {
            TMWangxinAppMonitor.appMonitor("db_operation", "", "db_upgrade_fail", "数据库升级失败:" + t.getMessage());
        }

        return cursor;
    }

    /**
     * Inserts every value into one table inside a single transaction. The count covers only
     * inserts that returned a row id other than -1. Example: with three values where the second
     * insert returns -1, the result is 2 and the other two rows are committed.
     */
    public int batchInsert(String table, String nullColumnHack,
                           List<ContentValues> values) throws Exception {
        SQLiteDatabase db = getWritableDatabase();
        // These checks run after the writable database is obtained, so invalid arguments still
        // open the database before the exception is thrown.
        if (StringUtils.isEmpty(table)) {
            throw new IllegalArgumentException("Argument table is empty");
        }
        if (values == null || values.isEmpty()) {
            throw new IllegalArgumentException("Argument values is empty");
        }
        int result = 0;
        db.beginTransaction();
        try {
            for (int i = 0; i < values.size(); i++) {
                long resultId = db.insert(table, nullColumnHack,
                        values.get(i));
                if (resultId != -1) {
                    result++;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw new Exception(e);
        } finally {
            db.endTransaction();
        }
        return result;
    }

    // 支持table不同的情况,位置对应
    public int batchInsert(List<String> tableList, List<String> nullColumnHackList,
                           List<ContentValues> values) throws Exception {
        SQLiteDatabase db = getWritableDatabase();
        if (tableList == null || tableList.isEmpty()) {
            throw new IllegalArgumentException("Argument tableList is empty");
        }
        if (values == null || values.isEmpty()) {
            throw new IllegalArgumentException("Argument values is empty.");
        }
        if (tableList.size() != values.size()) {
            throw new IllegalArgumentException(
                    "Sizes of tableList and values are not equal.");
        }
        // A null or empty nullColumnHackList is allowed, and then an empty string is passed as the
        // hack for every insert. Otherwise its size must match tableList.
        if (!(nullColumnHackList == null || nullColumnHackList.isEmpty())
                && nullColumnHackList.size() != tableList.size()) {
            throw new IllegalArgumentException("Sizes of nullColumnHackList and tableList are not equal.");
        }
        int result = 0;
        boolean isNullColumnHackListEmpty = nullColumnHackList == null || nullColumnHackList.isEmpty();
        db.beginTransaction();
        try {
            for (int i = 0; i < values.size(); i++) {
                long resultId = db.insert(tableList.get(i),
                        isNullColumnHackListEmpty ? "" : nullColumnHackList.get(i),
                        values.get(i));
                if (resultId != -1) {
                    result++;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw new Exception(e);
        } finally {
            db.endTransaction();
        }
        return result;
    }


    /**
     * 批量删除
     *
     * @param whereClauseList 每一条where语句
     * @param whereArgsList   where语句参数数组
     * @param tableList       针对哪些表进行删除操作
     */
    public int batchDelete(List<String> tableList, List<String> whereClauseList,
                           List<String[]> whereArgsList) throws Exception {
        SQLiteDatabase db = getWritableDatabase();
        if (ListUtils.isEmpty(tableList)) {
            throw new IllegalArgumentException("Argument tableList is empty");
        }
        boolean isWhereClauseListEmpty = ListUtils.isEmpty(whereClauseList);
        // Once where clauses are given, whereArgsList must be non-empty and the same size as
        // whereClauseList, and whereClauseList must be the same size as tableList. Only
        // whereClauseList being empty lifts these rules.
        if (!isWhereClauseListEmpty && ListUtils.isEmpty(whereArgsList)) {
            throw new IllegalArgumentException(
                    "Sizes of whereClauseList and whereArgsList are not equal.");
        }
        if (!isWhereClauseListEmpty && whereArgsList.size() != whereClauseList.size()) {
            throw new IllegalArgumentException(
                    "Sizes of whereClauseList and whereArgsList are not equal.");
        } else if (!isWhereClauseListEmpty
                && whereClauseList.size() != tableList.size()) {
            throw new IllegalArgumentException(
                    "Sizes of whereClauseList and tableList are not equal.");
        }
        int result = 0;
        if (tableList != null && tableList.size() > 0) {
            db.beginTransaction();
            try {
                for (int i = 0; i < tableList.size(); i++) {
                    // With no where clauses, null is passed as the clause, which deletes every row
                    // of that table. Example: tableList [WXMessage] with an empty whereClauseList
                    // empties WXMessage.
                    int resultId = db.delete(tableList.get(i), isWhereClauseListEmpty ? null : whereClauseList.get(i), isWhereClauseListEmpty ? null : whereArgsList.get(i));
                    if (resultId != -1) {
                        result++;
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                throw new Exception(e);
            } finally {
                db.endTransaction();
            }
        }
        return result;
    }

    /**
     * 批量更新
     *
     * @param whereClauseList 每一条where语句
     * @param whereArgsList   where语句参数数组
     * @param tableList       针对哪些表进行更新操作
     */
    public int batchUpdate(List<String> tableList, List<ContentValues> values,
                           List<String> whereClauseList, List<String[]> whereArgsList) throws Exception {
        SQLiteDatabase db = getWritableDatabase();
        if (ListUtils.isEmpty(tableList)) {
            throw new IllegalArgumentException("Argument tableList is empty");
        }
        boolean isWhereClauseListEmpty = ListUtils.isEmpty(whereClauseList);
        if (!isWhereClauseListEmpty && ListUtils.isEmpty(whereArgsList)) {
            throw new IllegalArgumentException(
                    "Sizes of whereClauseList and whereArgsList are not equal.");
        }
        if (!isWhereClauseListEmpty && whereArgsList.size() != whereClauseList.size()) {
            throw new IllegalArgumentException(
                    "Sizes of whereClauseList and whereArgsList are not equal.");
        } else if (!isWhereClauseListEmpty
                && whereClauseList.size() != tableList.size()) {
            throw new IllegalArgumentException(
                    "Sizes of whereClauseList and tableList are not equal.");
        }
        // values may be empty, and then null is passed as the content values. When it is not
        // empty, it must have one entry per table.
        boolean isValueEmpty = ListUtils.isEmpty(values);
        if (!isValueEmpty && tableList.size() != values.size()) {
            throw new IllegalArgumentException(
                    "Sizes of tableList and values are not equal.");
        }

        int result = 0;
        db.beginTransaction();
        try {
            for (int i = 0; i < tableList.size(); i++) {
                // An empty whereClauseList passes a null clause, so that table's update applies to
                // every row.
                int resultId = db.update(tableList.get(i), isValueEmpty ? null : values.get(i),
                        isWhereClauseListEmpty ? null : whereClauseList.get(i),
                        isWhereClauseListEmpty ? null : whereArgsList.get(i));
                if (resultId != -1) {
                    result++;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw new Exception(e);
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * Builds a CREATE TABLE IF NOT EXISTS statement from Column definitions. Example: table T with
     * columns a and b and no keys gives "CREATE TABLE IF NOT EXISTS T (_id integer primary key
     * autoincrement, a …, b …);". With primary key a it gives "T ( a …, b …, primary key(a));".
     */
    private String createTableString(String tableName, Column[]
            columns, String... primaryKeys) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append(tableName);
        // Explicit primary keys replace the _id autoincrement column, so the key columns must be
        // among the given columns.
        if (primaryKeys.length > 0) {
            builder.append(" ( ");
        } else {
            builder.append(" (" + PRIMARY_KEY + " integer primary key autoincrement, ");
        }
        for (int i = 0; i < columns.length; i++) {
            /* primary keys will append in the end */
            builder.append(columns[i]);
            if (i + 1 < columns.length) {
                builder.append(", ");
            }
        }
        if (primaryKeys.length > 0) {
            builder.append(", primary key(");
            for (int i = 0; i < primaryKeys.length; i++) {
                builder.append(primaryKeys[i]);
                if (i + 1 < primaryKeys.length) {
                    builder.append(", ");
                }
            }
            builder.append(")");
        }
        builder.append(");");
        return builder.toString();
    }

    /**
     * Errors are reported to the monitor and not rethrown, so onCreate returns normally even when
     * tables are missing.
     */
    private void createTables(SQLiteDatabase db) {
        try {
            createWangxinTable(db);
        } catch (Throwable t) {
            TMWangxinAppMonitor.appMonitor("db_operation", "", "db_create_fail", "数据库升级失败:" + t.getMessage());
        }
    }

    /**
     * One column definition whose string form is the SQL fragment used by createTableString and by
     * the ALTER TABLE in updateTable.
     */
    static class Column {
        public static final String INT = "integer";
        public static final String TEXT = "text";
        public String name;
        public String type;
        public String defValue;

        @Override
        public String toString() {
            // Every column rendered this way is NOT NULL with a default, which an ALTER TABLE ADD
            // COLUMN on a table that already has rows requires. Example: name top, type integer,
            // default 0 renders as "top integer not null default 0". defValue is inserted as raw
            // SQL, so text defaults need their own quotes.
            return String.format("%s %s not null default %s", name, type, defValue);
        }


        public Column(String name, String type, String defValue) {
            this.name = name;
            this.type = type;
            this.defValue = defValue;
        }
    }

    /**
     * Reads the table's column names from the cursor metadata of a select over all columns. The
     * map serves as a set, so every value is true. Errors are only logged, and the map is returned
     * possibly empty.
     */
    private HashMap<String, Boolean> getColumnNamesMap(SQLiteDatabase db,
                                                       String table) {
        HashMap<String, Boolean> columnNames = new HashMap<String, Boolean>();
        Cursor localCursor = db.query(table, null, null, null, null, null,
                null);
        if (localCursor != null) {
            try {
                for (int i = 0; i < localCursor.getColumnCount(); i++) {
                    String columnName = localCursor.getColumnName(i);
                    columnNames.put(columnName, true);
                }
            } catch (Exception e) {
                TaoLog.Loge("TMALL", e.getMessage());
            } finally {
                // Closed in finally so the cursor is released even when reading the column names
                // throws.
                localCursor.close();
            }
        }
        return columnNames;
    }

    /**
     * Adds each Column missing from the table as a new column and leaves existing columns
     * untouched. Running it again adds nothing, because the second pass finds every column
     * present.
     */
    private void updateTable(SQLiteDatabase db, String table,
                             Column[] columns) {
        HashMap<String, Boolean> currentColumns = getColumnNamesMap(db,
                table);
        for (int i = 0; i < columns.length; i++) {
            Column column = columns[i];
            if (!currentColumns.containsKey(column.name)) {
                TaoLog.Logd("TMALL", "Adding column " + column.defValue + " to " + table);
                // Example: table WXConversation with a Column named top produces "ALTER TABLE
                // WXConversation ADD COLUMN  top long not null default 0;" when the default is 0
                // and the type is long.
                String addColumnSql = "ALTER TABLE " + table + " ADD COLUMN  "
                        + column;
                db.execSQL(addColumnSql + ";");
            }
        }
    }

    private void createWangxinTable(SQLiteDatabase db) {
        // The tables are created in this order. A throwable in one creation skips the remaining
        // ones and is only reported. Because every statement uses IF NOT EXISTS, calling this
        // again on an existing database creates only what is missing.
        try {
            createWXAccountTable(db);
            createWXConversationTable(db);
            createWXUserTable(db);
            createWXMessageTable(db);
        } catch (Throwable t) {
            TMWangxinAppMonitor.appMonitor("db_operation", "", "db_create_fail", "数据库查询失败:" + t.getMessage());
        }

    }

    private void createWXAccountTable(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("create table if not exists ");
        builder.append(TABLE_WX_ACCOUNTS);
        builder.append(" (");
        builder.append(PRIMARY_KEY); //int
        builder.append(" integer primary key autoincrement,");
        builder.append("user_id text not null,");//字符串
        // The unique constraint uses the default abort resolution, so a plain insert of an
        // existing ww_account fails, while replace() swaps in the new row.
        builder.append("ww_account text not null unique,");//字符串
        builder.append("user_name text,");//字符串
        builder.append("avatar text,");//字符串
        builder.append("signature text,");//字符串
        builder.append("token text,");//字符串
        builder.append("web_token text,");//字符串
        builder.append("gender integer,");//int
        builder.append("phone text,");//字符串
        builder.append("province text,");//字符串
        builder.append("city text,");//字符串
        builder.append("identity integer,");//int
        builder.append("shop_name text,");//字符串
        builder.append("shop_url text,");//字符串
        builder.append("buyer_rank integer,");//int
        builder.append("buyer_rank_pic text,");//字符串
        builder.append("seller_rank integer,");//int
        builder.append("seller_rank_pic text,");//字符串
        builder.append("adv_last_time long default 0, ");//long
        builder.append("verify_flag integer,");//int
        builder.append("contact_timestamp integer,");//int
        builder.append("group_timestamp integer,");//int
        builder.append("tribe_timestamp integer,");//int
        builder.append("last_update_time long default 0,");//long
        builder.append("extra_info text,");//text
        builder.append("profile_card_bg text,");//text
        builder.append("online_state integer default 1,");//int
        builder.append("receive_msg_pconline_flag integer");//int
        builder.append(");");
        db.execSQL(builder.toString());
    }


    private void createWXConversationTable(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("create table if not exists ");
        builder.append(TABLE_WX_CONVERSATION);
        builder.append(" (");
        builder.append(PRIMARY_KEY);//int
        builder.append(" integer primary key autoincrement,");
        // With ON CONFLICT REPLACE, even a plain insert or batchInsert of an existing
        // conversationId deletes the old row and inserts the new one under a fresh _id.
        builder.append("conversationId text not null unique on conflict replace,");
        builder.append("userId text,");
        builder.append("conversationName text,");
        builder.append("content text,");
        builder.append("userIds text,");//字符串
        builder.append("memberTime long,");//long
        builder.append("messageTime long,");//long
        builder.append("timestamp long,");//long
        builder.append("unReadSenders text,");//字符串
        builder.append("extendData text,");//字符串
        builder.append("readTimestamp long,");//long
        // Declared NOT NULL without a default, so every insert into WXConversation must supply
        // unReadCount or it fails.
        builder.append("unReadCount integer not null,");//int
        builder.append("extendInt1 integer,"); //扩展字段
        builder.append("pubUnReadCount integer,"); //扩展字段
        builder.append("top long default 0");//long
        builder.append(");");
        String DATABASE_CONVERSATION = builder.toString();
        db.execSQL(DATABASE_CONVERSATION);
    }

    private void createWXUserTable(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("create table if not exists ");
        builder.append(TABLE_WX_USER);
        builder.append(" (");
        builder.append(PRIMARY_KEY); //int
        builder.append(" integer primary key autoincrement,");
        // A duplicate userId replaces the earlier row on any insert, so each user id appears at
        // most once.
        builder.append("userId text not null unique on conflict replace,");//字符串
        builder.append("nickName text,");//字符串
        builder.append("headPath text,");//字符串
        builder.append("selfDesc text,");//字符串
        builder.append("fullName text,");//字符串
        builder.append("shortName text,");//字符串
        builder.append("hadHead integer,");//int
        builder.append("sex integer,");//int
        builder.append("contactName text,");//字符串
        builder.append("md5Phone text,");//字符串
        builder.append("region text,"); //字符串
        builder.append("type integer,");//int
        builder.append("userIdentity integer default 0,");//int
        builder.append("ext text,");//text
        builder.append("shopName text,");//字符串
        builder.append("groupId long,");//long
        builder.append("wxflag integer default 0,");//int
        builder.append("lastUpdateProfile long default 0,");//long
        builder.append("pcwwProfileName text,");//string
        builder.append("profileCardBg text,");//string
        builder.append("lastVerify long");//long
        builder.append(");");
        String DATABASE_USER = builder.toString();
        //创建联系人table
        db.execSQL(DATABASE_USER);
    }


    private void createWXMessageTable(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("create table if not exists ");
        builder.append(TABLE_WX_MESSAGE);
        builder.append(" (");
        builder.append(PRIMARY_KEY);
        builder.append(" integer primary key autoincrement,");//int
        builder.append("messageId long not null,");//long
        builder.append("conversationId text not null,");//字符串
        builder.append("userId text,");//字符串
        builder.append("sendId text,");//字符串
        builder.append("content text,");//字符串
        builder.append("duration integer,");//int
        builder.append("mimeType integer,");//int
        builder.append("mediamimetype text,");//字符串
        builder.append("mediaSize integer,");//int
        builder.append("imagePreUrl text,");//字符串
        builder.append("hasRead integer,");//int
        builder.append("hasSend integer,");
        builder.append("hasDownLoad integer,");
        builder.append("time long,");
        builder.append("imageWidth integer,");
        builder.append("imageHeight integer,");
        builder.append("intData1 integer,");//int
        builder.append("stringData1 text,");//字符串
        builder.append("stringData2 text,");
        builder.append("stringData3 text,");
        builder.append("isCloudMsg integer,");
        builder.append("longitude double,");
        builder.append("latitude double,");//double 纬度
        builder.append("deleted integer default 0,");//int
        builder.append("block blob,");
        // Uniqueness spans all three columns, and a conflicting insert replaces the old row.
        // Example: the same messageId and time in two different conversations are kept as two
        // rows, while a repeat within one conversation overwrites the first.
        builder.append("CONSTRAINT uq UNIQUE (messageId" + "," + "time" + "," + "conversationId" + ") " + " on conflict replace )");
        builder.append(";");
        String DATABASE_MESSAGE = builder.toString();
        db.execSQL(DATABASE_MESSAGE);
    }

    /**
     * Errors are reported rather than thrown, so onUpgrade still continues to recreate the tables
     * after a failed drop.
     */
    public void dropOldTable(SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_WX_USER);
            TaoLog.Logd("WXDatabase", "drop old table " + TABLE_WX_USER);
        } catch (Throwable t) {
            TMWangxinAppMonitor.appMonitor("db_operation", "", "db_drop_fail", "数据库删除失败:" + t.getMessage());
        }
    }
}
