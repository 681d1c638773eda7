package com.tmall.wireless.wangxin;

import static com.tmall.wireless.wangxin.WangxinCoreTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IServiceConnectListener;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqSendimmessage;
import com.alibaba.mobileim.channel.itf.mimsc.MessageBody;
import com.alibaba.mobileim.channel.itf.mimsc.MsgItem;
import com.tmall.wireless.wangxin.activity.ContactsActivity;
import com.tmall.wireless.wangxin.adapter.ContactsAdapter;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/** The start as on a device: the launcher screen opened at once after the Application, while its channel service binds. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @BeforeClass
    public static void startServer() throws Exception {
        WangxinCoreTest.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        WangxinCoreTest.stopServer();
    }

    /** dave, another client on a connection of his own, writes a text to nick; the server answers each frame with code 0. */
    public static void daveWrites(String nick, String text) throws Exception {
        // The property holds host:port, as WangxinCoreTest.startServer stores it from the server's
        // address.
        String[] address = System.getProperty("wangxin.server").split(":");
        MsgItem item = new MsgItem();
        item.setData(text.getBytes(StandardCharsets.UTF_8));
        MessageBody body = new MessageBody();
        // The body carries one item with the UTF-8 bytes of the text.
        body.getMessageList().add(item);
        ImReqSendimmessage send = new ImReqSendimmessage(0);
        // IM account ids are the nick with the cnhhupan prefix, as in the account ids the other
        // tests use.
        send.setTargetId("cnhhupan" + nick);
        send.setMessage(body.packData());
        // Login JSON in the same form signInBob passes through the SDK, with the nick carried in
        // the ssoParam.
        byte[] login = new JSONObject().put("account", "cnhhupandave").put("pwdType", 4)
                .put("ssoParam", "{\"data\":\"{nick=dave}\"}").toString().getBytes(StandardCharsets.UTF_8);
        // try-with-resources closes dave's connection once both frames are answered.
        try (Socket socket = new Socket(address[0], Integer.parseInt(address[1]))) {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            // Command ids pair with frames by index: the login goes first, then the send.
            int[] cmdids = {0x01010001, 0x01000021};
            byte[][] frames = {login, send.packData()};
            for (int i = 0; i < 2; i++) {
                // DataOutputStream writes each int big-endian: command id, sequence number (1,
                // then 2), a zero, then the body length before the body.
                out.writeInt(cmdids[i]);
                out.writeInt(i + 1);
                out.writeInt(0);
                out.writeInt(frames[i].length);
                out.write(frames[i]);
                // Each answer is read before the next frame goes out, so the send always follows a
                // finished login.
                in.readInt();
                in.readInt();
                // The third int of the answer header is the result code; any other value than 0
                // fails the test.
                assertEquals(0, in.readInt());
                // The answer body is read in full and dropped, so the next readInt starts at the
                // next answer's header.
                in.readFully(new byte[in.readInt()]);
            }
        }
    }

    @Test
    public void contactsOpenedBeforeTheServiceConnectsSignInOnceAndShowWhoWroteMeanwhile() throws Exception {
        // The test only means something while the binding the Application started has not yet
        // finished.
        assertFalse(IMChannel.isBoundSuccess());
        AtomicInteger connected = new AtomicInteger();
        // Counts connect callbacks; the final assertion wants exactly one, so a second connect
        // during start fails the test.
        IMChannel.addServiceConnectListener(new IServiceConnectListener() {
            public void onServiceConnected() {
                connected.incrementAndGet();
            }

            public void onServiceDisConnected(int errorCode) {
            }
        });
        // Written while ivan is not signed in, so the screen can only learn of it from the server.
        daveWrites("ivan", "hi ivan");
        // Set before the screen opens, since the sign-in the screen starts reads the nick from it.
        System.setProperty("wangxin.account.nick", "ivan");

        // Opened at once, with no wait for the binding, unlike the other tests.
        ContactsActivity screen = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.contacts_list).findViewById(android.R.id.list);
        // The list's adapter wraps ContactsAdapter, so it is unwrapped to read the rows.
        ContactsAdapter contacts = (ContactsAdapter) ((WrapperListAdapter) list.getAdapter()).getWrappedAdapter();
        await(() -> contacts.getCount() == 1 && "dave".equals(contacts.getItem(0).getNickName()));
        assertEquals("hi ivan", contacts.getItem(0).getLastChatContent());
        // The screen signed ivan in by itself; nothing in this test called ssoLogin.
        assertTrue(WangxinAccountManager.getInstance().isWxLogin("ivan"));
        assertEquals(1, connected.get());
    }
}
