package com.tmall.wireless.wangxin.activity;

import static com.tmall.wireless.wangxin.WangxinCoreTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.alibaba.mobileim.channel.IMChannel;
import com.tmall.wireless.wangxin.R;
import com.tmall.wireless.wangxin.StartTest;
import com.tmall.wireless.wangxin.WangxinAccountManager;
import com.tmall.wireless.wangxin.WangxinCoreTest;
import com.tmall.wireless.wangxin.WxDataManager;
import com.tmall.wireless.wangxin.adapter.ContactsAdapter;
import com.tmall.wireless.wangxin.database.TMWangXinDatabaseHelper;
import com.tmall.wireless.wangxin.datatype.WxContactData;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;


/**
 * The recent-contacts screen against the IM server stand-in: the list with names, last message,
 * unread count and online state, refresh and a tap, delete, a server gone, and back
 * from a push.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        WangxinCoreTest.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        WangxinCoreTest.stopServer();
    }

    /**
     * Opens the screen once the host account alice is signed in, as the host's login broadcast does it,
     * and bob's unread message is told. The sign-in and that message are told by NEW_MESSAGE
     * broadcasts, each of which has an open screen load the list again; the screen opens after them,
     * so that the answer that each step waits for is its own.
     */
    private static ContactsActivity open() throws InterruptedException {
        await(IMChannel::isBoundSuccess);
        WangxinCoreTest.NewMessages told = new WangxinCoreTest.NewMessages();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(told,
                new IntentFilter("com.tmall.wireless.wangxin.NEW_MESSAGE"));
        System.setProperty("wangxin.account.nick", "alice");
        WangxinAccountManager.getInstance().ssoLogin();
        await(() -> WangxinAccountManager.getInstance().isWxLogin("alice"));
        await(() -> told.intents.stream().anyMatch(intent -> intent.hasExtra("extra_new_message_nick")));
        return Robolectric.buildActivity(ContactsActivity.class).setup().get();
    }

    private static ListView list(ContactsActivity screen) {
        return screen.findViewById(R.id.contacts_list).findViewById(android.R.id.list);
    }

    private static String row(ListView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        int[] fields = {R.id.contact_name, R.id.contact_last_msg, R.id.contact_unread, R.id.contact_state};
        StringBuilder text = new StringBuilder();
        for (int field : fields) {
            text.append(((TextView) list.getChildAt(position).findViewById(field)).getText()).append('|');
        }
        return text.toString();
    }

    @Test
    public void recentContactsAreShownRefreshedOpenedAndDeletedThenTheNetworkFails() throws Exception {
        await(IMChannel::isBoundSuccess);
        WangxinCoreTest.sendFromBob(WangxinCoreTest.signInBob(), "hello alice", "cnhhupanalice");

        // the server's recent contacts with name, last message, unread count and online state
        ContactsActivity screen = open();
        ListView list = list(screen);
        ContactsAdapter contacts = (ContactsAdapter) ((WrapperListAdapter) list.getAdapter()).getWrappedAdapter();
        await(() -> contacts.getCount() == 1 && contacts.getItem(0).getNickName() != null);
        await(() -> contacts.getItem(0).getUnreadMsgCounts() == 1);
        // the SDK holds one account: signing alice in signed bob out, and the server says so
        await(() -> !contacts.getItem(0).isOnline());
        assertEquals("bob|hello alice|1|" + screen.getString(R.string.wx_offline) + "|", row(list, 1));

        // the pull's answer gives the adapter a new list; the next step waits for it
        List<WxContactData> shown = contacts.getContacts();
        screen.onPullDownToRefresh(null);
        await(() -> contacts.getContacts() != shown && contacts.getCount() == 1);

        // the list's loading header comes first
        list.performItemClick(list.getChildAt(1), 1, 0);
        Uri chat = shadowOf(screen).getNextStartedActivity().getData();
        assertEquals("/wxsession", chat.getPath());
        assertEquals("bob", chat.getQueryParameter("username"));

        // long press and confirm delete it on the server and here
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> contacts.getCount() == 0);
        assertNull(WxDataManager.getInstance().getLatestContacts("alice"));
        TextView empty = screen.findViewById(R.id.common_mask_icon);
        screen.onPullDownToRefresh(null);
        await(() -> screen.getString(R.string.wx_no_latest_contacts).equals(empty.getText().toString()));
        assertEquals(0, contacts.getCount());

        // the cached row of dave becomes carol's; dave, new to the cache, joins her from the server
        StartTest.daveWrites("alice", "hi alice");
        await(() -> contacts.getCount() == 1);
        ContentValues carol = new ContentValues();
        carol.put("conversationId", "cnhhupancarol");
        TMWangXinDatabaseHelper.getInstance().update("WXConversation", carol, "userId=?", new String[] {"alice"});
        screen.onPullDownToRefresh(null);
        await(() -> contacts.getCount() == 2);

        // with the server gone the account is signed out; a pull tries to sign in again and the
        // failure is told in the network dialog
        WangxinCoreTest.stopServer();
        await(() -> !WangxinAccountManager.getInstance().isWxLogin());
        screen.onPullDownToRefresh(null);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "网络故障".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
    }

    @Test
    public void backAfterOpeningFromAPushGoesHome() throws Exception {
        ActivityController<ContactsActivity> controller = Robolectric.buildActivity(ContactsActivity.class,
                new Intent().putExtra(ContactsActivity.EXTRA_FORM_PUSH, true)).setup();
        controller.get().onBackPressed();
        assertEquals("/home", shadowOf(controller.get()).getNextStartedActivity().getData().getPath());
        assertTrue(controller.get().isFinishing());
    }
}
