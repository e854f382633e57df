/* Stand-in for the gateway platform (stubs/): written from this project's callers, not the platform's code. */
package com.huawei.smarthome.api.storage.factory;

import com.huawei.smarthome.api.exception.MsgException;
import com.huawei.smarthome.api.storage.ITaskInfo;
import com.huawei.smarthome.api.storage.StorageObject;

import java.util.List;

public abstract class AbstractStorageOperator {

    private final String app;

    private final String appRootPath;

    public AbstractStorageOperator(String app, String appRootPath) {
        this.app = app;
        this.appRootPath = appRootPath;
    }

    public String getApp() {
        return app;
    }

    public String getAppRootPath() {
        return appRootPath;
    }

    public abstract List<StorageObject> listObject(String path) throws MsgException;

    public abstract ITaskInfo putObject(String destPath, StorageObject srcObj) throws MsgException;

    public abstract StorageObject getObject(String path) throws MsgException;

    public abstract void deleteObject(String path) throws MsgException;

    public abstract void moveObject(String srcPath, String destPath) throws MsgException;
}
