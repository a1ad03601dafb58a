/*
 * Hands every api call to one requester held by a lazily made singleton, so all calls share that
 * requester and callers never build the service themselves.
 */
package com.zendania.network;

import com.zendania.dataprovider.RequestParams;

/**
 * Entry point for api calls: each call goes to a ServerAsyncRequester, which does the request on a
 * worker thread and hands the result to the listener on the main thread.
 */
public class NetworkDataService {

    private static NetworkDataService sInstance;

    private final ServerAsyncRequester mRequester = new ServerAsyncRequester(new ServerInterface());

    /**
     * Synchronized so two threads asking at the same moment for the first time still get one
     * instance; later calls return the stored one.
     */
    public static synchronized NetworkDataService getNetworkDataService() {
        if (sInstance == null) {
            sInstance = new NetworkDataService();
        }
        return sInstance;
    }

    public void callServerInterface(String api, RequestParams params, ResponseListener listener) {
        mRequester.request(api, params, listener);
    }

    /** Like callServerInterface, with the base address given by the caller. */
    public void callServerInterfaceForTest(String baseUrl, String api, RequestParams params,
            ResponseListener listener) {
        mRequester.requestForTest(baseUrl, api, params, listener);
    }
}
