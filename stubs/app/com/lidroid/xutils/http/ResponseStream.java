/*
 * Replacement of outside code: xUtils 2's ResponseStream, the body of a synchronous request.
 */
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

public class ResponseStream {

    private final HttpEntity entity;

    public ResponseStream(HttpEntity entity) {
        this.entity = entity;
    }

    public String readString() throws IOException {
        return entity == null ? null : EntityUtils.toString(entity, "UTF-8");
    }
}
