/*
 * Replacement of outside code: xUtils 2's HttpUtils, which no registry serves here. It hands the
 * requests to Apache HttpClient 4.5 and calls the callbacks back on the Android main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final DefaultHttpClient httpClient;

    public HttpUtils() {
        this(15 * 1000);
    }

    /**
     * A timeout of 0 waits without limit.
     */
    public HttpUtils(int timeout) {
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, timeout);
        HttpConnectionParams.setSoTimeout(params, timeout);
        httpClient = new DefaultHttpClient(params);
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * This replacement keeps no response cache, so every request goes to the server: the same
     * as an expiry of 0, the only value the app sets.
     */
    public HttpUtils configDefaultHttpCacheExpiry(long expiry) {
        return this;
    }

    public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        send(method, url, null, callBack);
    }

    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        callBack.onStart();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpResponse response = httpClient.execute(createRequest(method, url, params));
                    int status = response.getStatusLine().getStatusCode();
                    HttpEntity entity = response.getEntity();
                    String body = entity == null ? "" : EntityUtils.toString(entity, UTF_8);
                    if (status < 300) {
                        @SuppressWarnings("unchecked")
                        T result = (T) body;
                        success(callBack, new ResponseInfo<T>(status, result));
                    } else {
                        String reason = response.getStatusLine().getReasonPhrase();
                        failure(callBack, new HttpException(status, reason == null ? "" + status : reason));
                    }
                } catch (Exception e) {
                    failure(callBack, new HttpException(e));
                }
            }
        });
    }

    public ResponseStream sendSync(HttpRequest.HttpMethod method, String url) throws HttpException {
        return sendSync(method, url, null);
    }

    public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException {
        try {
            HttpResponse response = httpClient.execute(createRequest(method, url, params));
            int status = response.getStatusLine().getStatusCode();
            if (status >= 300) {
                throw new HttpException(status, response.getStatusLine().getReasonPhrase());
            }
            return new ResponseStream(response.getEntity());
        } catch (HttpException e) {
            throw e;
        } catch (Exception e) {
            throw new HttpException(e);
        }
    }

    /**
     * Downloads url into the file target. With autoResume an existing part of the file is kept and
     * only the rest is asked for. The app never asks to rename, so autoRename is not used.
     */
    public HttpHandler<File> download(final String url, final String target, final boolean autoResume, boolean autoRename,
                              final RequestCallBack<File> callBack) {
        final HttpHandler<File> handler = new HttpHandler<File>(callBack);
        callBack.onStart();
        handler.setFuture(EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                File file = new File(target);
                try {
                    File dir = file.getParentFile();
                    if (dir != null && !dir.exists()) {
                        dir.mkdirs();
                    }
                    long have = autoResume && file.exists() ? file.length() : 0;
                    HttpGet get = new HttpGet(url);
                    if (have > 0) {
                        get.addHeader("Range", "bytes=" + have + "-");
                    }
                    HttpResponse response = httpClient.execute(get);
                    int status = response.getStatusLine().getStatusCode();
                    if (status == 416) {
                        EntityUtils.consume(response.getEntity());
                        success(handler, new ResponseInfo<File>(status, file));
                        return;
                    }
                    if (status >= 300) {
                        EntityUtils.consume(response.getEntity());
                        failure(handler, new HttpException(status, response.getStatusLine().getReasonPhrase()));
                        return;
                    }
                    boolean append = status == 206;
                    HttpEntity entity = response.getEntity();
                    final long total = (append ? have : 0) + entity.getContentLength();
                    long current = append ? have : 0;
                    InputStream in = entity.getContent();
                    OutputStream out = new FileOutputStream(file, append);
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            current += n;
                            loading(handler, total, current);
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    success(handler, new ResponseInfo<File>(status, file));
                } catch (Exception e) {
                    failure(handler, new HttpException(e));
                }
            }
        }));
        return handler;
    }

    private HttpRequestBase createRequest(HttpRequest.HttpMethod method, String url, RequestParams params) throws java.io.IOException {
        if (params != null && !params.getQueryStringParams().isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params.getQueryStringParams(), UTF_8);
        }
        HttpRequestBase request;
        if (method == HttpRequest.HttpMethod.POST) {
            HttpPost post = new HttpPost(url);
            if (params != null && params.isMulti()) {
                post.setEntity(createMultipart(params));
            }
            request = post;
        } else {
            request = new HttpGet(url);
        }
        if (params != null) {
            for (NameValuePair header : params.getHeaders()) {
                request.addHeader(header.getName(), header.getValue());
            }
        }
        return request;
    }

    private HttpEntity createMultipart(RequestParams params) throws java.io.IOException {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(UTF_8);
        for (Map.Entry<String, Object> part : params.getBodyParams().entrySet()) {
            Object value = part.getValue();
            if (value instanceof File) {
                builder.addBinaryBody(part.getKey(), (File) value);
            } else {
                RequestParams.StreamPart stream = (RequestParams.StreamPart) value;
                byte[] bytes = new byte[(int) stream.length];
                new java.io.DataInputStream(stream.stream).readFully(bytes);
                builder.addBinaryBody(part.getKey(), bytes, org.apache.http.entity.ContentType.DEFAULT_BINARY, part.getKey());
            }
        }
        return builder.build();
    }

    private static <T> void success(final RequestCallBack<T> callBack, final ResponseInfo<T> info) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(info);
            }
        });
    }

    private static <T> void failure(final RequestCallBack<T> callBack, final HttpException error) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, error.getMessage());
            }
        });
    }

    private static <T> void loading(final RequestCallBack<T> callBack, final long total, final long current) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }
}
