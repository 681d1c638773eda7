/*
 * Checks the SDK's HTTP API calls against an in-process IM server reached over TCP and HTTP. Each
 * test starts a server on a free port, binds the SDK to it through IMChannelTest.bind and signs
 * accounts in before it calls. Calls answer through a Reply callback whose queue a test drains in
 * call order, so one Reply can be reused for a sequence of calls. The tests cover recent contacts,
 * profiles and online state, sub-account redirection, picture upload and download, a resumed
 * download from a raw socket and web-token renewal.
 */
package com.alibaba.mobileim.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.mobileim.channel.cloud.contact.ICloudContact;
import com.alibaba.mobileim.channel.contact.IOnlineContact;
import com.alibaba.mobileim.channel.contact.IProfileContact;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.helper.WXMsgSendHandler;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.MessageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import imserver.ImServer;

import unnamed.ChannelManager;
import unnamed.KeyUtil;
import unnamed.OnlineStatusTask;
import unnamed.WxAccount;
import unnamed.WxApiClient;

/** WxApiClient's calls against the IM server stand-in, over TCP and its HTTP side. */
@RunWith(RobolectricTestRunner.class)
public class HttpApiTest {

    /** Hands on what a call answers: its results, or "error CODE". */
    static class Reply implements IWxCallback {
        /**
         * Success results are queued as their Object[] and errors as an "error CODE" string, so a
         * test can tell the two apart by type.
         */
        final BlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();

        Object[] next() throws InterruptedException {
            Object answer = answers.poll(20, TimeUnit.SECONDS);
            // A timeout yields null and an error yields a string; either one fails here with its
            // own text as the message, so a test using next never sees a failure as a result.
            assertTrue(String.valueOf(answer), answer instanceof Object[]);
            return (Object[]) answer;
        }

        public void onSuccess(Object... result) { answers.add(result); }
        public void onError(int code, String info) { answers.add("error " + code); }
        public void onProgress(int progress) { }
    }

    /**
     * Signs in with the nick used for both the account and the SSO parameter, and returns only
     * after the login event has been checked.
     */
    static WxAccount signedIn(String nick) throws InterruptedException {
        IMChannelTest.Recorder events = new IMChannelTest.Recorder();
        WxAccount account = IMChannelTest.signIn(nick, nick, events);
        // The first event after sign-in is the server-address notice, which is discarded so the
        // next one must be the login.
        events.next();
        assertEquals("login cnhhupan" + nick + " " + nick, events.next());
        return account;
    }

    @Test
    public void recentContactsHoldTheRelayedMessageUntilDeleted() throws Exception {
        // Port 0 picks a free port, and try-with-resources closes the server even when an
        // assertion fails.
        try (ImServer server = new ImServer(0)) {
            IMChannelTest.bind(server.getAddress());
            signedIn("alice");
            WxAccount bob = signedIn("bob");
            IMChannelTest.Recorder sent = new IMChannelTest.Recorder();
            // Bob sends to Alice, so the relayed message and the contact entry on Bob's side both
            // exist before the contact list is read.
            WXMsgSendHandler.sendMessage(bob, sent, IMChannelTest.text("hello alice"), "cnhhupanalice", 10);
            assertEquals("sent", sent.next());

            // commands go out over the connection of the account signed in last
            Reply reply = new Reply();
            // Bob's account asks for up to 50 recent contacts. The reply's first result is the
            // contact list, and its third is a map from contact id to the last message.
            IMChannel.getHttpApi().getLatestContacts(bob, 50, true, 0L, reply);
            Object[] result = reply.next();
            List<ICloudContact> contacts = (List<ICloudContact>) result[0];
            assertEquals("cnhhupanalice", contacts.get(0).getLid());
            // The last message is the one Bob just sent, so its author is Bob's own id, not
            // Alice's.
            IMsg last = ((Map<String, IMsg>) result[2]).get("cnhhupanalice");
            assertEquals("hello alice", last.getContent());
            assertEquals("cnhhupanbob", last.getAuthorId());

            IMChannel.getHttpApi().deleteLatestShopContact(bob, "cnhhupanalice", reply);
            // A successful delete answers with no results at all, not an empty list.
            assertEquals(0, reply.next().length);
            IMChannel.getHttpApi().getLatestContacts(bob, 50, true, 0L, reply);
            assertTrue(((List<?>) reply.next()[0]).isEmpty());
        }
    }

