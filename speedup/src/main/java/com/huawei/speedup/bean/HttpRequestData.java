/*
 * Describes one HTTP request: a URL, GET or POST, two string maps, and an Http, Https or Auto
 * security type. While the type is Auto, each URL change or type change recomputes it from the URL
 * prefix. The URL and the type can therefore be set in either order. Setting an explicit Http or
 * Https turns this recomputation off.
 */
package com.huawei.speedup.bean;

import com.huawei.speedup.utils.ArrayUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * http request params.
 * <p>
 * public
 */
public class HttpRequestData {

    private String urlString = null;

    private HttpAccessMethod method = HttpAccessMethod.GET;
    
    private HttpReqType securityType = HttpReqType.Auto;

    /**
     * Stays true until an explicit Http or Https is set; recoSecurityType overwrites securityType
     * only while this is true.
     */
    private boolean autoSecurityType = true;

    private Map<String, String> params = new HashMap<String, String>();

    private Map<String, String> properties = new HashMap<String, String>();

    public enum HttpAccessMethod {
        GET, POST;

        /**
         * Matches the enum name exactly and case-sensitively, so "get" or "Get" yields null.
         */
        public static HttpAccessMethod getFromString(String methodString) {
            for (HttpAccessMethod method : HttpAccessMethod.values()) {
                if (method.toString().equals(methodString)) {
                    return method;
                }
            }
            return null;
        }
    }
    
    public enum HttpReqType {
        Http, Https, Auto;

        public static HttpReqType getFromString(String methodString) {
            for (HttpReqType method : HttpReqType.values()) {
                if (method.toString().equals(methodString)) {
                    return method;
                }
            }
            return null;
        }
    }
    
    public String getUrlString() {
        return urlString;
    }

    /**
     * seturlstring
     *
     * @param urlString paramter urlString
     */
    public void setUrlString(String urlString) {
        this.urlString = urlString;
        recoSecurityType();
    }
    
    
    public HttpReqType getSecurityType() {
        return securityType;
    }

    /**
     * set security type
     *
     * @param securityType paramter securityType
     */
    public void setSecurityType(HttpReqType securityType) {
        if (securityType == null) {
            return;
        }
        this.securityType = securityType;
        // Setting Auto turns detection back on and resolves the type at once if a URL is already
        // set; otherwise securityType stays Auto until setUrlString runs.
        autoSecurityType = securityType == HttpReqType.Auto;
        recoSecurityType();
    }
    
    /**
     * set security type
     *
     * @param securityType paramter securityType
     */
    public void setSecurityType(String securityType) {
        if (!ArrayUtil.isStringValid(securityType)) {
            return;
        }
        // An unknown name gives null, which the enum overload ignores, so the current type stays
        // unchanged.
        this.setSecurityType(HttpReqType.getFromString(securityType));
    }

    public HttpAccessMethod getMethod() {
        return method;
    }

    /**
     * setMethod
     *
     * @param method paramter method
     */
    public void setMethod(HttpAccessMethod method) {
        if (null == method) {
            return;
        }
        this.method = method;
    }
    
    /**
     * setMethod
     *
     * @param method paramter method
     */
    public void setMethod(String method) {
        if (!ArrayUtil.isStringValid(method)) {
            return;
        }
        // An unrecognized name such as "PUT" maps to null, so the method stays as it was.
        this.setMethod(HttpAccessMethod.getFromString(method));
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public Map<String, String> getProperties() {
        return properties;
    }
 
    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }
    
    private void recoSecurityType() {
        if (autoSecurityType && ArrayUtil.isStringValid(urlString)) {
            securityType = urlString.startsWith("https") ? HttpReqType.Https : HttpReqType.Http;
        }
    }
}
