/*
 * Replacement of outside code: xUtils 2's RequestParams.
 */
package com.lidroid.xutils.http;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Query parameters (a repeated key is sent once per value), headers, and body parts (files and
 * streams). A request with body parts, or set to multi, is sent as multipart/form-data.
 */
public class RequestParams {

    private final List<NameValuePair> queryStringParams = new ArrayList<NameValuePair>();

    private final List<NameValuePair> headers = new ArrayList<NameValuePair>();

    private final Map<String, Object> bodyParams = new LinkedHashMap<String, Object>();

    private boolean multi;

    /** A stream part with its length. */
    public static class StreamPart {
        public final InputStream stream;
        public final long length;

        StreamPart(InputStream stream, long length) {
            this.stream = stream;
            this.length = length;
        }
    }

    public void addQueryStringParameter(String name, String value) {
        queryStringParams.add(new BasicNameValuePair(name, value));
    }

    public void addBodyParameter(String key, File file) {
        bodyParams.put(key, file);
    }

    public void addBodyParameter(String key, InputStream stream, long length) {
        bodyParams.put(key, new StreamPart(stream, length));
    }

    public void addHeader(String name, String value) {
        headers.add(new BasicNameValuePair(name, value));
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    public boolean isMulti() {
        return multi || !bodyParams.isEmpty();
    }

    public List<NameValuePair> getQueryStringParams() {
        return queryStringParams;
    }

    public List<NameValuePair> getHeaders() {
        return headers;
    }

    public Map<String, Object> getBodyParams() {
        return bodyParams;
    }
}