    @Test
    public void profilesOnlineStateAndRealContactIdOfKnownAccounts() throws Exception {
        try (ImServer server = new ImServer(0)) {
            IMChannelTest.bind(server.getAddress());
            signedIn("dave");
            WxAccount carol = signedIn("carol");
            List<String> ids = Arrays.asList("cnhhupandave", "cnhhupannobody");
            Reply reply = new Reply();

            // One known id and one unknown id, so each call is checked for both cases.
            IMChannel.getHttpApi().asyncGetContactProfileList(carol, ids, reply);
            Map<String, IProfileContact> profiles = (Map<String, IProfileContact>) reply.next()[0];
            // The profile map holds only the known id; the unknown one is dropped, not mapped to
            // null.
            assertEquals("[cnhhupandave]", profiles.keySet().toString());
            assertEquals("dave", profiles.get("cnhhupandave").getProfileName());

            IMChannel.getHttpApi().asyncGetContactOnlineInfo(carol, ids, reply);
            Map<String, IOnlineContact> states = (Map<String, IOnlineContact>) reply.next()[0];
            assertEquals(0, states.get("cnhhupandave").getOnlineStatus());
            // The online-state map, unlike the profile map, has an entry for the unknown id as
            // well.
            assertEquals(1, states.get("cnhhupannobody").getOnlineStatus());
            // the query keeps the list it was handed, though its caller keeps none
            OnlineStatusTask query = new OnlineStatusTask(new ArrayList<String>(ids), reply);
            System.gc();
            query.run();
            assertEquals(0, ((Map<String, IOnlineContact>) reply.next()[0]).get("cnhhupandave").getOnlineStatus());

            // Redirecting to a known account answers with that account's nick as the first result.
            IMChannel.getHttpApi().asyncRedirectChildAccount("carol", "dave", "0", "DETAIL", null, reply);
            assertEquals("dave", reply.next()[0]);
            IMChannel.getHttpApi().asyncRedirectChildAccount("carol", "nobody", "0", "DETAIL", null, reply);
            // Polled directly because next would fail on the error string this call is expected to
            // produce.
            assertEquals("error 255", reply.answers.poll(20, TimeUnit.SECONDS));
        }
    }

