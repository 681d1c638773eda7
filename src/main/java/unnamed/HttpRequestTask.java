/*
 * Base for request tasks: run first reports progress 0 to the callback, when one is set, then
 * calls the subclass's doRequest and drops the bytes it returns. userAgent and appType are static,
 * so one configure call sets them for every task; createHttpClient builds a client for subclasses
 * to use.
 */
package unnamed;

import com.alibaba.mobileim.channel.event.IWxCallback;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * HTTP 请求任务。
 */
public abstract class HttpRequestTask implements Runnable {
    protected static String userAgent;

    protected static byte appType;

    protected IWxCallback callback;

    protected String url;

    protected HttpRequestTask(IWxCallback jsonInterpret, String url) {
        this.callback = jsonInterpret;
        this.url = url;
    }

    public static void configure(String userAgent, byte appType) {
        HttpRequestTask.userAgent = userAgent;
        HttpRequestTask.appType = appType;
    }

    protected HttpRequestTask() {
    }

    @Override
    public void run() {
        if (this.callback != null) {
            this.callback.onProgress(0);
        }
        doRequest();
    }

    protected HttpClient createHttpClient() {
        HttpClient client;
        try {
            client = new DefaultHttpClient();
            // Both timeouts are 30000 ms, for connecting and for reading. Any exception while
            // building the client yields null, so callers must check for it.
            client.getParams().setParameter("http.connection.timeout", 30000);
            client.getParams().setParameter("http.socket.timeout", 30000);
        } catch (Exception e) {
            client = null;
        }
        return client;
    }

    protected abstract byte[] doRequest();
}
