/* Stand-in for the gateway platform (stubs/): written from this project's callers, not the platform's code. */
package com.huawei.smarthome.api.exception;

public class MsgException extends Exception {

    public MsgException(int errorCode, String message) {
        super(errorCode + " " + message);
    }
}