    @Test
    public void aPictureGoesUpAndTheReceiverDownloadsItFromItsUrl() throws Exception {
        try (ImServer server = new ImServer(0)) {
            IMChannelTest.bind(server.getAddress());
            // Erin keeps her own Recorder, not signedIn, because the test later reads the pushed
            // message from it.
            IMChannelTest.Recorder erin = new IMChannelTest.Recorder();
            IMChannelTest.signIn("erin", "erin", erin);
            // These two reads discard Erin's server-address and login events.
            erin.next();
            erin.next();
            WxAccount frank = signedIn("frank");
            // A temporary file holding a short byte array that is compared byte for byte after the
            // round trip.
            File picture = File.createTempFile("picture", ".png");
            byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0, (byte) 0xff};
            Files.write(picture.toPath(), bytes);
            // The message carries the file's path as its content. The receiver gets a download URL
            // in its place.
            MessageItem msg = new MessageItem();
            msg.setMsgId(KeyUtil.generateUuid());
            msg.setSubType(1);
            msg.setContent(picture.getPath());
            msg.setMimeType("png");

            IMChannelTest.Recorder sent = new IMChannelTest.Recorder();
            WXMsgSendHandler.sendMessage(frank, sent, msg, "cnhhupanerin", 10);
            assertEquals("sent", sent.next());
            // Strips the push event's prefix of sender id, leaving only the URL Erin was given.
            String url = erin.next().replace("message cnhhupanfrank ", "");
            assertTrue(url, url.startsWith("http://"));
            // Downloading from that URL must return exactly the bytes that were written to the
            // file.
            assertArrayEquals(bytes, WxApiClient.getInstance().syncGetRequest(url));
        }
    }

    @Test
    public void aDownloadCutOffMidwayResumesFromTheByteItStoppedAt() throws Exception {
        // No IM server is needed, since the download goes straight to the raw socket below;
        // bind(null) only prepares the SDK and its service.
        IMChannelTest.bind(null);
        // A backlog of 2 and the loopback address suit the two connections the client makes in
        // turn.
        try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
            // the first answer announces ten bytes and breaks off after five; the second sends the
            // rest to a request for them from the sixth byte on
            new Thread(() -> {
                for (String reply : new String[] {"200 OK\r\nTransfer-Encoding: chunked\r\n\r\na\r\n01234",
                        "206 Partial Content\r\nContent-Length: 5\r\n\r\n56789"}) {
                    try (Socket client = server.accept()) {
                        // ISO-8859-1 maps each byte to one char, so the header lines can be read
                        // and written without any charset change.
                        BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
                        List<String> lines = new ArrayList<String>();
                        // Collects the request's header lines up to the blank line that ends them.
                        for (String line = request.readLine(); !line.isEmpty(); line = request.readLine()) {
                            lines.add(line);
                        }
                        // The partial reply is sent only to a request that resumes at byte offset
                        // 5. Any other request gets 416, so the test passes only if the client
                        // sends exactly this Range header.
                        if (reply.startsWith("206") && !lines.contains("Range: bytes=5-")) {
                            reply = "416 Range Not Satisfiable\r\nContent-Length: 0\r\n\r\n";
                        }
                        client.getOutputStream().write(("HTTP/1.1 " + reply).getBytes(StandardCharsets.ISO_8859_1));
                    } catch (IOException e) {
                        // Once the socket fails or is closed, the thread stops serving instead of
                        // waiting on a closed server.
                        return;
                    }
                }
            }).start();
            String url = "http://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort() + "/file";
            // The two halves, "01234" from the broken chunked answer and "56789" from the 206
            // answer, must join into all ten bytes.
            assertArrayEquals("0123456789".getBytes(StandardCharsets.ISO_8859_1), WxApiClient.getInstance().syncGetRequest(url));
        }
    }

    @Test
    public void anExpiredWebTokenIsRenewedOnceOverTcp() throws Exception {
        try (ImServer server = new ImServer(0)) {
            IMChannelTest.bind(server.getAddress());
            WxAccount gina = signedIn("gina");
            // The call must now get a new token over TCP before it can succeed.
            gina.setWebToken("expired");
            Reply reply = new Reply();
            IMChannel.getHttpApi().asyncGetContactProfile(gina, "cnhhupangina", reply);
            assertEquals("cnhhupangina", ((IProfileContact) reply.next()[0]).getLid());
            // The renewal replaced the token on the account itself, not just for that one call.
            assertNotEquals("expired", gina.getWebToken());

            // signed out, no new token can be had: the second 410 ends the call
            gina.setWebToken("expired");
            // Signing out leaves the account unable to fetch a new token over TCP.
            ChannelManager.getInstance().logout(gina);
            // Waits up to 100 × 50 ms, 5 seconds, for the logout to take effect before calling
            // again.
            for (int i = 0; i < 100 && gina.isLoginSuccess(); i++) {
                Thread.sleep(50);
            }
            IMChannel.getHttpApi().asyncGetContactProfile(gina, "cnhhupangina", reply);
            // A 30-second poll allows time for the failed renewal attempt before the error
            // arrives.
            assertEquals("error 255", reply.answers.poll(30, TimeUnit.SECONDS));
        }
    }
}
