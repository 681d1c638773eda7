/*
 * Calls the chat entry points with a plain Activity standing for a page of the larger app. Each
 * check reads back the data URI of the activity the call started, through Robolectric's record of
 * started activities.
 */
package com.tmall.wireless.wangxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;

import com.tmall.wireless.wangxin.utils.WangXinUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An item, shop or order page opens the chat page with its parameters; the degraded path opens the
 * web chat.
 */
@RunWith(RobolectricTestRunner.class)
public class WangxinControlerTest {
    /** The page of the larger app that opens the chat, such as an item page. */
    private final Activity page = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Takes the next recorded start off Robolectric's queue, so consecutive calls read the started
     * intents in order.
     */
    private Uri next() {
        return shadowOf(page).getNextStartedActivity().getData();
    }

    @Test
    public void itemPageOpensTheChatPageWithItsParameters() {
        // By position the arguments give the seller bob, item 42 and order 7; SOURCE_ORDER comes
        // back as source BOUGHT.
        WangxinControler.getInstance().gotoWangxinAppWithChatFenliu(page, "bob", "42", "7", "paid", null, null,
                WangxinControler.SOURCE_ORDER);
        Uri chat = next();
        assertEquals("/wxsession", chat.getPath());
        assertEquals("bob", chat.getQueryParameter("username"));
        assertEquals("42", chat.getQueryParameter("itemId"));
        assertEquals("7", chat.getQueryParameter("orderId"));
        assertEquals("BOUGHT", chat.getQueryParameter("source"));
    }

    @Test
    public void shopPageWithoutAnItemSendsNoItemId() {
        WangxinControler.getInstance().gotoWangxinAppWithChatFenliu(page, "bob", null, null, null, null, null,
                WangxinControler.SOURCE_SHOP);
        // A null item id leaves the parameter out altogether, so the lookup returns null.
        assertNull(next().getQueryParameter("itemId"));
    }

    @Test
    public void webChatOpensTheDialogWithTheSellerOrTheRecentContacts() {
        WangxinControler.getInstance().startWapWangxin(page, "bob", null, "7");
        Uri web = next();
        assertEquals("/webview", web.getPath());
        // The web page opens on a fragment naming the seller bob and the order 7.
        assertTrue(web.getQueryParameter("url").endsWith("?#!dialog-bob---7"));
        WangXinUtils.startWapWangxin(page);
        // The variant without a seller opens the recent contacts, with crash=true in the query.
        assertTrue(next().getQueryParameter("url").endsWith("?&crash=true#!lateConts"));
    }
}
