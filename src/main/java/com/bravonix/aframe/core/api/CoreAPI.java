/*
 * Builds and sends one HTTP request through xUtils, for subclasses that set url and add parameters
 * before calling a doGet or doPost variant. Every send creates a new HttpUtils with the current
 * timeout and lets the cookie handler seed it. It then either blocks and returns the body as a
 * string, or hands a wrapping callback to the asynchronous send. That wrapper pushes the client's
 * cookies to the cookie handler after success or failure and logs the request before passing the
 * result on; synchronous sends log right after the call instead. Parameters live in one lazily
 * created RequestParams shared by all sends of the instance.
 */
package com.bravonix.aframe.core.api;

import com.bravonix.aframe.core.CoreApplication;
import com.bravonix.aframe.core.api.cookie.CookieHandler;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

public class CoreAPI<T> {
    /**
     * Read only when a send builds its HttpUtils, so setTimeOut affects later sends, not one
     * already started.
     */
    private int timeOut = 8000;

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    /**
     * Null until the first parameter, header or setMulti call; send and logHttpInfo treat null as
     * a request without parameters.
     */
    private RequestParams params;

    protected CookieHandler cookieHandler;

    protected String url;

    private HttpRequest.HttpMethod httpMethod;


    /**
     * Goes through initParams, so calling it alone makes send take the path with parameters.
     */
    protected void setMulti(boolean isMulti) {
        initParams();
        params.setMulti(isMulti);
    }

    protected void doGet(RequestCallBack<T> callBack) {
        send(false, HttpRequest.HttpMethod.GET, callBack);
    }

    protected void doPost(RequestCallBack<T> callBack) {
        send(false, HttpRequest.HttpMethod.POST, callBack);
    }

    protected String doGetSync() {
        return send(true, HttpRequest.HttpMethod.GET, null);
    }

    protected String doPostSync() {
        return send(true, HttpRequest.HttpMethod.POST, null);
    }

    /**
     * Returns the body only in sync mode, where any exception while sending or reading is logged
     * and turned into null. In async mode it returns null at once, and callBack may be null.
     */
    private String send(boolean isSync, HttpRequest.HttpMethod method, RequestCallBack<T> callBack) {
        // Kept in a field because logHttpInfo prints it, possibly later from inside the callback.
        httpMethod = method;
        HttpUtils httpUtils = new HttpUtils(timeOut);
        httpUtils.configDefaultHttpCacheExpiry(0);

        // Cookies must be in place before the request goes out, so this step comes before both
        // send paths.
        if (cookieHandler != null) {
            cookieHandler.initCookie(httpUtils);
        }

        String rs = null;
        if (params != null) {
            if (isSync) {
                try {
                    ResponseStream responseStream = httpUtils.sendSync(method, url, params);
                    rs = responseStream.readString();
                } catch (Exception e) {
                    LogUtils.w(e);
                    rs = null;
                }
            } else {
                httpUtils.send(method, url, params, getCallBack(httpUtils, callBack));
            }
        } else {
            if (isSync) {
                try {
                    ResponseStream responseStream = httpUtils.sendSync(method, url);
                    rs = responseStream.readString();
                } catch (Exception e) {
                    LogUtils.w(e);
                    rs = null;
                }
            } else {
                httpUtils.send(method, url, getCallBack(httpUtils, callBack));
            }
        }
        // Async requests are logged from the wrapping callback instead, once the result is known.
        if (isSync) {
            logHttpInfo(rs);
        }
        return rs;
    }

    protected void addQueryStringParameter(String key, String value) {
        initParams();
        params.addQueryStringParameter(key, value);
    }

    protected void addBodyParameter(String key, File fileToUpload) {
        initParams();
        params.addBodyParameter(key, fileToUpload);
    }

    protected void addBodyParameter(String key, InputStream stream, long length) {
        initParams();
        params.addBodyParameter(key, stream, length);
    }

    protected void addQueryStringParameter(String key, int value) {
        initParams();
        params.addQueryStringParameter(key, value + "");
    }

    protected void addQueryStringParameter(String key, long value) {
        initParams();
        params.addQueryStringParameter(key, value + "");
    }

    protected void addHeader(String name, String value) {
        initParams();
        params.addHeader(name, value);
    }

    protected void addHeader(String name, int value) {
        initParams();
        params.addHeader(name, value + "");
    }


    /**
     * Creates the shared RequestParams once; later additions append to that same object.
     */
    private void initParams() {
        if (params == null) {
            params = new RequestParams();
        }
    }

    /**
     * The wrapper keeps the HttpUtils so cookies received on this connection can be read back.
     * Cookie handling and logging run before the caller's callback, and a null callback just skips
     * forwarding.
     */
    private RequestCallBack<T> getCallBack(final HttpUtils httpUtils, final RequestCallBack<T> callback) {
        return new RequestCallBack<T>() {
            @Override
            public void onSuccess(ResponseInfo<T> responseInfo) {
                handleCookie(httpUtils);

                logHttpInfo(responseInfo.result.toString());

                if (callback != null) {
                    callback.onSuccess(responseInfo);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                handleCookie(httpUtils);

                logHttpInfo("onFailure:" + msg);

                if (callback != null) {
                    callback.onFailure(error, msg);
                }
            }
        };
    }

    private void handleCookie(HttpUtils httpUtils) {
        if (cookieHandler != null)
            cookieHandler.handleCookie(getCookies(httpUtils));
    }

    private List<Cookie> getCookies(HttpUtils httpUtils) {
        CookieStore cookieStore = getCookieStore(httpUtils);
        List<Cookie> cookies = null;
        if (cookieStore != null) {
            cookies = cookieStore.getCookies();
        }

        return cookies;
    }

    /**
     * Any failure, including a client that is not a DefaultHttpClient, leaves the store null, and
     * getCookies then hands null to the handler.
     */
    private CookieStore getCookieStore(HttpUtils httpUtils) {
        CookieStore cookieStore = null;
        try {
            DefaultHttpClient httpClient = (DefaultHttpClient) httpUtils.getHttpClient();
            cookieStore = httpClient.getCookieStore();
        } catch (Exception e) {
        }
        return cookieStore;
    }

    protected void logHttpInfo(String result) {
        logI("                                                       ");
        logI("                                                       ");
        logI("=======================================================接口请求:");
        logI("vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv");
        StringBuilder sb = new StringBuilder();
        logI("url:" + url);
        sb.append(url);
        logI("method:" + httpMethod.toString());
        if (params != null) {

            sb.append("?");

            List<NameValuePair> list = params.getQueryStringParams();
            if (CollectionUtils.isNotBlank(list)) {
                for (NameValuePair nameValuePair : list) {
                    String name = nameValuePair.getName();
                    String value = nameValuePair.getValue();
                    // 不在日志中输出密钥
                    if ("secret".equals(name)) {
                        value = "***";
                    }
                    String tmp = name + "=" + value;
                    sb.append(tmp + "&");
                    logI(tmp);
                }
            }
            logI("全路径:" + sb.toString());
        }
        logI("返回值:" + result);
        logI("^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
        logI("=======================================================");
        logI("                                                       ");
        logI("                                                       ");
    }

    protected CoreApplication getContext() {
        return CoreApplication.getApplication();
    }

    private void logI(String string) {
        LogUtils.i(string);
    }
}
