/*
 * Storage operator registered for the cloud family that routes each call by its path. Paths
 * beginning with "http" in any letter case go to WoStorageServiceImpl, all others to
 * WoStorageServicePath. A new service object is built for every call from this adapter's app and
 * app root path, so nothing is kept between calls.
 */
package com.huawei.smarthome.storage.wocloud;

import com.huawei.smarthome.api.exception.MsgException;
import com.huawei.smarthome.api.storage.ITaskInfo;
import com.huawei.smarthome.api.storage.StorageObject;
import com.huawei.smarthome.api.storage.factory.AbstractStorageOperator;

import java.util.List;
import java.util.Locale;

/**
 * 
 * 存储服务的路由插件
 * 
 */
public class WoStorageAdapter extends AbstractStorageOperator
{
    /**
     * Passes app and appRootPath to AbstractStorageOperator; every routing method hands the same
     * pair to the service it creates.
     */
    public WoStorageAdapter(String app, String appRootPath)
    {
        super(app, appRootPath);
    }

    @Override
    public List<StorageObject> listObject(String path) throws MsgException
    {
        if (isHttpUrl(path))
        {
            WoStorageServiceImpl service = new WoStorageServiceImpl(getApp(), getAppRootPath());
            return service.listObject(path);
        }
        else
        {
            WoStorageServicePath service = new WoStorageServicePath(getApp(), getAppRootPath());
            return service.listObject(path);
        }
    }

    @Override
    public ITaskInfo putObject(String destUrl, StorageObject srcObj) throws MsgException
    {
        if (isHttpUrl(destUrl))
        {
            WoStorageServiceImpl service = new WoStorageServiceImpl(getApp(), getAppRootPath());
            return service.putObject(destUrl, srcObj);
        }
        else
        {
            WoStorageServicePath service = new WoStorageServicePath(getApp(), getAppRootPath());
            return service.putObject(destUrl, srcObj);
        }
    }

    @Override
    public StorageObject getObject(String path) throws MsgException
    {
        if (isHttpUrl(path))
        {
            WoStorageServiceImpl service = new WoStorageServiceImpl(getApp(), getAppRootPath());
            return service.getObject(path);
        }
        else
        {
            WoStorageServicePath service = new WoStorageServicePath(getApp(), getAppRootPath());
            return service.getObject(path);
        }
    }

    @Override
    public void deleteObject(String srcPath) throws MsgException
    {
        if (isHttpUrl(srcPath))
        {
            WoStorageServiceImpl service = new WoStorageServiceImpl(getApp(), getAppRootPath());
            service.deleteObject(srcPath);
        }
        else
        {
            WoStorageServicePath service = new WoStorageServicePath(getApp(), getAppRootPath());
            service.deleteObject(srcPath);
        }
    }

    @Override
    public void moveObject(String srcPath, String dstPath) throws MsgException
    {
        // Routing looks only at srcPath; dstPath is passed through unchanged to whichever service
        // is chosen.
        if (isHttpUrl(srcPath))
        {
            WoStorageServiceImpl service = new WoStorageServiceImpl(getApp(), getAppRootPath());
            service.moveObject(srcPath, dstPath);
        }
        else
        {
            WoStorageServicePath service = new WoStorageServicePath(getApp(), getAppRootPath());
            service.moveObject(srcPath, dstPath);
        }
    }

    private boolean isHttpUrl(String url)
    {
        url = url.toLowerCase(Locale.ENGLISH);
        return url.startsWith("http");
    }
}
