/*
 * Fetches a URL over HTTP GET with Apache HttpClient in two modes. awaitBytes collects the body in
 * an in-memory buffer and tries twice, with a one-second pause after each failure. On the second
 * try it sends a Range header from the byte count already kept and reports percentage progress to
 * the callback. doRequest reads the reply as UTF-8 text and hands the joined string to the
 * callback, repeating once before reporting an error code. Every constructor appends an appId
 * query parameter, and the buffer, downloaded count and retried flag carry over between attempts
 * of the same instance.
 */
package unnamed;

import static unnamed.WxLog.debug;
import static unnamed.WxLog.error;
import static unnamed.WxLog.verbose;
import static unnamed.WxLog.warn;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.event.IWxCallback;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class HttpDownloader extends HttpRequestTask {
    private static final String logTag = HttpDownloader.class.getSimpleName();

    /**
     * Collects the body across attempts; set to null after the body is handed to onSuccess in the
     * unknown-size case, after which awaitBytes returns null.
     */
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    /**
     * Count of bytes already in buffer, used for the Range header on a later attempt and for
     * progress.
     */
    private long downloaded = 0;
    /**
     * Limits doGetRequest to two attempts.
     */
    private boolean retried;

    public HttpDownloader(String url) {
        super(null, appendAppId(url));
    }

    public HttpDownloader(String url, IWxCallback jsonInterpret) {
        super(jsonInterpret, appendAppId(url));
    }

    public HttpDownloader(String url, Map<String, String> params, IWxCallback callback) {
        super(callback, buildParamUrl(url, params));
    }

    private static String buildParamUrl(String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(url);

        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (!TextUtils.isEmpty(e.getValue())) {
                    try {
                        sb.append("&").append(e.getKey()).append("=").append(URLEncoder.encode(e.getValue(), "UTF-8"));
                    } catch (UnsupportedEncodingException e1) {
                    }
                }
            }
        }

        return appendAppId(sb.toString());
    }

    /**
     * The url is trimmed, and any '?' in it decides between '&' and '?'; a null url is returned
     * unchanged.
     */
    private static String appendAppId(String url) {
        if (url != null && url.indexOf("?") != -1) {
            url = url.trim() + "&appId=" + appType;
        } else if (url != null) {
            url = url.trim() + "?appId=" + appType;
        }
        return url;
    }

    @Override
    public byte[] doRequest() {
        // Results reach the caller only through callback.onSuccess or callback.onError.
        doGetRequest();
        return null;
    }

    public byte[] awaitBytes() {
        int retryTime = 1;
        byte[] result = null;

        // a failed attempt is retried once, with a pause after each failure
        while (!requestResource(url)) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
            }
            // After the second failure this returns null, even if the first attempt left partial
            // bytes in buffer.
            if (retryTime-- <= 0) {
                return result;
            }
        }

        // buffer is null when requestResource already handed the body to onSuccess because no size
        // was known.
        if (buffer != null) {
            try {
                // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
                // collected bytes.
                buffer.close();
                result = buffer.toByteArray();
            } catch (IOException e) {
                ;
            }
        }
        return result;
    }

    private boolean requestResource(String url) {
        verbose("http_time", "internalRequestResource begin, url:" + url);
        boolean success = false;
        InputStream is = null;

        // An empty url gives false, which awaitBytes still retries once.
        if (!TextUtils.isEmpty(url)) {
            HttpClient httpClient = createHttpClient();

            if (httpClient == null) {
                return false;
            }

            try {
                HttpGet httpGet = new HttpGet(url.trim());
                httpGet.setHeader("User-Agent", userAgent);
                httpGet.setHeader("Accept-encoding", "gzip");
                // Resumes after the bytes kept from an earlier failed attempt.
                if (downloaded > 0) {
                    httpGet.addHeader("Range", "bytes=" + downloaded + "-");
                }

                HttpResponse httpResponse = httpClient.execute(httpGet);
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                // Only 200 and 206 count as success; any other status returns false and leaves
                // buffer as it is.
                if (statusCode == 200 || statusCode == 206) {
                    // The size is read only when a callback exists, so without one it stays 0.
                    float totaleSize = 0;
                    if (callback != null) {
                        /* Read the download size; fall back to the Content-Length header when ContentLength is missing */
                        Header[] headers = httpResponse.getHeaders("ContentLength");
                        if (headers == null || headers.length <= 0) {
                            headers = httpResponse.getHeaders("Content-Length");
                        }
                        if (headers != null && headers.length > 0) {
                            // The last all-digit header value wins, and non-numeric values are
                            // ignored.
                            for (Header tmp : headers) {
                                String value = tmp.getValue();
                                if (value != null && TextUtils.isDigitsOnly(value)) {
                                    totaleSize = Float.parseFloat(value);
                                }
                            }
                        }
                    }
                    // A 200 after a resumed request carries the whole body, so the partial bytes
                    // are discarded so that they are not counted twice.
                    if (statusCode == 200 && downloaded != 0) {
                        downloaded = 0;
                        buffer.reset();
                    }
                    // A 206 answer's length counts only the bytes that follow those already kept.
                    if (statusCode == 206 && totaleSize > 0) {
                        totaleSize += downloaded;
                    }

                    HttpEntity entity = httpResponse.getEntity();
                    if (callback != null && totaleSize > 0) {
                        // Initial progress after a resume; for example 400 bytes kept of 1000
                        // reports 40.
                        callback.onProgress((int) (downloaded / totaleSize * 100));
                    }

                    is = entity.getContent();
                    Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
                    if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                        is = new GZIPInputStream(new BufferedInputStream(is));
                    }

                    // Smaller reads when a callback exists give more frequent progress checks.
                    int bufferSiz = 1024;
                    if (callback != null) {
                        bufferSiz = 256;
                    }
                    byte buf[] = new byte[bufferSiz];
                    int len = 0;
                    // Progress fires about every twentieth of the total. For a 1000-byte total the
                    // step is 50, so roughly every 5%; a total under 20 gives a step of 0 and
                    // progress after every read.
                    int progressStep = (int) (totaleSize / 20.0);
                    int interValDownloadSum = 0;

                    while ((len = is.read(buf)) != -1) {
                        interValDownloadSum += len;
                        buffer.write(buf, 0, len);
                        downloaded += len;

                        if (callback != null && totaleSize > 0 &&
                                (interValDownloadSum >= progressStep || downloaded >= totaleSize)) {
                            callback.onProgress((int) (downloaded / totaleSize * 100));
                            interValDownloadSum = 0;
                        }
                    }

                    // With no known size, the body goes to onSuccess as a string in the platform
                    // default charset. With a known size nothing is delivered here, and the bytes
                    // come back only through awaitBytes.
                    if (totaleSize == 0) {
                        if (callback != null) {
                            buffer.close();
                            callback.onSuccess(new String(buffer.toByteArray()));
                            buffer = null;
                        }
                    }

                    verbose("http_time", "internalRequestResource end, url:" + url);
                    success = true;
                }
            } catch (ClientProtocolException e) {
                warn(logTag, e);
            } catch (IOException e) {
                warn(logTag, e);
            } catch (IllegalArgumentException e) {
                warn(logTag, e);
            } catch (Exception e) {
                warn(logTag, e);
            } catch (OutOfMemoryError e) {
                warn(logTag, e);
            } catch (AssertionError e) {
                ;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
                if (httpClient != null) {
                    try {
                        httpClient.getConnectionManager().shutdown();
                    } catch (AssertionError e) {
                    }
                }
            }
        }
        return success;
    }

    private void doGetRequest() {
        verbose("http_time", "doHttpRequestGet begin, url:" + url);
        HttpClient httpClient = createHttpClient();
        if (null == httpClient) {
            return;
        }
        InputStream in = null;
        BufferedReader bufferedReader = null;
        int errCode = 0;

        try {
            HttpGet httpGet = new HttpGet(url);
            httpGet.setHeader("User-Agent", userAgent);
            httpGet.setHeader("Accept-encoding", "gzip");

            HttpResponse httpResponse = httpClient.execute(httpGet);
            int statusCode = httpResponse.getStatusLine().getStatusCode();

            // A non-200 status sets error 255 and falls through to the retry logic below.
            if (statusCode != 200) {
                errCode = 255;
                warn(logTag, "response.getStatusLine().getStatusCode() + " + httpResponse.getStatusLine().getStatusCode() + "URL:"
                        + url);
            } else {
                HttpEntity entity = httpResponse.getEntity();
                in = entity.getContent();
                Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
                if (contentEncoding != null) {
                    if (contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                        in = new GZIPInputStream(new BufferedInputStream(in));
                    }
                }

                // readLine drops line breaks, so a body of "a\nb" is delivered as "ab".
                bufferedReader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                StringBuilder buildData = new StringBuilder();
                String nextLine = null;

                while ((nextLine = bufferedReader.readLine()) != null) {
                    buildData.append(nextLine);
                }
                debug(logTag, buildData.toString());
                if (callback != null) {
                    callback.onSuccess(buildData.toString());
                }
                // Returning here skips the retry and error logic, while the finally block still
                // closes everything.
                return;
            }
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is caught before IOException, its superclass, so timeouts get
            // 9 rather than 8. An AssertionError leaves errCode at 0.
            errCode = 9;
            warn(logTag, "SocketTimeoutException", e);
        } catch (ClientProtocolException e) {
            errCode = 8;
            warn(logTag, "ClientProtocolException", e);
        } catch (IOException e) {
            errCode = 8;
            warn(logTag, "IOException", e);
        } catch (IllegalArgumentException e) {
            errCode = 6;
            warn(logTag, "IllegalArgumentException", e);
        } catch (Exception e) {
            errCode = 8;
            warn(logTag, "Exception", e);
        } catch (OutOfMemoryError e) {
            errCode = 12;
            error(logTag, "OutOfMemoryError", e);
        } catch (AssertionError e) {
            ;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e2) {
                }
            }
            if (httpClient != null) {
                try {
                    httpClient.getConnectionManager().shutdown();
                } catch (AssertionError e) {
                }
            }
        }
        verbose("http_time", "doHttpRequestGet end, url:" + url);
        // The first failure recurses once; the second reports its own errCode. For example, a
        // timeout followed by a 404 ends in onError(255, "").
        if (retried) {
            if (callback != null) {
                callback.onError(errCode, "");
            }
        } else {
            retried = true;
            doGetRequest();
        }
    }
}
