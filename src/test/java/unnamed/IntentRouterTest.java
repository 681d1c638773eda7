package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.tmall.wireless.util.TMStaUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class IntentRouterTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void routeCarriesItsPageAndParametersInEveryForm() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The space and ampersand survive only if the query string is encoded on the way in and
        // decoded on the way out.
        params.put("username", "shop a&b");
        // A null value must come back as the default passed to getParam, here empty.
        params.put("orderId", null);
        String tracked = TMStaUtil.createTrackedAction("wxsession", null, "0", "WangXinContacts", 0);
        Intent[] forms = {IntentRouter.createIntent(app, "wxsession", params),
                IntentRouter.createIntent(app, tracked, params),
                IntentRouter.createIntent(app, "tmall://page.tm/wxsession?" + IntentRouter.buildQueryString(params))};
        for (Intent intent : forms) {
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(app.getPackageName(), intent.getPackage());
            assertTrue(IntentRouter.isHost(intent, "wxsession"));
            // isHost compares the whole host, so wxsessionList, which only begins with wxsession,
            // must not match.
            assertFalse(IntentRouter.isHost(intent, "wxsessionList"));
            assertEquals("shop a&b", IntentRouter.getParamValue(intent, "username"));
            assertEquals("", IntentRouter.getParam(intent, "orderId", ""));
        }
        // Only the tracked form carries an spm value, and it is read back as
        // 0.0.WangXinContacts.0.
        assertEquals("0.0.WangXinContacts.0", IntentRouter.getParamValue(forms[1], "spm"));
    }

    @Test
    public void pagesOfTheLargerAppAndOtherAddresses() {
        Intent home = IntentRouter.createIntent(app, "home", null);
        assertEquals("tmall://page.tm/home", home.getDataString());
        // The intent for home is built with its tmall address, but no activity in this app
        // resolves it.
        assertNull(app.getPackageManager().resolveActivity(home, 0));

        String web = "http://detail.example/item.htm?id=1";
        // A web address is wrapped in the webview page, and the whole address becomes its url
        // parameter.
        Intent webview = IntentRouter.createIntent(app, web);
        assertTrue(IntentRouter.isHost(webview, "webview"));
        assertEquals(web, IntentRouter.getParamValue(webview, "url"));
        // Neither an address without a scheme nor a tmall address with another host yields an
        // intent; both give null.
        assertNull(IntentRouter.createIntent(app, "www.example.com"));
        assertNull(IntentRouter.createIntent(app, "tmall://elsewhere/wxsession"));
    }
}
