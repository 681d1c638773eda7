package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tmall.wireless.core.TMBaseIntent;

import java.util.Collections;
import java.util.Map;

/**
 * The host's page router. A page is opened by a view intent on tmall://page.tm/&lt;page&gt;?&lt;query&gt;,
 * limited to this app; the activity whose intent filter names the page receives it, and reads its
 * parameters from the query. A web address opens the "webview" page with it as "url".
 */
public class IntentRouter {
    private static final String SCHEME = "tmall";
    private static final String PAGE_HOST = "page.tm";

    private static Uri.Builder appendQuery(Uri.Builder builder, Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // A parameter without a value is left out, so its reader gets its default.
                if (param.getValue() != null) {
                    builder.appendQueryParameter(param.getKey(), param.getValue());
                }
            }
        }
        return builder;
    }

    public static String buildQueryString(Map<String, String> params) {
        return appendQuery(new Uri.Builder(), params).build().getEncodedQuery();
    }

    /**
     * page may carry a query of its own, as TMStaUtil.createTrackedAction gives it.
     */
    public static TMBaseIntent createIntent(Context context, String page, Map<String, String> params) {
        Uri.Builder uri = Uri.parse(SCHEME + "://" + PAGE_HOST + "/" + page).buildUpon();
        return createIntent(context, appendQuery(uri, params).build().toString());
    }

    /**
     * Null for an address that is neither a page nor on the web.
     */
    public static TMBaseIntent createIntent(Context context, String url) {
        Uri uri = Uri.parse(url);
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            return createIntent(context, "webview", Collections.singletonMap("url", url));
        }
        if (!SCHEME.equals(uri.getScheme()) || !PAGE_HOST.equals(uri.getHost())) {
            return null;
        }
        TMBaseIntent intent = new TMBaseIntent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        return intent;
    }

    public static boolean isHost(Intent intent, String page) {
        Uri uri = intent.getData();
        return uri != null && PAGE_HOST.equals(uri.getHost()) && ("/" + page).equals(uri.getPath());
    }

    /**
     * Null when the intent's address has no such parameter.
     */
    public static String getParamValue(Intent intent, String key) {
        Uri uri = intent.getData();
        return uri == null ? null : uri.getQueryParameter(key);
    }

    public static String getParam(Intent intent, String key, String defaultValue) {
        String value = getParamValue(intent, key);
        return value == null ? defaultValue : value;
    }
}
