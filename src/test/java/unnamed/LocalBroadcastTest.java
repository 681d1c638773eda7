/*
 * Registers a receiver through LocalBroadcastManager from an Activity and sends through the
 * Application, checking that the two reach the same manager. Only the action in the filter is
 * delivered, and nothing arrives after the receiver is unregistered.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts screen listens, and the account receiver answers, through the support library's
 * LocalBroadcastManager: one from the screen, the other from the application.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalBroadcastTest {
    @Test
    public void receiverOfTheScreenHearsTheSenderOfTheApplication() {
        final List<Integer> unread = new ArrayList<Integer>();
        BroadcastReceiver contacts = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The default of -1 would show an intent that arrived without the extra.
                unread.add(intent.getIntExtra("unreadNumber", -1));
            }
        };
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        LocalBroadcastManager.getInstance(screen).registerReceiver(contacts, new IntentFilter("com.tmall.wireless.wangxin.NEW_MESSAGE"));

        Intent answer = new Intent("com.tmall.wireless.wangxin.NEW_MESSAGE").putExtra("unreadNumber", 3);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(answer);
        // The filter does not list this action, so it must add nothing to unread.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("com.tmall.wireless.wangxin.LOGOUT_BROADCAST"));
        // sendBroadcast only queues delivery on the main looper, and idling it delivers the queued
        // intents.
        shadowOf(Looper.getMainLooper()).idle();
        LocalBroadcastManager.getInstance(screen).unregisterReceiver(contacts);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(answer);
        // Idling again makes sure the send after unregistering was dropped rather than merely
        // pending.
        shadowOf(Looper.getMainLooper()).idle();

        // Only the first answer, with its extra of 3, was delivered.
        assertEquals(List.of(3), unread);
    }
}
