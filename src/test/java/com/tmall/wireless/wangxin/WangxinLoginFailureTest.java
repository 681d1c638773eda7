/*
 * Checks the two ways a login fails, against a listening socket on loopback that never answers.
 * While the socket is open, connections sit in its backlog and get no reply, so the login can only
 * end by the timer; the first test advances the main looper's clock to find that timeout. Once it
 * is closed the connection is refused, and the failure arrives without waiting for the timer.
 */
package com.tmall.wireless.wangxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.mobileim.channel.IMChannel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A login the server never answers times out as -1000; one that fails reaches the listeners as
 * -1002.
 */
@RunWith(RobolectricTestRunner.class)
public class WangxinLoginFailureTest {
    private static ServerSocket silentServer;

    @BeforeClass
    public static void pointAtASilentServer() throws Exception {
        // Port 0 picks a free port; with a backlog of 5 connects succeed without accept ever being
        // called.
        silentServer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        System.setProperty("wangxin.server", "127.0.0.1:" + silentServer.getLocalPort());
        System.setProperty("wangxin.account.nick", "alice");
    }

    /**
     * JUnit makes a new instance per test, so each test reads only its own failures.
     */
    private final BlockingQueue<Integer> failures = new LinkedBlockingQueue<Integer>();

    private void login() throws InterruptedException {
        WangxinCoreTest.await(IMChannel::isBoundSuccess);
        WangxinAccountManager.getInstance().addLoginListener(new WangxinAccountManager.IWxLoginCallback() {
            public boolean onFail(int errorCode) {
                return failures.add(errorCode);
            }

            public boolean onLoginSuccess(String userId, String nickName) {
                // Success isn't expected here and records nothing.
                return false;
            }
        });
        WangxinAccountManager.getInstance().ssoLogin();
    }

    @Test
    public void unansweredLoginTimesOutAfterFifteenSeconds() throws Exception {
        login();
        // Lets the posted login work start before the clock is advanced.
        ShadowLooper.idleMainLooper();
        // After 14 s of looper time no failure has been reported; one more second brings the
        // timeout, so it fires between 14 s and 15 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertEquals(null, failures.peek());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Integer.valueOf(ITMWangxinConstants.LOGIN_FAIL_TIME_OUT), failures.peek());
        assertFalse(WangxinAccountManager.getInstance().isWxLogin());
    }

    @Test
    public void failedLoginIsReportedAsMinus1002() throws Exception {
        // Closed before login, so the connect fails at once and the wait below runs in real time.
        silentServer.close();
        login();
        WangxinCoreTest.await(() -> !failures.isEmpty());
        assertEquals(Integer.valueOf(ITMWangxinConstants.ERROR), failures.poll());
    }
}
