/* Stand-in for the gateway platform (stubs/): written from this project's callers, not the platform's code. */
package com.huawei.smarthome.api.storage.factory;

import com.huawei.smarthome.api.storage.StorageType;

public interface IStorageFactory {

    void registerStorageOperator(StorageType type, Class<? extends AbstractStorageOperator> operator);

    void unRegisterStorageOperator(StorageType type, Class<? extends AbstractStorageOperator> operator);
}
