/*
 * On first getInstance, creates one started HandlerThread and a Handler bound to its looper, so
 * work posted from anywhere runs one job at a time on that background thread.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class WxHandlerThread {

    private Handler handler;

    private static class InstanceHolder {
        private static final WxHandlerThread instance = new WxHandlerThread();
    }

    public static WxHandlerThread getInstance() {
        return InstanceHolder.instance;
    }

    private WxHandlerThread() {
        initThread();
    }

    public Handler getHandler() {
        return handler;
    }

    public Looper getLooper() {
        return handler.getLooper();
    }

    private void initThread() {
        HandlerThread imp = new HandlerThread("WxThreadHandler");
        imp.start();
        handler = new Handler(imp.getLooper());
    }

}
