/*
 * Goes through the application's ContentResolver to the provider, naming the user in the last path
 * segment of each content URI. It checks that message rows land in that user's database and
 * nowhere else, and that bulk insert drops a clashing row unless the replace flag is set. It also
 * checks that account rows are accepted only under the allaccounts segment and that a bad user
 * segment gets null.
 */
package com.tmall.wireless.wangxin.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXProviderTest {
    /**
     * Every message call targets alice's database, because cntaobaoalice is the last segment of
     * this URI.
     */
    private static final Uri MESSAGES = Uri.withAppendedPath(WXMessagesConstract.Messages.CONTENT_URI, "cntaobaoalice");

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * The rows carry no userId column, and their time equals their id, so the ordering of the two
     * messages follows their ids.
     */
    private static ContentValues message(long id, String content) {
        ContentValues values = new ContentValues();
        values.put("messageId", id);
        values.put("conversationId", "cntaobaobob");
        values.put("content", content);
        values.put("time", id);
        return values;
    }

    private int count(Uri uri) {
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void rowUriFromInsertReachesItsRowInTheUsersDatabase() {
        // The returned URI ends in the user id rather than a row number, yet querying it must give
        // exactly the inserted row and not the second message.
        Uri row = resolver.insert(MESSAGES, message(1, "hello"));
        resolver.insert(MESSAGES, message(2, "second"));
        assertEquals("cntaobaoalice", row.getLastPathSegment());
        try (Cursor c = resolver.query(row, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("hello", c.getString(c.getColumnIndex("content")));
        }
        ContentValues read = new ContentValues();
        read.put("hasRead", 1);
        // Update and delete through the row URI each touch one row, which leaves only message 2,
        // so the messages URI then counts 1.
        assertEquals(1, resolver.update(row, read, null, null));
        assertEquals(1, resolver.delete(row, null, null));
        assertEquals(1, count(MESSAGES));
        // another user's database holds none of them
        assertEquals(0, count(Uri.withAppendedPath(WXMessagesConstract.Messages.CONTENT_URI, "cntaobaocarol")));
    }

    @Test
    public void bulkInsertStoresEachRowAndSkipsDuplicatesUnlessReplacing() {
        Uri plugins = Uri.withAppendedPath(WXPluginsConstract.Plugins.CONTENT_URI, "cntaobaoalice");
        ContentValues a = new ContentValues();
        a.put("pluginid", 7);
        a.put("title", "a");
        // b copies a, pluginid 7 included, so the two rows clash and only one of the pair is
        // expected to be stored.
        ContentValues b = new ContentValues(a);
        b.put("title", "b");
        assertEquals(1, resolver.bulkInsert(plugins, new ContentValues[] {a, b}));
        b.put(WXProviderConstract.WXBaseColumns.SQL_REPLACE, true);
        // With SQL_REPLACE set to true, the row with the same pluginid is expected to overwrite
        // the stored one, so title b is read back and the count stays 1.
        assertEquals(1, resolver.bulkInsert(plugins, new ContentValues[] {b}));
        try (Cursor c = resolver.query(plugins, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("b", c.getString(c.getColumnIndex("title")));
        }
    }

    @Test
    public void accountsLiveOnlyInTheAllAccountsDatabaseAndBadUsersAreRefused() {
        ContentValues account = new ContentValues();
        account.put("user_id", "cntaobaoalice");
        account.put("ww_account", "alice");
        // allaccounts names the shared accounts database; the same row inserted under a user's
        // segment must give null.
        Uri all = Uri.withAppendedPath(WXAccountsConstrat.Accounts.CONTENT_URI, "allaccounts");
        assertTrue(resolver.insert(all, account) != null);
        assertNull(resolver.insert(Uri.withAppendedPath(WXAccountsConstrat.Accounts.CONTENT_URI, "cntaobaoalice"), account));
        // A segment of .. is expected to be refused with a null cursor.
        assertNull(resolver.query(Uri.withAppendedPath(WXMessagesConstract.Messages.CONTENT_URI, ".."), null, null, null, null));
    }
}
