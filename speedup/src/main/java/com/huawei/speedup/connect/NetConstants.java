/*
 * Socket buffer sizes, the largest accepted message body, the connect and default reply timeout in
 * milliseconds, and the result codes stored on each ConnectMessage as its operation code.
 */
package com.huawei.speedup.connect;

public interface NetConstants
{
    
    public static final int BUFFER_SEND = 512;
    public static final int BUFFER_RECIVE = 8192;
    public static final int MAX_CONTENT_SIZE = 81920;
    public static final int SOCKET_TIME_OUT = 10000;
    public static final int RECONTTIME = 5000;
    public static final int MILLISECOND = 1000;
    
    public static final int TCP_SUCESS = 0;
    public static final int TCP_CONFIGERROR = 90001;
    public static final int TCP_CONNECT_ERROR = 90002;
    public static final int TCP_RESP_TIMEOUT = 90003;
}
