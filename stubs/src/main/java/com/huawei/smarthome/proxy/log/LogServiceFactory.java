/* Stand-in for the gateway platform (stubs/): written from this project's callers, not the platform's code. */
package com.huawei.smarthome.proxy.log;

public class LogServiceFactory {

    public static LogService getLogService(Class<?> clazz) {
        return new LogService(clazz.getSimpleName());
    }
}
