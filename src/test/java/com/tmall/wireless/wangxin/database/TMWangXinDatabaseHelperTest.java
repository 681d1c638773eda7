/*
 * Exercises the database helper taken from getInstance on the WXMessage and WXConversation tables.
 * It covers single-row replace, update and delete, and the batch calls that take parallel lists of
 * tables, values, where clauses and arguments. Rows built by message have a time of id times 1000,
 * so the newest-content query always picks the row with the highest id for a user.
 */
package com.tmall.wireless.wangxin.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TMWangXinDatabaseHelperTest {
    private final TMWangXinDatabaseHelper db = TMWangXinDatabaseHelper.getInstance();

    private static ContentValues message(long id, String userId, String content) {
        ContentValues values = new ContentValues();
        values.put("messageId", id);
        values.put("conversationId", "cntaobaobob");
        values.put("userId", userId);
        values.put("content", content);
        values.put("mimeType", 0);
        // For example, id 2 gives time 2000 and id 1 gives 1000, so ordering by time descending
        // puts id 2 first.
        values.put("time", id * 1000);
        return values;
    }

    private String newestContent(String userId) {
        // the query AccountManagerReceiver makes for the last message
        try (Cursor c = db.query("WXMessage", null, " userId=? ", new String[] {userId}, null, null, "time DESC limit 1")) {
            // When no row matches, as for a user with no messages, the result is null rather than
            // an exception.
            return c.moveToFirst() ? c.getString(c.getColumnIndex("content")) : null;
        }
    }

    @Test
    public void messagesAreStoredReplacedUpdatedAndDeletedPerUser() {
        db.replace("WXMessage", null, message(1, "alice", "first"));
        db.replace("WXMessage", null, message(2, "alice", "second"));
        db.replace("WXMessage", null, message(3, "carol", "other user"));
        // Alice has ids 1 and 2, and carol's row with the larger id 3 is filtered out by userId,
        // so second is the newest.
        assertEquals("second", newestContent("alice"));
        // the same messageId, time and conversation replace the row
        db.replace("WXMessage", null, message(2, "alice", "edited"));
        assertEquals("edited", newestContent("alice"));

        ContentValues read = new ContentValues();
        read.put("hasRead", 1);
        // Both of alice's rows, ids 1 and 2, match; the replaced id 2 counts once, because replace
        // left a single row.
        assertEquals(2, db.update("WXMessage", read, "userId=?", new String[] {"alice"}));
        // Deleting id 2 leaves id 1 as alice's newest, hence first on the next line.
        assertEquals(1, db.delete("WXMessage", "messageId=? and userId=?", new String[] {"2", "alice"}));
        assertEquals("first", newestContent("alice"));
        assertNull(newestContent("dave"));
    }

    @Test
    public void batchCallsRunInOneTransactionAndCheckTheirArguments() throws Exception {
        ContentValues conversation = new ContentValues();
        conversation.put("conversationId", "cntaobaobob");
        conversation.put("userId", "alice");
        conversation.put("unReadCount", 0);
        // The tables list and the values list are paired by index, one row into each table, and
        // the expected result counts the rows inserted across both.
        assertEquals(2, db.batchInsert(Arrays.asList("WXMessage", "WXConversation"), null,
                Arrays.asList(message(1, "alice", "hi"), conversation)));
        ContentValues unread = new ContentValues();
        unread.put("unReadCount", 3);
        // Each list has one entry, one per update, and the result is the number of rows changed:
        // alice's one conversation row.
        assertEquals(1, db.batchUpdate(Collections.singletonList("WXConversation"), Collections.singletonList(unread),
                Collections.singletonList("userId=?"), Collections.singletonList(new String[] {"alice"})));
        try (Cursor c = db.query("WXConversation", null, "userId=?", new String[] {"alice"}, null, null, null)) {
            c.moveToFirst();
            assertEquals(3, c.getInt(c.getColumnIndex("unReadCount")));
        }
        // With null where lists, every row of each listed table is expected to go, one message and
        // one conversation, so alice has no newest message after it.
        assertEquals(2, db.batchDelete(Arrays.asList("WXMessage", "WXConversation"), null, null));
        assertNull(newestContent("alice"));
        try {
            // This overload takes a single table name, and this call is expected to throw
            // IllegalArgumentException before anything is stored.
            db.batchInsert("", null, Collections.singletonList(message(1, "alice", "x")));
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // A list of one where clause with a null argument list is expected to be refused,
            // unlike the call above where both lists are null.
            db.batchDelete(Collections.singletonList("WXMessage"), Collections.singletonList("userId=?"), null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
