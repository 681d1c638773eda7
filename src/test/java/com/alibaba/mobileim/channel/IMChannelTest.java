/*
 * Tests the chat SDK's channel layer under Robolectric. The tests cover message packing and
 * unpacking, the dispatcher that turns server events into app callbacks, binding the network
 * service, signing in, sending, and the failures when there is no server, the service dies or an
 * unapproved caller uses it. The static helpers relayed, bind, signIn and text are shared with
 * HttpApiTest. bind must come before signIn, and signIn returns before the login finishes, so its
 * outcome is read from the Recorder afterwards.
 */
package com.alibaba.mobileim.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ApplicationPackageManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.Process;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.ILoginCallback;
import com.alibaba.mobileim.channel.event.IP2PMessageCallback;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.exception.WXRuntimeException;
import com.alibaba.mobileim.channel.helper.WXMsgSendHandler;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqSendimmessage;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspOfflinemsg;
import com.alibaba.mobileim.channel.itf.mimsc.MessageBody;
import com.alibaba.mobileim.channel.itf.mimsc.MsgItem;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.service.IInetIO;
import com.alibaba.mobileim.channel.service.InetIOService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import imserver.ImServer;

import unnamed.ChannelManager;
import unnamed.KeyUtil;
import unnamed.WxAccount;
import unnamed.WxApiClient;

