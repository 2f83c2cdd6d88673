/*
 * Holds the fields of one HTTP cookie, filled through its setters, and rebuilds an Apache
 * HttpClient cookie from them. There are no getters, so a stored cookie is read back only through
 * getCookie.
 */
package com.bravonix.aframe.core.api.response;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.util.Date;

/**
 * A cookie as CoreCache stores it, in JSON, and back.
 */
public class JsonCookie {

    private String name;

    private String value;

    private String domain;

    private String path;

    private Date expiryDate;

    private int version;

    private boolean secure;

    /**
     * Builds a new BasicClientCookie on each call; a null expiryDate leaves it non-persistent, and
     * version is 0 when never set.
     */
    public Cookie getCookie() {
        BasicClientCookie cookie = new BasicClientCookie(name, value);
        cookie.setDomain(domain);
        cookie.setPath(path);
        cookie.setExpiryDate(expiryDate);
        cookie.setVersion(version);
        cookie.setSecure(secure);
        return cookie;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }
}
