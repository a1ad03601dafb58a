/*
 * Sends an API call through the shared NetworkDataService and wraps the caller's listener with
 * common response handling. A null result reaches the caller as onFailure with code 0 and an empty
 * message. A result with status ONE_POINT_STATUS logs the user out and shows a long toast, and is
 * then still passed to onResponse. Transport failures are forwarded unchanged. The test variant
 * does the same against an explicit server address.
 */
package com.zendania.dataprovider;

import android.widget.Toast;

import com.zendania.Application;
import com.zendania.network.NetworkDataService;
import com.zendania.network.ResponseListener;
import com.zendania.securecall.R;
import com.zendania.util.UserInfoUtil;

/**
 * 数据调用工厂
 *
 */
public class WhisperDataPrivoder {

    @SuppressWarnings("unused")
    private static final String TAG = WhisperDataPrivoder.class.getSimpleName();

    /**
     * The listener may be null. The call is still made and the logout still happens, but nothing
     * is reported back.
     */
    public static void executeNetworkApi(final String methodKey, final RequestParams params,
                                         final ResponseListener listener) {

        NetworkDataService.getNetworkDataService().callServerInterface(methodKey, params,
                new ResponseListener() {

                    @Override
                    public void onResponse(ResponseResult result) {
                        // Turning a null result into onFailure(0, "") means the caller's
                        // onResponse never receives null.
                        if (result == null) {
                            if (listener != null) {
                                listener.onFailure(0, "");
                            }
                        } else {
                            // The session check runs before the listener is called. For example,
                            // status 9001 causes a logout and a toast first, and only then does
                            // the caller's onResponse receive the result.
                            if (ResponseResult.ResultStatus.ONE_POINT_STATUS == result.status) {
                                UserInfoUtil.logout(Application.getContext(), false);
                                Toast.makeText(Application.getContext(), R.string.msg_api_session_err, Toast.LENGTH_LONG).show();
                            }
                            if (listener != null) {
                                listener.onResponse(result);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error) {
                        if (listener != null) {
                            listener.onFailure(statusCode,error);
                        }
                    }

                });

    }
    /**
     * 各个平台分别调试接口使用
     * @param address 服务器地址
     * @param methodKey 需要访问接口key值
     * @param params 请求参数集合
     * @param listener 接口响应回调
     */
    public static void executeNetworkApiForTest(final String address,final String methodKey, final RequestParams params,
                                         final ResponseListener listener) {

        // The wrapper logic matches executeNetworkApi line for line, so a change to the null or
        // session handling there has to be made here as well.
        NetworkDataService.getNetworkDataService().callServerInterfaceForTest(address,methodKey, params,
                new ResponseListener() {

                    @Override
                    public void onResponse(ResponseResult result) {
                        if (result == null) {
                            if (listener != null) {
                                listener.onFailure(0, "");
                            }
                        } else {
                            if (ResponseResult.ResultStatus.ONE_POINT_STATUS == result.status) {
                                UserInfoUtil.logout(Application.getContext(), false);
                                Toast.makeText(Application.getContext(), R.string.msg_api_session_err, Toast.LENGTH_LONG).show();
                            }
                            if (listener != null) {
                                listener.onResponse(result);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error) {
                        if (listener != null) {
                            listener.onFailure(statusCode,error);
                        }
                    }

                });

    }


}
