/*
 * Checks how TMActivity delivers codes given to sendMessage, using two subclasses that stand in
 * for the chat and contacts screens and record what reaches handleMessageDelegate and
 * handleMessage. The first test expects codes sent from a worker thread and from the main thread
 * to arrive in order once the main looper is idled. The second test expects a code still queued
 * when the activity is destroyed never to arrive.
 */
package com.tmall.wireless.module;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TMActivityTest {
    /** The chat screen's shape: every code in handleMessage, none in handleMessageDelegate. */
    public static class ChatShape extends TMActivity implements Handler.Callback {
        /**
         * Each delivery is appended in order, so the assertions compare the whole sequence and not
         * just membership.
         */
        final List<String> handled = new ArrayList<String>();

        @Override
        public boolean handleMessage(Message msg) {
            handled.add("handleMessage " + msg.what + " " + msg.obj);
            return false;
        }

        @Override
        protected boolean handleMessageDelegate(int what, Object obj) {
            return false;
        }
    }

    /** The contacts screen's shape: 5 in handleMessageDelegate, which leaves it to handleMessage too. */
    public static class ContactsShape extends ChatShape {
        @Override
        protected boolean handleMessageDelegate(int what, Object obj) {
            if (what == 5) {
                // Only code 5 is recorded here; the expected list shows handleMessage receiving 5
                // right after it, because the delegate returns false.
                handled.add("delegate 5");
            }
            return false;
        }
    }

    @Test
    public void sendMessageReachesEachShapesCasesOnTheMainThread() throws Exception {
        final ChatShape chat = Robolectric.buildActivity(ChatShape.class).setup().get();
        // Sent from a separate thread; join makes sure the send has happened before the main
        // looper is idled below.
        Thread callback = new Thread(() -> chat.sendMessage(1005, null));
        callback.start();
        callback.join();
        ContactsShape contacts = Robolectric.buildActivity(ContactsShape.class).setup().get();
        contacts.sendMessage(5, "row");
        contacts.sendMessage(1009, null);
        // The queued codes run here, and the assertions below check what reached each activity.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("handleMessage 1005 null"), chat.handled);
        assertEquals(List.of("delegate 5", "handleMessage 5 row", "handleMessage 1009 null"), contacts.handled);
    }

    @Test
    public void codesStillQueuedAtDestroyAreDropped() {
        ActivityController<ChatShape> controller = Robolectric.buildActivity(ChatShape.class).setup();
        controller.get().sendMessage(1002, null);
        // Destroyed before the looper runs, so 1002 is still queued when the activity goes away.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(true, controller.get().isDestroy());
        assertEquals(List.of(), controller.get().handled);
    }
}
