package com.huawei.speedup.httpconnect;

/**
 http constants
 */
public interface HttpConstants
{
    int HTTPCFG_TIME_OUT_NONE = Integer.MAX_VALUE;
    int MILLISECOND = 1000;//for timeout value convert from second to millisecond
    /**
     * Ten seconds in milliseconds: 10 * 1000 = 10000.
     */
    int HTTP_TIME_OUT_DEFAULT =  10 * MILLISECOND;
    int HTTP_RETURN_SUCESS = 0;
    int HTTP_RETURN_TIMEOUT = 70001;
    int HTTP_RETURN_PORCESS_ERR = 70002;
}
