package com.tmall.wireless.wangxin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import imserver.ImServer;
import unnamed.IntentRouter;

/**
 * The start (README): Robolectric is the host. It starts the IM server stand-in on a loopback
 * port and points the client at it, creates the Application the manifest names (as HostApplication,
 * which does Android's part of binding the channel service) and opens the activity the manifest marks MAIN/LAUNCHER
 * at once, in touch mode as on a device, then prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    private static ImServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // a stand-in run alone is used when the setting names it
        if (System.getProperty("wangxin.server") == null) {
            server = new ImServer(0);
            System.setProperty("wangxin.server", server.getAddress());
        }
        System.out.println("IM server stand-in at " + System.getProperty("wangxin.server"));
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application up: " + app.getClass().getName());
        // the launcher activity, or with the setting wangxin.contact the chat with that contact (route wxsession)
        String contact = System.getProperty("wangxin.contact");
        Intent open = contact == null
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName())
                : IntentRouter.createIntent(app, "wxsession", Collections.singletonMap("username", contact));
        List<ResolveInfo> screens = app.getPackageManager().queryIntentActivities(open, 0);
        if (screens.isEmpty()) {
            System.out.println("no activity in the manifest for " + open);
            return;
        }
        Class<? extends Activity> screen = Class.forName(screens.get(0).activityInfo.name).asSubclass(Activity.class);
        // opened at once after the Application, as on a device: the channel service is still binding
        Activity activity = Robolectric.buildActivity(screen, open).setup().get();
        // the screen loads as on a device
        run(80);
        System.out.println("screen: " + screen.getSimpleName() + " \"" + activity.getTitle() + "\"");
        print(activity.getWindow().getDecorView());
    }

    /** Runs the main looper with real time, for tenths of a second. */
    private static void run(int tenths) throws InterruptedException {
        for (int i = 0; i < tenths; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
