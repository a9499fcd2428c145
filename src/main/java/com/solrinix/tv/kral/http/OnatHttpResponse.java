/*
 * Holds the result of one OnatHttpConnection request: the body bytes, the content type, the
 * encoding copied from the request, and an error string. A null error together with non-null data
 * means success, which is what the streaming fragment checks.
 */
package com.solrinix.tv.kral.http;

public class OnatHttpResponse {

    /**
     * Empty until a 200 reply sets it from the connection's content type.
     */
    private String responseType;

    byte [] responseData = null;

    /**
     * Separate from responseError, which is the field the connection fills in.
     */
    private String responseErrorMessage;
    String responseEncoding;
    String responseError = null;

    public OnatHttpResponse () {
        setResponseErrorMessage(null);
        setResponseType("");

    }

    public String getResponseEncoding() {
        return responseEncoding;
    }

    public void setResponseEncoding(String encoding) {
        this.responseEncoding = encoding;
    }

    public String getResponseError() {
        return responseError;
    }

    public void setResponseError(String responseError) {
        this.responseError = responseError;
    }

    public String getResponseType() {
        return responseType;
    }

    public void setResponseType(String responseType) {
        this.responseType = responseType;
    }

    public byte[] getResponseData() {
        return responseData;
    }

    /**
     * True only when no body is stored, as after a failure or a cancel; a 200 reply with an empty
     * body gives a zero-length array, so this returns false.
     */
    public boolean isEmpty ()
    {
        if (this.responseData == null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public void setResponseData(byte[] responseData) {
        this.responseData = responseData;
    }

    public String getResponseErrorMessage() {
        return responseErrorMessage;
    }

    public void setResponseErrorMessage(String responseErrorMessage) {
        this.responseErrorMessage = responseErrorMessage;
    }

}
