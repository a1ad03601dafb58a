/*
 * Runs ServerInterface requests off the calling thread with AsyncTask and reports the outcome to a
 * ResponseListener. request and requestForTest each start a new task, because an AsyncTask
 * instance can execute only once. The task's background step calls the interface and turns a
 * NetworkException into an ErrorResult carrying its status and message. The result step, run on
 * the main thread, sends an ErrorResult to onFailure and any other result to onResponse. Both task
 * classes follow this path and differ only in whether a url prefix is passed.
 */
package com.zendania.network;

import android.os.AsyncTask;

import com.zendania.common.LxLog;
import com.zendania.dataprovider.ErrorResult;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;

/**
 * the helper class for asynchronize network operation.
 * 
 */
final class ServerAsyncRequester {
    private static final String TAG = "NetworkAsyncRequester";

    private ServerInterface mServerInterface;

    ServerAsyncRequester(ServerInterface serverInterface) {
        mServerInterface = serverInterface;
    }

    public void request(final String api, RequestParams params, ResponseListener responseListener) {
        LxLog.d(TAG, "request. api=" + api);
        // Arguments are passed untyped and cast back in doInBackground, so their order (api,
        // params, listener) must match the indices used there.
        new AsyncRequester().execute(api, params, responseListener);
    }
    
    public void requestForTest(String urlPrex, final String api, RequestParams params, ResponseListener responseListener) {
        LxLog.d(TAG, "request. api=" + api);
        new AsyncRequesterForTest().execute(urlPrex, api, params, responseListener);
    }

    private class AsyncRequester extends AsyncTask<Object, Void, ResponseResult> {

        ResponseListener mResponseListener;

        @Override
        protected ResponseResult doInBackground(Object... params) {
            ResponseResult result;

            final String api = (String) params[0];
            final RequestParams reqParams = (RequestParams) params[1];
            // Stored in a field so onPostExecute, which receives only the result, can reach the
            // listener.
            mResponseListener = (ResponseListener) params[2];

            try {
                result = mServerInterface.request(api, reqParams);
            } catch (NetworkException e) {
                LxLog.e(TAG, e.toString());
                // A transport failure yields errorCode -1 (UNKNOW_STATUS); an HTTP failure yields
                // the status carried by the exception.
                result = new ErrorResult(e.getNetworkStatus(), e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResponseResult result) {
            // Error results are recognised by type, so a normal result must never be an
            // ErrorResult subclass or it would be reported as a failure.
            if (result instanceof ErrorResult) {
                ErrorResult error = (ErrorResult) result;

                mResponseListener.onFailure(error.errorCode, error.detailMessage);
            } else {
            	mResponseListener.onResponse(result);
            }
        }
    }
    
    private class AsyncRequesterForTest extends AsyncTask<Object, Void, ResponseResult> {

        ResponseListener mResponseListener;

        @Override
        protected ResponseResult doInBackground(Object... params) {
            ResponseResult result;

            // Here the url prefix comes first, shifting the api, params and listener indices by
            // one compared with AsyncRequester.
            final String urlPrex = (String) params[0];
            final String api = (String) params[1];
            final RequestParams reqParams = (RequestParams) params[2];
            mResponseListener = (ResponseListener) params[3];

            try {
                result = mServerInterface.requestForTest(urlPrex, api, reqParams);
            } catch (NetworkException e) {
                LxLog.e(TAG, e.toString());
                result = new ErrorResult(e.getNetworkStatus(), e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResponseResult result) {
            if (result instanceof ErrorResult) {
                ErrorResult error = (ErrorResult) result;

                mResponseListener.onFailure(error.errorCode, error.detailMessage);
            } else {
            	mResponseListener.onResponse(result);
            }
        }
    }
}
