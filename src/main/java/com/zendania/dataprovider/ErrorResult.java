/*
 * Response result for a failure, built from an HTTP error code or a log tag, each with a message.
 */
package com.zendania.dataprovider;

public class ErrorResult extends ResponseResult {

    private static final long serialVersionUID = 1L;
    public int errorCode;
    public String detailMessage;
    public String logTag;

    public ErrorResult(int httpErrorCode, String message){
        errorCode = httpErrorCode;
        detailMessage = message;
        logTag = "";
    }

    /**
     * errorCode is not set here and stays 0.
     */
    public ErrorResult(String tag, String message){
        logTag = tag;
        detailMessage = message;
    }
}
