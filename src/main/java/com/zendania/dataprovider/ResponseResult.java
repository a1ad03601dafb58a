/*
 * Base type for server responses. It carries one status code, which defaults to 0, and the named
 * codes in ResultStatus to compare it with; subclasses add their payload fields.
 */
package com.zendania.dataprovider;

import java.io.Serializable;

public class ResponseResult implements Serializable {

    private static final long serialVersionUID = 1L;

	// result code definition
    public int status = 0;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * OK is 2000, so the default status of 0 matches none of these codes. WhisperDataPrivoder
     * compares each response with ONE_POINT_STATUS (9001) to log the user out.
     */
    public interface ResultStatus {

        /**
         * 失败, 错误请求的默认code
         */
        int FAILURE = 1001;
        int GET_SINA_FRD_NODATA = 2002;
        int REGISTER = 2003;

        int SAME_DEVICE_LOGIN = 2004;

        int OTHER_DEVICE_LOGIN = 2005;
        int ENTER_VERIFY_OVERTIME = 3012;
        int PIN_CODE_MORE_TIMES = 3013;
        int ENTER_PIN_CODE_ERROR = 3014;
        int ONE_POINT_STATUS = 9001;
        /**
         * 表示获得请求结果，并且返回结果是正确的
         */
        public static final int OK = 2000;

    }

}
