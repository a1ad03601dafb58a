package com.zendania.network;

/**
 * Carries either an HTTP status or a wrapped cause; getNetworkStatus returns UNKNOW_STATUS when no
 * status was given.
 */
public class NetworkException extends Exception {
    
    private static final long serialVersionUID = 8740567601464736005L;

    public final static int UNKNOW_STATUS = -1;

    private int mNetworkStatus = UNKNOW_STATUS;

    /**
     * carries the http status returned for the request
     * @param httpStatus
     */
    public NetworkException(int httpStatus, String detailMessage) {
        super(detailMessage);
        mNetworkStatus = httpStatus;
    }

    /**
     * wraps an exception thrown during the request; the status stays UNKNOW_STATUS
     * @param e
     */
    public NetworkException(Exception e) {
        super(e);
    }

    /**
     * get http status
     * 
     * @return
     */
    public int getNetworkStatus() {
        return mNetworkStatus;
    }
}
