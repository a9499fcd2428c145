/*
 * Holds the settings of one HTTP request for OnatHttpConnection to read. It is a plain mutable
 * bean whose fields start at GET, form-urlencoded content, UTF-8 encoding and a 15000 ms time-out,
 * so a caller sets only the URL and whatever differs.
 */
package com.solrinix.tv.kral.http;

import java.util.HashMap;

/**
 * What OnatHttpConnection sends: the URL, GET or POST, the content type and encoding, the connect
 * time-out in milliseconds, extra headers and the POST body.
 */
public class OnatHttpRequest {

    private String requestUrl;
    private String requestType = OnatHttpConnection.GET;
    private String contentType = "application/x-www-form-urlencoded";
    private String requestEncoding = "UTF-8";
    private int requestTimeOut = 15000;
    /**
     * Null until setHttpHeaders is called; the setter keeps the caller's map itself, so later
     * changes to that map show in the request.
     */
    private HashMap<String, String> httpHeaders;
    /**
     * Null until set; the same array is stored and returned, not a copy, so changes the caller
     * makes afterwards show in the request.
     */
    private byte[] requestPostData;

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getRequestEncoding() {
        return requestEncoding;
    }

    public void setRequestEncoding(String requestEncoding) {
        this.requestEncoding = requestEncoding;
    }

    public int getRequestTimeOut() {
        return requestTimeOut;
    }

    public void setRequestTimeOut(int requestTimeOut) {
        this.requestTimeOut = requestTimeOut;
    }

    public HashMap<String, String> getHttpHeaders() {
        return httpHeaders;
    }

    public void setHttpHeaders(HashMap<String, String> httpHeaders) {
        this.httpHeaders = httpHeaders;
    }

    public byte[] getRequestPostData() {
        return requestPostData;
    }

    public void setRequestPostData(byte[] requestPostData) {
        this.requestPostData = requestPostData;
    }
}
