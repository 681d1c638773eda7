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
public class IntentRouter2Test {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void routeCarriesItsPageAndParametersInEveryForm() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", "shop a&b");
        params.put("orderId", null);
        String tracked = TMStaUtil.createTrackedAction("wxsession", null, "0", "WangXinContacts", 0);
        Intent[] forms = {IntentRouter2.createIntent(app, "wxsession", params),
                IntentRouter2.createIntent(app, tracked, params),
                IntentRouter2.createIntent(app, "tmall://page.tm/wxsession?" + IntentRouter2.buildQueryString(params))};
        for (Intent intent : forms) {
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(app.getPackageName(), intent.getPackage());
            assertTrue(IntentRouter2.isHost(intent, "wxsession"));
            assertFalse(IntentRouter2.isHost(intent, "wxsessionList"));
            assertEquals("shop a&b", IntentRouter2.getParamValue(intent, "username"));
            assertEquals("", IntentRouter2.getParam(intent, "orderId", ""));
        }
        assertEquals("0.0.WangXinContacts.0", IntentRouter2.getParamValue(forms[1], "spm"));
    }

    @Test
    public void pagesOfTheLargerAppAndOtherAddresses() {
        Intent home = IntentRouter2.createIntent(app, "home", null);
        assertEquals("tmall://page.tm/home", home.getDataString());
        assertNull(app.getPackageManager().resolveActivity(home, 0));

        String web = "http://detail.example/item.htm?id=1";
        Intent webview = IntentRouter2.createIntent(app, web);
        assertTrue(IntentRouter2.isHost(webview, "webview"));
        assertEquals(web, IntentRouter2.getParamValue(webview, "url"));
        assertNull(IntentRouter2.createIntent(app, "www.example.com"));
        assertNull(IntentRouter2.createIntent(app, "tmall://elsewhere/wxsession"));
    }
}
