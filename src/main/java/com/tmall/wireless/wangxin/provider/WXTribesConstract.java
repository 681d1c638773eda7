/*
 * Defines column names, table names, MIME types and content URIs for two provider tables: tribes
 * and tribe members. The column constants live in the two inner interfaces. The final classes
 * Tribes and TribeUsers combine those interfaces with the shared base columns, so callers
 * reference one class per table. Each table's URI is the provider authority URI with the table
 * name appended.
 */
package com.tmall.wireless.wangxin.provider;

import android.net.Uri;

/**
 * Implements the provider contract interface to inherit AUTHORITY_URI, which both table classes
 * use to build their content URIs.
 */
public class WXTribesConstract implements WXProviderConstract {

    /**
     * 群表状态
     */
    public interface TribeColumns {
        /**
         * 群公告，用户发出去的最后一条公告的描述 pg_s
         */
        static final String TRIBE_BULLETIN = "tribeBulletin";
        /**
         * 群描述 pg_s
         */
        static final String TRIBE_DESC = "tribeDesc";

        /**
         * Tribe id column of the tribe table; the member table stores the same id under a
         * differently spelled column, tribe_id.
         */
        static final String TRIBE_ID = "tribeid";
        /**
         * 群 icon pg_s 如果为""， 就表示icon没有设置
         */
        static final String TRIBE_ICON = "tribeIcon";
        /**
         * 群 name pg_s
         */
        static final String TRIBE_NAME = "tribeName";

        /**
         * 群类型 pg_i
         */
        static final String TRIBE_TYPE = "type";
        /**
         * 群管理员pg_s 如果为"", 就表示没有master
         */
        static final String TRIBE_MASTER = "master";
        /**
         * 群的最后修改时间pg_i(用于定时更新群信息)
         */
        static final String TRIBE_INFO_LASTMODIFIED = "info_last_modified";
        /**
         * 群成员的最后修改时间(用于定时更新群的成员列表)pg_i
         */
        static final String TRIBE_MEMBER_LASTMODIFIED = "member_last_modified";
        /**
         * 群公告,最后修改时间pg_i
         */
        static final String TRIBE_BULLETIN_LASTMODIFIED = "bulletin_last_modified";

        /**
         * 群形态
         */
        static final String TRIBE_RECTYPE = "recType";
    }

    /**
     * 群成员表
     */
    public interface TribeUserColumns {

        /**
         * 群成员id pg_s
         */
        static final String TRIBE_USER_ID = "user_id";

		/*
         * 群 id pg_s
		 */
        static final String TRIBE_USER_TRIBE_ID = "tribe_id";

		/*
         * 群成员中各自的群昵称 pg_s
		 */
        static final String TRIBE_USER_TRIBE_NICK = "user_tribe_nick";

        /**
         * 群 role pg_i
         */
        static final String TRIBE_USER_TRIBE_ROLE = "tribe_role";
    }

    public final static class Tribes implements WXBaseColumns, TribeColumns {
        public static final String TABLE_NAME = "wwTribe";

        /**
         * Directory and item MIME types follow Android's cursor convention, for example
         * vnd.android.cursor.dir/wwTribe for a list of tribes.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/"
                + TABLE_NAME;
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/"
                + TABLE_NAME;
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE_NAME);

        private Tribes() {
        }

    }

    /**
     * Also inherits the contact columns, so a member row can be read with the same column names as
     * a contact.
     */
    public static final class TribeUsers implements WXContactsConstract.ContactColumns,
            WXBaseColumns, TribeUserColumns {
        public static final String TABLE_NAME = "wwTribeUser";

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/"
                + TABLE_NAME;
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/"
                + TABLE_NAME;
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE_NAME);

        private TribeUsers() {
        }
    }

}
