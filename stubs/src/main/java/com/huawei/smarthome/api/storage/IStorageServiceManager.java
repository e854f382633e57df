/* Stand-in for the gateway platform (stubs/): written from this project's callers, not the platform's code. */
package com.huawei.smarthome.api.storage;

public interface IStorageServiceManager {

    IStorageService getStorageService(String app);
}
