/*
 * Drives the older chat screen end to end, reusing WangxinCoreTest's server lifecycle and await,
 * and ChatScreenTest's helpers for reading the shown messages and making the voice press and the
 * picture. Dave is signed in and one history message from bob is stored before the screen opens,
 * so its first load has something to show. The text, the voice message and the picture are then
 * sent one after another. Each send waits until the newest shown message is of the expected kind
 * with send state 2, and the row count grows by one each time.
 */
package com.tmall.wireless.wangxin;

import static com.tmall.wireless.wangxin.ChatScreenTest.cancelledThenHeld;
import static com.tmall.wireless.wangxin.ChatScreenTest.last;
import static com.tmall.wireless.wangxin.ChatScreenTest.picture;
import static com.tmall.wireless.wangxin.ChatScreenTest.shown;
import static com.tmall.wireless.wangxin.WangxinCoreTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.mobileim.channel.IMChannel;
import com.tmall.wireless.wangxin.datatype.WXMessage;
import com.tmall.wireless.wangxin.ui.ChatActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import unnamed.KeyUtil;

/**
 * The older chat screen (ui/ChatActivity), opened by its explicit intent for the contact bob
 * with dave as the host account, against the IM server stand-in: it shows the history and sends a
 * text, a voice message and a picture.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderChatScreenTest {
    @BeforeClass
    public static void startServer() throws Exception {
        WangxinCoreTest.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        WangxinCoreTest.stopServer();
    }

    @Test
    public void opensByItsIntentWithTheHistoryAndSendsATextAVoiceAndAPicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sign-in waits for the channel service the Application binds, as WangxinCoreTest's
        // @Before does for its tests.
        await(IMChannel::isBoundSuccess);
        // ssoLogin reads the host nick from this property, as in the other tests.
        System.setProperty("wangxin.account.nick", "dave");
        WangxinAccountManager.getInstance().ssoLogin();
        await(() -> WangxinAccountManager.getInstance().isWxLogin("dave"));
        WXMessage history = new WXMessage();
        history.setMsgId(KeyUtil.generateUuid());
        history.setAuthorName("bob");
        history.setContent("hi dave");
        history.setTime(System.currentTimeMillis());
        // Stored under dave in the conversation cnhhupanbob, the same prefixed id the IM accounts
        // use, so the screen for bob finds it.
        WxDataManager.getInstance().addMessage("dave", history, "cnhhupanbob", false);

        // Only the seller's nick is passed, as the sellerName query parameter of the data URI.
        Intent intent = new Intent(app, ChatActivity.class).setData(Uri.parse("tmall://page.tm/wxsession?sellerName=bob"));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // The list fills asynchronously, so the assertion that follows only runs once a row is
        // there.
        await(() -> !shown(chat).isEmpty());
        assertEquals("hi dave", last(chat).getContent());

        EditText input = chat.findViewById(R.id.message_send_text);
        input.setText("hi bob");
        chat.findViewById(R.id.message_text_action).performClick();
        // Both the content and send state 2 are awaited, so the count of 2 below is history plus
        // the sent text.
        await(() -> "hi bob".equals(last(chat).getContent()) && last(chat).getHasSend() == 2);
        assertEquals(2, shown(chat).size());

        // message_switch changes the input to the voice button that cancelledThenHeld presses; the
        // following wait expects subtype 2.
        chat.findViewById(R.id.message_switch).performClick();
        cancelledThenHeld(chat.findViewById(R.id.message_send_voice));
        await(() -> last(chat).getSubType() == 2 && last(chat).getHasSend() == 2);
        assertEquals(3, shown(chat).size());

        // a picture from the gallery goes with the size it is sent at
        chat.findViewById(R.id.message_more).performClick();
        ((GridView) chat.findViewById(R.id.more_action_list)).performItemClick(null, 2, 2);
        // The gallery request is the activity started for a result by item 2 of the more-actions
        // grid; passing that same intent to receiveResult delivers the result to that request.
        Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
        File picked = new File(app.getCacheDir(), "picked.png");
        // A 1000 by 1800 image, going by the arguments given to picture.
        picture(picked, 1000, 1800);
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        await(() -> last(chat).getSubType() == 1 && last(chat).getHasSend() == 2);
        // Both sides are scaled by a third, keeping the aspect ratio: 1000 / 3 = 333.3 gives 333
        // and 1800 / 3 = 600.
        assertEquals(List.of(333, 600), List.of(last(chat).getWidth(), last(chat).getHeight()));
    }
}
