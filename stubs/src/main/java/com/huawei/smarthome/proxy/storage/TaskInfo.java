/* Stand-in for the gateway platform (stubs/): written from this project's callers, not the platform's code. */
package com.huawei.smarthome.proxy.storage;

import com.huawei.smarthome.api.exception.MsgException;
import com.huawei.smarthome.api.storage.ITaskInfo;
import com.huawei.smarthome.api.storage.StorageObject;

public class TaskInfo implements ITaskInfo {

    private volatile long completeSize;

    private volatile MsgException msgException;

    public TaskInfo(StorageObject storageObject) {
    }

    @Override
    public long getCompleteSize() {
        return completeSize;
    }

    public void setCompleteSize(long completeSize) {
        this.completeSize = completeSize;
    }

    public MsgException getMsgException() {
        return msgException;
    }

    public void setMsgException(MsgException msgException) {
        this.msgException = msgException;
    }
}
