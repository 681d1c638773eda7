/*
 * Drives the chat screen end to end under Robolectric against the server that WangxinCoreTest
 * starts. Each test seeds messages straight into WxDataManager for a fresh host account, opens the
 * screen through its route, acts on its views and uses await to wait for the list to show the
 * expected result. The server and bob's sign-in are shared across tests, while each test gets its
 * own host account and signs it out afterwards. The helpers shown, last and bubble read the list's
 * adapter and laid-out rows, and picture, touch and doubleTap produce the files and touch input
 * the actions need.
 */
package com.tmall.wireless.wangxin;

import static com.tmall.wireless.wangxin.WangxinCoreTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.helper.WXMsgSendHandler;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.TMPullToRefreshListView;
import com.tmall.wireless.wangxin.activity.ChatActivity;
import com.tmall.wireless.wangxin.adapter.ExpressionAdapter;
import com.tmall.wireless.wangxin.datatype.WXMessage;
import com.tmall.wireless.wangxin.utils.multouchscale.ImageViewTouch;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import unnamed.AccountIdUtils;
import unnamed.IntentRouter;
import unnamed.KeyUtil;
import unnamed.WxAccount;

/**
 * The chat screen (activity/ChatActivity) opened on its route against the IM server stand-in, with
 * bob as the contact and alice as the host account: history and older pages, text, expressions,
 * pictures, voice, messages received while it is open and the message actions.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {
    /**
     * Signed in by the first open and reused after that;
     * messagesReceivedWhileOpenShowAndAVoicePlays replaces it with a fresh sign-in.
     */
    private static WxAccount bob;
    /**
     * Counts instances; JUnit builds one per test, so the pre-increment in me gives alice1, alice2
     * and so on.
     */
    private static int tests;
    private final Application app = RuntimeEnvironment.getApplication();
    /** The host account, one a test, so that what the server keeps of one test's chat stays out of the next. */
    private final String me = "alice" + ++tests;
    private ActivityController<ChatActivity> screen;

    @BeforeClass
    public static void startServer() throws Exception {
        WangxinCoreTest.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        WangxinCoreTest.stopServer();
    }

    @Before
    public void bound() throws InterruptedException {
        // The channel must be bound before any sign-in; the permissions are granted up front for
        // the camera, voice and file steps.
        await(IMChannel::isBoundSuccess);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void signOut() {
        // Clearing the nick and logging out keeps this test's host account out of the next test's
        // sign-in.
        System.clearProperty("wangxin.account.nick");
        WangxinAccountManager.getInstance().logout();
    }

    /** bob signs in first, then the host account; the chat with bob opens on its route and shows its history. */
    private ChatActivity open(String query) throws InterruptedException {
        if (bob == null) {
            bob = WangxinCoreTest.signInBob();
        }
        // The property names the account ssoLogin is expected to sign in, and the await holds
        // until isWxLogin reports that account.
        System.setProperty("wangxin.account.nick", me);
        WangxinAccountManager.getInstance().ssoLogin();
        await(() -> WangxinAccountManager.getInstance().isWxLogin(me));
        // The route carries username=bob plus the test's own query, such as source=DETAIL with
        // item fields.
        screen = Robolectric.buildActivity(ChatActivity.class,
                IntentRouter.createIntent(app, "wxsession?username=bob&" + query, null)).setup();
        ChatActivity chat = screen.get();
        // Waits for a non-empty list, so every test that calls open stores at least one message
        // first, or this wait would never be met.
        await(() -> !shown(chat).isEmpty());
        return chat;
    }

    /**
     * Writes a message straight into the local store under the host account and bob's conversation
     * key, without going through the server; time decides where it falls in the history.
     */
    private WXMessage store(String author, int subType, String content, int hasSend, long time) {
        WXMessage message = new WXMessage();
        message.setMsgId(KeyUtil.generateUuid());
        message.setAuthorName(author);
        message.setAuthorId(AccountIdUtils.toHupanId(author));
        message.setSubType(subType);
        message.setContent(content);
        message.setHasSend(hasSend);
        message.setTime(time);
        WxDataManager.getInstance().addMessage(me, message, "cnhhupanbob", false);
        return message;
    }

    private static TMPullToRefreshListView list(Activity chat) {
        return (TMPullToRefreshListView) chat.findViewById(R.id.contacts_msg_list);
    }

    static List<WXMessage> shown(Activity chat) {
        ListAdapter adapter = ((ListView) list(chat).getRefreshableView()).getAdapter();
        // A ListView with header or footer views returns a wrapping adapter whose count includes
        // them; unwrapping leaves only the messages.
        if (adapter instanceof WrapperListAdapter) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        List<WXMessage> messages = new ArrayList<WXMessage>();
        // A null adapter, before the list is set up, gives an empty list, which keeps open's wait
        // polling.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            messages.add((WXMessage) adapter.getItem(i));
        }
        return messages;
    }

    static WXMessage last(Activity chat) {
        List<WXMessage> messages = shown(chat);
        // Returns null on an empty list.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** The bubble of the shown message that matches, once the list has laid it out. */
    private static View bubble(Activity chat, Predicate<WXMessage> which) throws InterruptedException {
        ListView rows = (ListView) list(chat).getRefreshableView();
        // A one-slot array, because the lambda passed to await cannot assign a local variable.
        View[] found = new View[1];
        await(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                // Each row's tv_chatcontent view carries its WXMessage as its tag; rows without
                // that view are skipped.
                View content = rows.getChildAt(i).findViewById(R.id.tv_chatcontent);
                if (content != null && which.test((WXMessage) content.getTag())) {
                    found[0] = content;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The device's media provider, as far as a camera intent to a file needs it: the file keeps its address. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // Answers the scan call with the path turned into a file Uri under EXTRA_STREAM, so
            // the camera file keeps its own address.
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return scanned;
        }

        /**
         * The remaining operations do nothing and return true, null or 0.
         */
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void opensOnItsRouteWithHistoryAndPullsOlderPagesOf50() throws Exception {
        // Sixty messages alternate between bob and the host account, timed 1,000,000 ms apart, so
        // m0 is the oldest and m59 the newest.
        for (int i = 0; i < 60; i++) {
            store(i % 2 == 0 ? "bob" : me, 0, "m" + i, 2, 1000000L * (i + 1));
        }
        ChatActivity chat = open("source=unknown");
        assertEquals("bob", chat.getTitle().toString());
        // The first page holds 50, so m0 to m9 are left out and the list runs from m10 to m59.
        assertEquals(50, shown(chat).size());
        assertEquals("m10", shown(chat).get(0).getContent());
        assertEquals("m59", last(chat).getContent());
        // Older messages remain, so pulling from the top is enabled.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list(chat).getMode());

        // Loads the next older page; only 10 are left, which brings the list to 60 and starts it
        // at m0.
        chat.onRefresh(list(chat));
        await(() -> shown(chat).size() == 60);
        assertEquals("m0", shown(chat).get(0).getContent());
        // Nothing older is left, so pulling is switched off.
        assertEquals(PullToRefreshBase.Mode.DISABLED, list(chat).getMode());
    }

    @Test
    public void withoutAHostAccountItRoutesToLogin() {
        // Built without open, so no host account is signed in for this test.
        Intent route = IntentRouter.createIntent(app, "wxsession?username=bob", null);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, route).setup().get();
        Intent login = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertTrue(IntentRouter.isHost(login, "login"));
        // the login screen left without signing in closes the chat
        shadowOf(chat).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertTrue(chat.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sendsTextAndRefusesAnEmptyOne() throws Exception {
        store("bob", 0, "hi alice", 2, System.currentTimeMillis());
        ChatActivity chat = open("source=unknown");
        EditText input = chat.findViewById(R.id.message_send_text);
        // Spaces alone count as empty and are refused with the empty-message toast.
        input.setText("  ");
        chat.findViewById(R.id.message_text_action).performClick();
        assertEquals(chat.getString(R.string.wx_not_support_send_empty_message), ShadowToast.getTextOfLatestToast());

        input.setText("hi bob");
        chat.findViewById(R.id.message_text_action).performClick();
        // The input is cleared at once; the await then waits for the last row to hold the text
        // with hasSend 2, the same value the seeded messages carry.
        assertEquals("", input.getText().toString());
        await(() -> "hi bob".equals(last(chat).getContent()) && last(chat).getHasSend() == 2);
    }

    @Test
    public void expressionGoesInAtTheCursorAndTheDeleteKeyTakesItOut() throws Exception {
        store("bob", 0, "hi alice", 2, System.currentTimeMillis());
        ChatActivity chat = open("source=unknown");
        // Opens the more panel; its first action shows the expression pager.
        chat.findViewById(R.id.message_more).performClick();
        GridView actions = chat.findViewById(R.id.more_action_list);
        actions.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.viewpager).getVisibility());

        EditText input = chat.findViewById(R.id.message_send_text);
        input.setText("ab");
        // Puts the cursor between a and b.
        input.setSelection(1);
        ViewPager pager = chat.findViewById(R.id.viewpager);
        GridView faces = ((ExpressionAdapter) pager.getAdapter()).getData().get(0);
        // Position 1 of the first page inserts "/:02" at the cursor, giving "a/:02b".
        faces.performItemClick(null, 1, 1);
        assertEquals("a/:02b", input.getText().toString());
        // Position 20 acts as the delete key and takes out the whole "/:02" before the cursor in
        // one press, leaving "ab".
        faces.performItemClick(null, 20, 20);
        assertEquals("ab", input.getText().toString());
    }

    @Test
    public void picturesFromCameraAndGalleryAreDownscaledSavedUploadedAndSent() throws Exception {
        store("bob", 0, "hi alice", 2, System.currentTimeMillis());
        ChatActivity chat = open("source=unknown");
        chat.findViewById(R.id.message_more).performClick();
        GridView actions = chat.findViewById(R.id.more_action_list);

        // The provider must be registered under the "media" authority before the camera action
        // runs.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        actions.performItemClick(null, 1, 1);
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The output Uri is a file path; a 1000 × 1800 PNG is written there in place of a real
        // photo.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        picture(photo, 1000, 1800);
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        await(() -> last(chat).getSubType() == 1 && last(chat).getHasSend() == 2);
        BitmapFactory.Options saved = new BitmapFactory.Options();
        saved.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(last(chat).getContent(), saved);
        // Both sides are divided by 3: 1000 becomes 333 and 1800 becomes 600, in the saved file
        // and in the message's recorded size.
        assertEquals(List.of(333, 600), List.of(saved.outWidth, saved.outHeight));
        assertEquals(List.of(333, 600), List.of(last(chat).getWidth(), last(chat).getHeight()));

        actions.performItemClick(null, 2, 2);
        Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File picked = new File(app.getCacheDir(), "picked.png");
        picture(picked, 200, 200);
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Three rows: the seeded message, the camera picture and the gallery picture.
        await(() -> shown(chat).size() == 3 && last(chat).getHasSend() == 2);
    }

    static void picture(File file, int width, int height) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void voiceIsSentOnReleaseCancelledBySlidingAndRefusedUnderASecond() throws Exception {
        store("bob", 0, "hi alice", 2, System.currentTimeMillis());
        ChatActivity chat = open("source=unknown");
        // Switches the text input to the hold-to-talk button.
        chat.findViewById(R.id.message_switch).performClick();
        View talk = chat.findViewById(R.id.message_send_voice);
        assertEquals(View.VISIBLE, talk.getVisibility());

        cancelledThenHeld(talk);
        await(() -> last(chat).getSubType() == 2 && last(chat).getHasSend() == 2);
        // The cancelled attempt added nothing, so only the held recording joins the seeded
        // message.
        assertEquals(2, shown(chat).size());

        // Pressed and released at once, well under the one-second minimum.
        touch(talk, MotionEvent.ACTION_DOWN, 100);
        touch(talk, MotionEvent.ACTION_UP, 100);
        assertEquals(chat.getString(R.string.wx_voice_record_time_too_short), ShadowToast.getTextOfLatestToast());
    }

    /** Slid away from the voice button and released, so nothing is sent; then held a second and released, not cancelled by it. */
    static void cancelledThenHeld(View talk) throws InterruptedException {
        touch(talk, MotionEvent.ACTION_DOWN, 100);
        // y of -100 lies above the button, which counts as sliding away.
        touch(talk, MotionEvent.ACTION_MOVE, -100);
        touch(talk, MotionEvent.ACTION_UP, -100);
        touch(talk, MotionEvent.ACTION_DOWN, 100);
        // Sleeping and idling together move both the wall clock and the looper clock 1100 ms
        // forward, past the one-second minimum.
        Thread.sleep(1100);
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        touch(talk, MotionEvent.ACTION_UP, 100);
    }

    private static void touch(View view, int action, float y) {
        // Down time, event time and x stay fixed; only y changes, which places the touch inside or
        // outside the view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
    }

    @Test
    public void aRecordingIsStoppedUnsentWhenTheScreenCloses() throws Exception {
        store("bob", 0, "hi alice", 2, System.currentTimeMillis());
        ChatActivity chat = open("source=unknown");
        chat.findViewById(R.id.message_switch).performClick();
        // the recording's 60 s timer runs as on a device
        System.setProperty("robolectric.useRealCountDownTimer", "true");
        touch(chat.findViewById(R.id.message_send_voice), MotionEvent.ACTION_DOWN, 100);
        // The screen is destroyed while the recording is still running.
        screen.pause().stop().destroy();
        Thread.sleep(1100);
        // 61 s runs past the recording's 60 s timer.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        System.clearProperty("robolectric.useRealCountDownTimer");
        // No toast and still only the seeded message in the store, so the recording was neither
        // reported nor sent.
        assertNull(ShadowToast.getLatestToast());
        assertEquals(1, WxDataManager.getInstance().loadMessageList(me, "bob", 0).size());
    }

    @Test
    public void messagesReceivedWhileOpenShowAndAVoicePlays() throws Exception {
        store("bob", 0, "hi alice", 2, System.currentTimeMillis());
        ChatActivity chat = open("source=unknown");
        // bob signs in again, so that his commands go out over his own connection
        bob = WangxinCoreTest.signInBob();
        WangxinCoreTest.sendFromBob(bob, "are you there?", "cnhhupan" + me);
        await(() -> "are you there?".equals(last(chat).getContent()));

        File sound = new File(app.getCacheDir(), "voice.amr");
        // Only a few header bytes; playback is simulated by ShadowMediaPlayer below, so the file
        // needs no real audio.
        Files.write(sound.toPath(), "#!AMR\n".getBytes());
        MessageItem voice = new MessageItem();
        voice.setMsgId(KeyUtil.generateUuid());
        voice.setSubType(2);
        voice.setMimeType("amr");
        voice.setContent(sound.getPath());
        voice.setPlayTime(2);
        // an upload reports its progress, so it needs a callback
        WXMsgSendHandler.sendMessage(bob, new IWxCallback() {
            public void onSuccess(Object... result) {
            }

            public void onError(int code, String info) {
            }

            public void onProgress(int progress) {
            }
        }, voice, "cnhhupan" + me, 10);
        await(() -> last(chat).getSubType() == 2);
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Catches each player the screen creates, so the test can check the first one is playing.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Every source reports a 2000 ms duration.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        View bubble = bubble(chat, m -> m.getSubType() == 2);
        bubble.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(players.get(0).isPlaying());
        // The bubble's first child holds the playing animation as its background.
        AnimationDrawable playing = (AnimationDrawable) ((ViewGroup) bubble).getChildAt(0).getBackground();
        assertTrue(playing.isRunning());
        // Three seconds runs past the 2000 ms duration, so playback ends and the animation stops.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(playing.isRunning());
    }

    @Test
    public void messageActionsCopyResendOpenALinkAndZoomAPicture() throws Exception {
        File photo = new File(app.getCacheDir(), "photo.png");
        picture(photo, 800, 800);
        // Seeded 3 s, 2 s and 1 s ago, so the rows run picture, link, then the message stored with
        // hasSend 3.
        store(me, 1, photo.getPath(), 2, System.currentTimeMillis() - 3000);
        store("bob", 0, "see http://detail.example/item?id=1", 2, System.currentTimeMillis() - 2000);
        WXMessage failed = store(me, 0, "did it go?", 3, System.currentTimeMillis() - 1000);
        ChatActivity chat = open("source=unknown");

        View unsent = bubble(chat, m -> m.getMsgId() == failed.getMsgId());
        // A long press opens the action popup, which offers resend for this message.
        unsent.performLongClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(View.VISIBLE, popup.findViewById(R.id.wangxin_popup_resend).getVisibility());
        popup.findViewById(R.id.wangxin_popup_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("did it go?", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        unsent.performLongClick();
        popup.findViewById(R.id.wangxin_popup_resend).performClick();
        // The resent message stays last and reaches hasSend 2.
        await(() -> last(chat).getMsgId() == failed.getMsgId() && last(chat).getHasSend() == 2);

        // a long press shows the popup and opens no link
        View link = bubble(chat, m -> m.getContent().startsWith("see"));
        // Held for one second on the looper clock, past the long-press delay.
        touch(link, MotionEvent.ACTION_DOWN, 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        touch(link, MotionEvent.ACTION_UP, 1);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());
        // A plain tap opens the link through the webview route with the address as its url
        // parameter.
        link.performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertTrue(IntentRouter.isHost(web, "webview"));
        assertTrue(IntentRouter.getParamValue(web, "url").startsWith("http://detail.example/item?id=1"));

        // Tapping the picture opens it in a zoom popup.
        bubble(chat, m -> m.getSubType() == 1).performClick();
        PopupWindow zoom = shadowOf(app).getLatestPopupWindow();
        assertTrue(zoom.isShowing());
        // the picture, larger than the screen, is fitted; a double tap zooms it twice, the next back
        ImageViewTouch picture = zoom.getContentView().findViewById(R.id.imageviewtouch);
        // The picture loads after the popup appears, so the test waits for a drawable.
        await(() -> picture.getDrawable() != null);
        doubleTap(zoom.getContentView());
        assertEquals(2f, picture.getScale(), 0.01f);
        doubleTap(zoom.getContentView());
        assertEquals(1f, picture.getScale(), 0.01f);
    }

    private static void doubleTap(View view) {
        // Four events 50 ms apart on the looper clock; the time comes from SystemClock, so the
        // gaps fall inside the double-tap window.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, 100, 0));
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        // One more second lets pending gesture timeouts run before the scale is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void productCardFromAnItemPageSendsItsActionOnlyWhenItHasOne() throws Exception {
        store("bob", 0, "hi alice", 2, System.currentTimeMillis() - 1000);
        ChatActivity plain = open("source=DETAIL&itemId=7&content=Teapot&money=9.90");
        // Without an action parameter no card is added, and only the seeded message shows.
        assertEquals(1, shown(plain).size());
        // Closed before the second open, which replaces screen.
        plain.finish();

        ChatActivity chat = open("source=DETAIL&itemId=7&content=Teapot&money=9.90&action=tmall://page.tm/itemDetail?id=7");
        // With an action the screen adds a product card, with subType -100.
        await(() -> last(chat).getSubType() == -100);
        View card = bubble(chat, m -> m.getSubType() == -100);
        // The card shows the content parameter as its text.
        assertEquals("Teapot", ((TextView) card).getText().toString());
        card.performClick();
        // Tapping the card sends its action address as a message, which the await waits to see
        // acknowledged.
        await(() -> "tmall://page.tm/itemDetail?id=7".equals(last(chat).getContent()) && last(chat).getHasSend() == 2);
    }
}
