/*
 * Callback pair: either a parsed result or an error code and message.
 */
package com.zendania.network;

import com.zendania.dataprovider.ResponseResult;

public interface ResponseListener  {

    public void onResponse(ResponseResult result);
    public void onFailure(int errorCode, String errorMsg);


}
