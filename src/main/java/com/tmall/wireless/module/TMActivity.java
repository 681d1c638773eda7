package com.tmall.wireless.module;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.taobao.statistic.TBS;

/**
 * The host's base page. It makes the page's model, records each showing of the page with the
 * statistics SDK, and carries sendMessage codes to the main thread.
 */
public class TMActivity extends Activity {
    protected TMModel model;
    private boolean destroyed;

    /**
     * A code goes first to handleMessageDelegate; when that leaves it (returns false), a page that
     * is a Handler.Callback gets it in handleMessage.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (!handleMessageDelegate(msg.what, msg.obj) && TMActivity.this instanceof Handler.Callback) {
                ((Handler.Callback) TMActivity.this).handleMessage(msg);
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createModelDelegate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        String pageName = model == null ? getPageName() : model.getCustomPageNameByModelData(getPageName());
        TBS.Page.enter(pageName, createPageSpmB());
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Meizu's Flyme bar has no counterpart here; pages call it through super.
     */
    protected void setMeizuTheme(boolean meizuStyle) {
    }

    public void setAndroidActionBarTitle(int titleId) {
        setTitle(titleId);
    }

    public void setActionBarTitle(String title) {
        setTitle(title);
    }

    public String getPageName() {
        return getClass().getSimpleName();
    }

    public String createPageSpmB() {
        return "0";
    }

    /**
     * Sets model; a page that has one overrides it.
     */
    public void createModelDelegate() {
    }

    /**
     * Handles a code sent with sendMessage; false leaves it to the page's handleMessage.
     */
    protected boolean handleMessageDelegate(int what, Object obj) {
        return false;
    }

    /**
     * May be called from any thread; the code is handled on the main thread, never after onDestroy.
     */
    public void sendMessage(int what, Object obj) {
        handler.obtainMessage(what, obj).sendToTarget();
    }

    public boolean isDestroy() {
        return destroyed;
    }
}
