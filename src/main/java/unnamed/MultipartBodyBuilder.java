/*
 * Sends a multipart/form-data POST built from text and file parts, and hands the reply on as bytes
 * and, when a callback is set, as a UTF-8 string. build does the whole request on the calling
 * thread and returns null on any failure. execute wraps build and reports the outcome to the
 * callback. doRequest routes the superclass's run through execute, so a queued task reports the
 * same way as a direct call.
 */
package unnamed;

import com.alibaba.mobileim.channel.event.IWxCallback;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A multipart/form-data POST of text parts (name to value) and file parts (name to path); the
 * reply goes to the callback as a string.
 */
public class MultipartBodyBuilder extends HttpRequestTask {
    private static final String TAG = MultipartBodyBuilder.class.getSimpleName();

    /**
     * Must not be null, since build iterates it without a check; entries whose value is null are
     * skipped.
     */
    private final Map<String, String> params;
    /**
     * May be null for a request with no files; each value is a file path.
     */
    private final Map<String, String> files;

    /**
     * No files and no callback, so only the returned bytes tell the result.
     */
    public MultipartBodyBuilder(Map<String, String> params, String url) {
        this(params, null, null, url);
    }

    public MultipartBodyBuilder(Map<String, String> params, Map<String, String> files, IWxCallback callback, String url) {
        super(callback, url);
        this.params = params;
        this.files = files;
    }

    /** Posts the parts and returns the reply, or null when there is none with status 200. */
    public byte[] build() {
        HttpClient client = createHttpClient();
        // Without a client no request is made, and because this returns before the try, there is
        // no connection manager to shut down.
        if (client == null) {
            return null;
        }
        try {
            MultipartEntity entity = new MultipartEntity();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getValue() != null) {
                    entity.addPart(param.getKey(), new StringBody(param.getValue(), StandardCharsets.UTF_8));
                }
            }
            if (files != null) {
                for (Map.Entry<String, String> file : files.entrySet()) {
                    // A path that can't be read fails when the entity is written during execute;
                    // FileNotFoundException is an IOException, so build then returns null.
                    entity.addPart(file.getKey(), new FileBody(new File(file.getValue())));
                }
            }
            HttpPost post = new HttpPost(url);
            post.setHeader("User-Agent", userAgent);
            post.setEntity(entity);
            HttpResponse response = client.execute(post);
            // Any status other than 200, even another 2xx, is treated as failure.
            if (response.getStatusLine().getStatusCode() != 200) {
                WxLog.warn(TAG, "status " + response.getStatusLine().getStatusCode() + " URL:" + url);
                return null;
            }
            return EntityUtils.toByteArray(response.getEntity());
        } catch (IOException e) {
            WxLog.warn(TAG, e);
            // Only IOException is caught; a runtime exception propagates, but the finally block
            // still shuts the client down.
            return null;
        } finally {
            // Runs on every path inside the try, so each call's client is released whether it
            // returns bytes, returns null or throws.
            client.getConnectionManager().shutdown();
        }
    }

    /** Posts the parts, tells the callback of the reply or the failure, and returns the reply. */
    public byte[] execute() {
        byte[] reply = build();
        if (callback != null) {
            if (reply == null) {
                // A null reply covers every failure in build, so the callback gets this one code
                // whatever went wrong.
                callback.onError(8, "");
            } else {
                callback.onSuccess(new String(reply, StandardCharsets.UTF_8));
            }
        }
        return reply;
    }

    @Override
    protected byte[] doRequest() {
        return execute();
    }
}
