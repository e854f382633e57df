/*
 * Checks the plug-in's bundle life cycle against the stub cloud and platform. The storage service
 * is taken before the activator starts, and the platform resolves the operator on each call, so
 * the same service object first works and then fails once stop unregisters the operator. While
 * started, the device must have finished Boot, so a challenge code is held, and the family cloud's
 * root must list empty.
 */
package com.huawei.smarthome.storage.wocloud;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.huawei.smarthome.api.exception.MsgException;
import com.huawei.smarthome.api.storage.IStorageService;
import com.huawei.smarthome.api.storage.IStorageServiceManager;
import com.huawei.smarthome.api.storage.StorageType;
import com.huawei.speedup.register.impl.BunRegister;

import org.junit.Test;
import org.osgi.framework.BundleContext;

public class ActivatorTest
{
    @Test
    public void startRegistersTheOperatorAndTheDeviceAndStopUnregistersTheOperator() throws Exception
    {
        TestGateway.startCloud("com.huawei.smarthome.storage.wocloud");
        BundleContext context = TestGateway.start();
        IStorageService storage = context.getService(context.getServiceReference(IStorageServiceManager.class))
            .getStorageService("app");
        Activator activator = new Activator();

        activator.start(context);
        TestGateway.awaitOnline();
        assertNotNull(BunRegister.getInstance().getChallengeCode());
        assertTrue(storage.listObject(StorageType.CLOUD_FAMILY, "").isEmpty());

        activator.stop(context);
        try
        {
            storage.listObject(StorageType.CLOUD_FAMILY, "");
            fail("the operator is still registered");
        }
        catch (MsgException e)
        {
            // This text is the one StorageServices.operator throws when no operator is registered
            // for the type.
            assertTrue(e.getMessage().contains("no storage operator"));
        }
    }
}
