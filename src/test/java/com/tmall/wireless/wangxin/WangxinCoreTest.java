package com.tmall.wireless.wangxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.MessageDispatcher;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.ILoginCallback;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.helper.WXMsgSendHandler;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.tmall.bfeventbus.BFEventBus;
import com.tmall.wireless.wangxin.database.TMWangXinDatabaseHelper;
import com.tmall.wireless.wangxin.datatype.WXMessage;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import imserver.ImServer;
import unnamed.EventBuilder;
import unnamed.KeyUtil;
import unnamed.WangxinDegradeFlags;
import unnamed.WxAccount;

/**
 * The module's core as the Application joins it, against the IM server stand-in: the host's login
 * and logout broadcasts, a pushed message stored, broadcast and notified, and the answer to the
 * last-user request.
 */
@RunWith(RobolectricTestRunner.class)
public class WangxinCoreTest {
    private static ImServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and getAddress gives the host:port the client
        // reads from wangxin.server.
        server = new ImServer(0);
        System.setProperty("wangxin.server", server.getAddress());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.close();
    }

    @Before
    public void bound() throws InterruptedException {
        // the Application binds the channel service; nobody is signed in to the host yet
        await(IMChannel::isBoundSuccess);
    }

    @After
    public void signOut() {
        // Clearing the nick means a later sign-in never picks up this test's account by mistake.
        System.clearProperty("wangxin.account.nick");
        WangxinAccountManager.getInstance().logout();
    }

    /** Waits up to 20 s for the condition, the main looper's clock going on with real time. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds of 20 ms give the 20 s limit. Each round sleeps so that socket threads can
        // move on, then advances the main looper by the same 20 ms so delayed main-thread work
        // comes due.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        // The condition is evaluated again, so the failure message comes from its state at the
        // limit.
        assertTrue(condition.getAsBoolean());
    }

    /** Local NEW_MESSAGE broadcasts, as the host's pages receive them. */
    public static class NewMessages extends BroadcastReceiver {
        /**
         * A blocking queue keeps intents in arrival order, so callers can skip ones without the
         * extra they wait for.
         */
        public final BlockingQueue<Intent> intents = new LinkedBlockingQueue<Intent>();

        @Override
        public void onReceive(Context context, Intent intent) {
            intents.add(intent);
        }
    }

    /** Another client of the server: bob, signed in through the SDK. */
    public static WxAccount signInBob() throws InterruptedException {
        // An array cell, because the proxy lambda can't assign a captured local.
        final boolean[] in = new boolean[1];
        WxAccount bob = IMChannel.createEgoAccount("cnhhupanbob");
        bob.getLoginParam().setPwdType(WXType.WXPwdType.trust_token.getValue());
        // The nick travels in the ssoParam, in the same form daveWrites uses on its raw login.
        bob.getLoginParam().setSsoParam("{\"data\":\"{nick=bob}\"}");
        MessageDispatcher dispatcher = new MessageDispatcher(bob, RuntimeEnvironment.getApplication());
        // The proxy implements every method of ILoginCallback. Only onLoginSuccess sets the flag,
        // and |= keeps it set whatever is called afterwards.
        dispatcher.addLoginNotify((ILoginCallback) java.lang.reflect.Proxy.newProxyInstance(ILoginCallback.class.getClassLoader(),
                new Class<?>[] {ILoginCallback.class}, (proxy, method, args) -> {
                    in[0] |= method.getName().equals("onLoginSuccess");
                    return null;
                }));
        // Signs bob in through the socket API, with the dispatcher receiving the login callbacks.
        IMChannel.getSocketApi().login(bob, dispatcher, null);
        await(() -> in[0]);
        return bob;
    }

    /** bob sends a text and waits for the server's answer, so that signing bob out later loses nothing. */
    public static void sendFromBob(WxAccount bob, String content, String to) throws InterruptedException {
        final boolean[] sent = new boolean[1];
        MessageItem text = new MessageItem();
        text.setMsgId(KeyUtil.generateUuid());
        text.setContent(content);
        WXMsgSendHandler.sendMessage(bob, new IWxCallback() {
            public void onSuccess(Object... result) {
                sent[0] = true;
            }

            public void onError(int code, String info) {
            }

            public void onProgress(int progress) {
            }
        }, text, to, 10);
        // Only onSuccess ends the wait; an error leaves the flag false until await's limit fails
        // the test.
        await(() -> sent[0]);
    }

    @Test
    public void pushedMessageIsStoredBroadcastNotifiedAndAnsweredAsTheLastUser() throws Exception {
        WxAccount bob = signInBob();
        // Sent before alice signs in, so the server keeps it and pushes it to her at login.
        sendFromBob(bob, "hello alice", "cnhhupanalice");

        final BlockingQueue<EventBuilder> events = new LinkedBlockingQueue<EventBuilder>();
        // Every event on the default bus is queued so the notification can be checked in order.
        BFEventBus.getDefault().register(events::add);
        NewMessages newMessages = new NewMessages();
        LocalBroadcastManager.getInstance(app).registerReceiver(newMessages, new IntentFilter("com.tmall.wireless.wangxin.NEW_MESSAGE"));

        // alice signs in to the host, then to the IM server: the offline message is pushed to the app
        System.setProperty("wangxin.account.nick", "alice");
        WangxinAccountManager.getInstance().ssoLogin();
        await(() -> WangxinAccountManager.getInstance().isWxLogin("alice"));
        // The first event is the notification: its title is the sender's nick and its
        // wangxinMessage is the text.
        await(() -> !events.isEmpty());
        EventBuilder notification = events.poll();
        assertEquals("receiveRemoteNotification", notification.name);
        assertEquals("bob", notification.params.get("title"));
        assertEquals("hello alice", notification.params.get("wangxinMessage"));
        await(() -> WxDataManager.getInstance().getNewMsgCount() == 1);
        Intent pushed;
        // NEW_MESSAGE broadcasts without the nick extra also arrive, so intents are dropped until
        // one names the sender.
        do {
            await(() -> !newMessages.intents.isEmpty());
            pushed = newMessages.intents.poll();
        } while (!pushed.hasExtra("extra_new_message_nick"));
        assertEquals("bob", pushed.getStringExtra("extra_new_message_nick"));
        assertEquals(1, pushed.getIntExtra("unreadNumber", 0));

        // the last user's message and the unread count, on request
        newMessages.intents.clear();
        // The request goes out as an ordinary app broadcast, while the answer comes back on the
        // local NEW_MESSAGE channel.
        app.sendBroadcast(new Intent("com.tmall.wireless.wangxin.WANGXIN_LAST_USER_INFORMATION_REQUEST"));
        await(() -> !newMessages.intents.isEmpty());
        Intent answer = newMessages.intents.poll();
        assertEquals("hello alice", answer.getStringExtra("lastUserContent"));
        assertEquals(1, answer.getIntExtra("unreadNumber", 0));

        // a reply is stored, sent, and marked sent from the server's answer
        WXMessage reply = WangxinModel.getInstance().sendP2PMessage("alice", "bob", "hi bob");
        // The send state is read from the database row, since that is where the server's answer is
        // recorded.
        await(() -> storedSendState(reply) == WXMessage.STATE_SUCCESS);
    }

    /**
     * Returns the row's hasSend value, or -1 while no row for this message and alice exists yet.
     */
    private static int storedSendState(WXMessage message) {
        try (Cursor c = TMWangXinDatabaseHelper.getInstance().query("WXMessage", null, "messageId=? and userId=?",
                new String[] {String.valueOf(message.getMsgId()), "alice"}, null, null, null)) {
            return c.moveToFirst() ? c.getInt(c.getColumnIndex("hasSend")) : -1;
        }
    }

    @Test
    public void aDegradedSdkIsNotBound() throws Exception {
        // Unbinding first means the degraded bind is judged from an unbound state.
        IMChannel.getInstance().unbindInetService();
        WangxinDegradeFlags.getInstance().degraded = true;
        try {
            WangxinServiceControler.getInstance().bindService();
            // One idle runs any work the bind call posted; the channel still reports unbound.
            ShadowLooper.idleMainLooper();
            assertFalse(IMChannel.isBoundSuccess());
        } finally {
            // Runs even when the assertion fails: the flag is reset and the binding restored, as
            // later steps expect.
            WangxinDegradeFlags.getInstance().degraded = false;
            WangxinServiceControler.getInstance().bindService();
            await(IMChannel::isBoundSuccess);
        }
    }

    @Test
    public void hostLoginAndLogoutBroadcastsSignTheImAccountInAndOut() throws Exception {
        final BlockingQueue<String> results = new LinkedBlockingQueue<String>();
        // Both callbacks turn their result into a string, so one queue records the order of
        // outcomes.
        WangxinAccountManager.getInstance().addLoginListener(new WangxinAccountManager.IWxLoginCallback() {
            public boolean onFail(int errorCode) {
                return results.add("fail " + errorCode);
            }

            public boolean onLoginSuccess(String userId, String nickName) {
                return results.add("login");
            }
        });
        System.setProperty("wangxin.account.nick", "alice");
        // The host login broadcast starts the IM sign-in, which reads the nick set just above.
        app.sendBroadcast(new Intent("com.tmall.wireless.receiver.EXPLICIT_BROADCAST_ACTION_ONLOGIN"));
        await(() -> !results.isEmpty());
        assertEquals("login", results.poll());
        assertTrue(WangxinAccountManager.getInstance().isWxLogin("alice"));

        app.sendBroadcast(new Intent("com.tmall.wireless.receiver.EXPLICIT_BROADCAST_ACTION_ONLOGOUT_MANUAL"));
        // One idle is enough for the manual logout broadcast to sign the account out.
        ShadowLooper.idleMainLooper();
        assertFalse(WangxinAccountManager.getInstance().isWxLogin());
    }
}
