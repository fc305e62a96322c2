/*
 * Carries one HTTP request's parameters in plain mutable fields, filled through setters and read
 * through getters that return the stored objects as they are.
 */
package com.calmelia.iotsdk.http;

import com.calmelia.iotsdk.consts.HttpConst;

import java.io.File;
import java.util.Map;

/**
 * One request for a BaseHttpClient: method, URL, headers and the body as x-www-form fields or as
 * files for a multipart upload.
 */
public class HttpClientReq {
    /**
     * Each field is null until its setter is called, so a reader must handle null for any part the
     * request does not use.
     */
    private HttpConst.HttpMethod httpMethod;
    private String url;
    private Map<String, String> header;
    private Map<String, String> xformData;
    private Map<String, String> formData;
    /**
     * Maps each multipart part name to the file to upload under it.
     */
    private Map<String, File> multipartData;

    public HttpConst.HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(HttpConst.HttpMethod httpMethod) {
        this.httpMethod = httpMethod;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getHeader() {
        return header;
    }

    public void setHeader(Map<String, String> header) {
        this.header = header;
    }

    public Map<String, String> getXformData() {
        return xformData;
    }

    public void setXformData(Map<String, String> xformData) {
        this.xformData = xformData;
    }

    public Map<String, String> getFormData() {
        return formData;
    }

    public Map<String, File> getMultipartData() {
        return multipartData;
    }

    public void setMultipartData(Map<String, File> multipartData) {
        this.multipartData = multipartData;
    }
}
