/* Stand-in for the gateway platform (stubs/): written from this project's callers, not the platform's code. */
package com.huawei.smarthome.api.storage;

import com.huawei.smarthome.api.exception.MsgException;

import java.util.List;

public interface IStorageService {

    ITaskInfo putObject(StorageType type, String destPath, StorageObject srcObj) throws MsgException;

    List<StorageObject> listObject(StorageType type, String path) throws MsgException;

    StorageObject getObject(StorageType type, String path) throws MsgException;

    void deleteObject(StorageType type, String path) throws MsgException;

    void moveObject(StorageType type, String srcPath, String destPath) throws MsgException;
}