/**
 * Robolectric supplies the Application, services, binder and looper that the SDK uses, all in the
 * test's JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class IMChannelTest {

    /** Records what the SDK tells the app, one line an event. */
    static class Recorder implements ILoginCallback, IP2PMessageCallback, IWxCallback {
        /**
         * Every callback that the tests check adds one line here, in the order the SDK calls it.
         */
        final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

        /**
         * Returns null after 10 seconds with no event, which then fails any assertEquals against
         * an expected line.
         */
        String next() throws InterruptedException {
            return events.poll(10, TimeUnit.SECONDS);
        }

        public void onLogining() { }
        public void onLoginSuccess(String userId, String nickName) { events.add("login " + userId + " " + nickName); }
        public void onReLoginSuccess() { }
        public void onFail(int errorCode, WXType.WXPwdType pwdType) { events.add("fail " + errorCode + " " + pwdType); }
        public void onForceDisconnect(byte code, String info, String extra) { events.add("kicked " + info); }
        public void onLogout() { }
        public void onServerAddressNotify(String svrs) { events.add("servers " + svrs); }
        public void onVersionNotify(String version, String url) { }
        public void onOtherPlatformLoginStateChange(int appId, int devType, int status) { }
        /**
         * A single-conversation push is handled as a one-entry map, so both push paths record the
         * same lines.
         */
        public boolean onPushMessage(String convId, List<IMsg> msgs, boolean dingdong) {
            return onPushMessages(Collections.singletonMap(convId, msgs), dingdong);
        }
        public boolean onPushMessages(Map<String, List<IMsg>> msgMaps, boolean dingdong) {
            for (Map.Entry<String, List<IMsg>> conversation : msgMaps.entrySet()) {
                for (IMsg msg : conversation.getValue()) {
                    // Records one line for each message in each conversation, so a push of several
                    // messages gives several lines.
                    events.add("message " + conversation.getKey() + " " + msg.getContent());
                }
            }
            // Returns true for every push.
            return true;
        }
        public void onSuccess(Object... result) { events.add("sent"); }
        public void onError(int code, String info) { events.add("error " + code); }
        public void onProgress(int progress) { }
    }

    /** A send-message request as ChannelManager packs it, relayed in the push form the server uses. */
    static byte[] relayed(String fromId, long msgId, String text) throws Exception {
        MsgItem item = new MsgItem();
        // The text is stored as UTF-8 bytes, which the round-trip test checks with non-ASCII
        // characters.
        item.setData(text.getBytes(StandardCharsets.UTF_8));
        ArrayList<MsgItem> items = new ArrayList<MsgItem>();
        items.add(item);
        MessageBody body = new MessageBody();
        body.setMessageList(items);
        ImReqSendimmessage req = new ImReqSendimmessage(8);
        req.setMsgId(msgId);
        req.setTargetId("cntaobaobob");
        req.setMessage(body.packData());
        // The packed request is JSON text, so its msgId and its message field can be lifted into
        // the push entry unchanged.
        JSONObject sent = new JSONObject(new String(req.packData(), StandardCharsets.UTF_8));
        JSONObject entry = new JSONObject().put("fromId", fromId).put("msgId", sent.getLong("msgId"))
                .put("sendTime", 1700000000L).put("message", sent.getString("message"));
        // Wraps the single entry in a msgs array with retcode 0, which is the shape
        // ImRspOfflinemsg.unpackData reads.
        return new JSONObject().put("retcode", 0).put("msgs", new JSONArray().put(entry)).toString().getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void sendMessageRequestRoundTripsIntoTheMessageItTells() throws Exception {
        ImRspOfflinemsg rsp = new ImRspOfflinemsg();
        // unpackData returns 0 for the relayed data; the non-JSON input below gives 1.
        assertEquals(0, rsp.unpackData(relayed("cntaobaoalice", 42, "hello 你好")));
        MessageItem msg = rsp.getMessages().get(0);
        assertEquals("cntaobaoalice", msg.getAuthorId());
        // The message id survives the pack and relay unchanged.
        assertEquals(42, msg.getMsgId());
        assertEquals("hello 你好", msg.getContent());
        assertEquals(1700000000L, msg.getTime());
        assertEquals(1, new ImRspOfflinemsg().unpackData("not json".getBytes()));
    }

    @Test
    public void dispatcherTurnsLoginSuccessAndPushIntoTheAppsCallbacks() throws Exception {
        Recorder app = new Recorder();
        // The dispatcher has no account here; it only forwards events to the app's callbacks.
        MessageDispatcher dispatcher = new MessageDispatcher(null, RuntimeEnvironment.getApplication());
        dispatcher.addLoginNotify(app);
        dispatcher.addMessageCallback(app);
        dispatcher.loginSuccess("cntaobaoalice", "cntaobaoalice", new String[] {"127.0.0.1:1"}, null, null, null, "alice", null, 0);
        // The server list is reported before the login itself, and this order is what signedIn
        // relies on when it discards the first event.
        assertEquals("servers 127.0.0.1:1", app.next());
        // The login line carries the user id and the nick passed to loginSuccess.
        assertEquals("login cntaobaoalice alice", app.next());
        dispatcher.pushCommand(0x01000021, relayed("cntaobaobob", 7, "hi"), 1, 0, false);
        // Only the first of the two command codes is delivered as a message; the second adds no
        // event.
        assertEquals("message cntaobaobob hi", app.next());
        // a command that is no message is no message
        dispatcher.pushCommand(0x01000006, relayed("cntaobaobob", 8, "token"), 1, 0, false);
        assertTrue(app.events.isEmpty());
    }

    /** Prepares the SDK for the server at address (none: the default allot host) and binds its service. */
    static void bind(String address) {
        if (address == null) {
            // Cleared, the SDK falls back to its default host, which no test reaches; this gives
            // the no-server failures below.
            System.clearProperty("wangxin.server");
        } else {
            System.setProperty("wangxin.server", address);
        }
        Application context = RuntimeEnvironment.getApplication();
        // Sets up the SDK's online environment and client type before the service is bound.
        IMChannel.prepare(context, WXType.WXEnvType.online, WXType.WXAppClientType.android_tm);
        // Android's part of the binding
        InetIOService service = Robolectric.buildService(InetIOService.class).create().get();
        // Makes bindService for this component connect to that binder, so the SDK talks to a real
        // service object in this process.
        shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName(context, InetIOService.class),
                service.onBind(new Intent(context, InetIOService.class)));
        IMChannel.getInstance().bindInetService(Context.BIND_AUTO_CREATE);
        // The connection callback is posted to the main looper, so the bind only completes once
        // the looper has run it.
        ShadowLooper.idleMainLooper();
        assertTrue(IMChannel.isBoundSuccess());
    }

    /** Signs nick in by trust token, its SSO parameter naming ssoNick, as WangxinAccountManager does. */
    static WxAccount signIn(String nick, String ssoNick, Recorder app) {
        // Account ids get a fixed prefix before the nick, which is the form the tests expect in
        // events.
        WxAccount account = IMChannel.createEgoAccount("cnhhupan" + nick);
        account.getLoginParam().setPwdType(WXType.WXPwdType.trust_token.getValue());
        // The SSO parameter names ssoNick, so passing a different nick than the account's own
        // makes the login fail.
        account.getLoginParam().setSsoParam("{\"data\":\"{nick=" + ssoNick + "}\"}");
        MessageDispatcher dispatcher = new MessageDispatcher(account, RuntimeEnvironment.getApplication());
        dispatcher.addLoginNotify(app);
        dispatcher.addMessageCallback(app);
        // Returns before the login finishes; the result arrives on app through the dispatcher.
        IMChannel.getSocketApi().login(account, dispatcher, null);
        return account;
    }

    static MessageItem text(String content) {
        MessageItem msg = new MessageItem();
        // A fresh unique id for each message.
        msg.setMsgId(KeyUtil.generateUuid());
        msg.setContent(content);
        return msg;
    }

    @Test
    public void withoutServerTheBoundServiceFailsLoginAndCommandsAsNotConnected() throws Exception {
        bind(null);
        Recorder app = new Recorder();
        WxAccount account = signIn("frank", "frank", app);
        // The account reports its name in a different prefixed form than the one it was created
        // with.
        assertEquals("cntaobaofrank", account.getAccount());
        // With no server to reach, the login fails with this code for a trust-token password type.
        assertEquals("fail 252 trust_token", app.next());
        ChannelManager.getInstance().sendMessage(account, app, text("hello"), "cnhhupandave", 10);
        // A send on the failed account fails with the same code, through the same callback.
        assertEquals("error 252", app.next());
        // a profile request in the online environment carries the web token, so it goes over TLS
        assertTrue(WxApiClient.getApiDomain().startsWith("https://"));
    }

    @Test
    public void aServiceThatDiesUnderTheCallsFailsTheLoginAndTheCommand() throws Exception {
        bind(null);
        // the service's process dies as its login and a command reach it
        final IInetIO service = IMChannel.getIInetIO();
        Binder dying = new Binder();
        // attachInterface makes the binder hand out the proxy as its local interface, so the SDK
        // calls it directly in-process.
        dying.attachInterface((IInetIO) Proxy.newProxyInstance(IInetIO.class.getClassLoader(), new Class<?>[] {IInetIO.class},
                (proxy, method, args) -> {
                    // Only the login and asyncCall paths die; every other method still reaches the
                    // live service.
                    if (method.getName().equals("login") || method.getName().equals("asyncCall")) {
                        throw new DeadObjectException();
                    }
                    return method.invoke(service, args);
                }), IInetIO.class.getName());
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName(context, InetIOService.class), dying);
        // Unbinding first makes the next bind connect to the dying binder and not keep the earlier
        // connection.
        IMChannel.getInstance().unbindInetService();
        IMChannel.getInstance().bindInetService(Context.BIND_AUTO_CREATE);
        // Runs the posted connection callback, as in bind.
        ShadowLooper.idleMainLooper();
        try {
            Recorder app = new Recorder();
            WxAccount account = signIn("henry", "henry", app);
            // A dead service during login is reported through onFail with its own code, not thrown
            // to the caller.
            assertEquals("fail -4 trust_token", app.next());
            ChannelManager.getInstance().sendMessage(account, app, text("hello"), "cnhhupandave", 10);
            // A dead service during a command reaches the callback as an error, not as an
            // exception.
            assertEquals("error 0", app.next());
        } finally {
            IMChannel.getInstance().unbindInetService(); // the next bind connects the live service again
        }
    }

    /** The device's answer for an app signed with another key than this one. */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class ShadowOtherSignerPackageManager extends ShadowApplicationPackageManager {
        /**
         * Replaces the device's signature check for the test that carries it in its Config.
         */
        @Implementation
        protected int checkSignatures(int uid1, int uid2) {
            // Signatures match only when both uids are the same, so any other uid counts as signed
            // with a different key.
            return uid1 == uid2 ? PackageManager.SIGNATURE_MATCH : PackageManager.SIGNATURE_NO_MATCH;
        }
    }

    @Test
    @Config(shadows = ShadowOtherSignerPackageManager.class)
    public void aCallerWhoseUidWasNeverApprovedCannotDestroyTheSharedChannel() throws Exception {
        bind(null);
        // A calling uid one above this process's uid fails the signature check above.
        ShadowBinder.setCallingUid(Process.myUid() + 1);
        try {
            // destryoInetIO must refuse that caller by throwing WXRuntimeException.
            assertThrows(WXRuntimeException.class, () -> IMChannel.getIInetIO().destryoInetIO());
        } finally {
            // Resets the calling uid so later code runs as this process again.
            ShadowBinder.reset();
        }
    }

    @Test
    public void signedInAccountsTalkAndOfflineMessagesArriveAtSignIn() throws Exception {
        try (ImServer server = new ImServer(0)) {
            bind(server.getAddress());
            Recorder alice = new Recorder();
            Recorder bob = new Recorder();
            signIn("alice", "alice", alice);
            // The server-address notice names the server the SDK was bound to.
            assertEquals("servers " + server.getAddress(), alice.next());
            assertEquals("login cnhhupanalice alice", alice.next());
            WxAccount bobAccount = signIn("bob", "bob", bob);
            // Discards Bob's server-address notice before the login line.
            bob.next();
            assertEquals("login cnhhupanbob bob", bob.next());

            WXMsgSendHandler.sendMessage(bobAccount, bob, text("hello alice"), "cnhhupanalice", 10);
            assertEquals("sent", bob.next());
            // A message sent while both are signed in reaches Alice as a push.
            assertEquals("message cnhhupanbob hello alice", alice.next());

            WXMsgSendHandler.sendMessage(bobAccount, bob, text("hello carol"), "cnhhupancarol", 10);
            // The send succeeds even though Carol is not signed in yet.
            assertEquals("sent", bob.next());
            Recorder carol = new Recorder();
            signIn("carol", "carol", carol);
            carol.next();
            assertEquals("login cnhhupancarol carol", carol.next());
            // The message held for Carol is delivered right after her login line.
            assertEquals("message cnhhupanbob hello carol", carol.next());
        }
    }

    @Test
    public void loginWhoseSsoParameterNamesAnotherNickFails() throws Exception {
        try (ImServer server = new ImServer(0)) {
            bind(server.getAddress());
            Recorder dave = new Recorder();
            WxAccount account = signIn("dave", "eve", dave);
            // WangxinAccountManager.onFail reports any such code to its listeners as -1002
            assertEquals("fail " + ImServer.ERR_AUTH + " trust_token", dave.next());
            // The failed login leaves the account not signed in.
            assertFalse(account.isLoginSuccess());
        }
    }
}
