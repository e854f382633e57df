/*
 * Stand-in for the gateway's storage service (stubs/): keeps the registered storage operators and,
 * as the gateway does for its apps, creates the operator with (app, appRootPath) for each call.
 */
package stubs.platform;

import com.huawei.smarthome.api.exception.MsgException;
import com.huawei.smarthome.api.storage.IStorageService;
import com.huawei.smarthome.api.storage.IStorageServiceManager;
import com.huawei.smarthome.api.storage.ITaskInfo;
import com.huawei.smarthome.api.storage.StorageObject;
import com.huawei.smarthome.api.storage.StorageType;
import com.huawei.smarthome.api.storage.factory.AbstractStorageOperator;
import com.huawei.smarthome.api.storage.factory.IStorageFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StorageServices implements IStorageFactory, IStorageServiceManager {

    private final Map<StorageType, Class<? extends AbstractStorageOperator>> operators =
            new ConcurrentHashMap<StorageType, Class<? extends AbstractStorageOperator>>();

    @Override
    public void registerStorageOperator(StorageType type, Class<? extends AbstractStorageOperator> operator) {
        operators.put(type, operator);
    }

    @Override
    public void unRegisterStorageOperator(StorageType type, Class<? extends AbstractStorageOperator> operator) {
        operators.remove(type, operator);
    }

    @Override
    public IStorageService getStorageService(final String app) {
        return new IStorageService() {
            @Override
            public ITaskInfo putObject(StorageType type, String destPath, StorageObject srcObj) throws MsgException {
                return operator(type, app).putObject(destPath, srcObj);
            }

            @Override
            public List<StorageObject> listObject(StorageType type, String path) throws MsgException {
                return operator(type, app).listObject(path);
            }

            @Override
            public StorageObject getObject(StorageType type, String path) throws MsgException {
                return operator(type, app).getObject(path);
            }

            @Override
            public void deleteObject(StorageType type, String path) throws MsgException {
                operator(type, app).deleteObject(path);
            }

            @Override
            public void moveObject(StorageType type, String srcPath, String destPath) throws MsgException {
                operator(type, app).moveObject(srcPath, destPath);
            }
        };
    }

    private AbstractStorageOperator operator(StorageType type, String app) throws MsgException {
        Class<? extends AbstractStorageOperator> operator = operators.get(type);
        if (operator == null) {
            throw new MsgException(1, "no storage operator for " + type);
        }
        try {
            return operator.getConstructor(String.class, String.class).newInstance(app, app);
        } catch (ReflectiveOperationException e) {
            throw new MsgException(1, "cannot create " + operator.getName() + ": " + e);
        }
    }
}
