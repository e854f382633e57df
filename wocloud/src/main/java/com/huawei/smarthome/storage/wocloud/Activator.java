/*
 * Registers WoStorageAdapter for StorageType.CLOUD_FAMILY with the framework's IStorageFactory,
 * runs the staged BunRegister boot sequence, and caches the device MAC and cloud address from
 * ICommonService. The static fields are shared with other classes through getContext, getMac,
 * getDeviceCloudAddress and getChallengeCode. getMac and getDeviceCloudAddress rely on start
 * having set commonService, and they refetch whenever the cached value is null or blank. stop
 * unregisters the adapter if the factory is found, tears down CommonEngine and clears the context.
 */
package com.huawei.smarthome.storage.wocloud;

import com.huawei.smartgateway.deviceservice.interfaces.commonservice.ICommonService;
import com.huawei.smarthome.api.storage.StorageType;
import com.huawei.smarthome.api.storage.factory.IStorageFactory;
import com.huawei.smarthome.proxy.log.LogService;
import com.huawei.smarthome.proxy.log.LogServiceFactory;
import com.huawei.smarthome.proxy.util.OsgiUtil;
import com.huawei.speedup.common.BunActivator;
import com.huawei.speedup.common.CommonEngine;
import com.huawei.speedup.register.impl.BunRegister;

import java.util.concurrent.TimeUnit;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Activator类
 */
public class Activator implements BundleActivator {

    /**
     * BundleContext
     */
    private static BundleContext context;

    /**
     * 日志接口实例
     */
    private static final LogService logger = LogServiceFactory.getLogService(Activator.class);

    /**
     * Filled only by the polling loop in bootRegister; getChallengeCode reads BunRegister directly
     * instead of this field.
     */
    private static String challengeCode;
    /**
     * 返回challengeCode， 内部调用
     * 
     * @return
     */
    public static String getChallengeCode()
    {
        return BunRegister.getInstance().getChallengeCode();
    }

    private static String cloudIP;

    private static String mac;

    private static ICommonService commonService;

    /**
     * @return BundleContext
     */
    public static BundleContext getContext() {
        return context;
    }

    /**
     * 注册存储操作并在启动时进行注册
     * 
     * @param bundleContext BundleContext
     * @throws Exception 异常
     */
    @Override
    public void start(final BundleContext bundleContext) throws Exception {
        logger.d("start WoStorageServiceImpl plugin");
        context = bundleContext;
        // getMac and getDeviceCloudAddress fall back to this service, so it must be obtained
        // before either is called.
        commonService = (ICommonService)OsgiUtil.getService(bundleContext, ICommonService.class, null);
        IStorageFactory factory = context.getService(context.getServiceReference(IStorageFactory.class));
        // Binds CLOUD_FAMILY to WoStorageAdapter; stop removes the same type/class pair.
        factory.registerStorageOperator(StorageType.CLOUD_FAMILY, WoStorageAdapter.class);
        logger.d("register WoStorageServiceImpl end");
        
      
        //start register
        bootRegister(bundleContext); 
        
        // Cached after registration; the getters below refetch these values if they come back null
        // or blank.
        mac = commonService.getDeviceMAC();
        cloudIP = commonService.getDeviceCloudAddress();
		logger.d("mac={},cloudIP={}", mac, cloudIP);
        
        
    }
    /**
     * Runs engine init, then security init, then states O1, O2 and O3, each followed by
     * register(), in the order the inline notes require. It blocks the start thread for between 1
     * and about 10 seconds while polling for the challenge code.
     */
    public void bootRegister(BundleContext bundleContext) throws InterruptedException{        
        //加载所有资源，并预处理
        CommonEngine.getInstance().init(bundleContext);
        CommonEngine.getInstance().enableCMManager(false);
        
        //加载安全策略, 鉴权认证
        BunActivator.getInstance().init(bundleContext);
    
        //注意：这里要在bun之后
        BunRegister.getInstance().setState(BunRegister.O1_INIT_STATE);
        BunRegister.getInstance().register();
        //注意：这里要在o1程序后面
        BunRegister.getInstance().setState(BunRegister.O2_BOOT_STATE);
        BunRegister.getInstance().register();
        
        // 最多等待10秒获取challengeCode
        int getCount = 0;
        // Polls once per second. A code found on the first poll still costs one 1 s sleep. After
        // 10 misses (about 10 s) the loop gives up with challengeCode still null, and O3
        // registration goes ahead anyway.
        while (challengeCode == null && getCount < 10) {
        	challengeCode = BunRegister.getInstance().getChallengeCode();
            TimeUnit.SECONDS.sleep(1);
            getCount ++;
        }
//      注册EMONITOR  
        BunRegister.getInstance().setState(BunRegister.O3_REGISTER_STATE);
        BunRegister.getInstance().register();
        // HeartBeat to EMonitor         
        BunRegister.getInstance().setState(BunRegister.O1_INIT_STATE);

        // o1心跳
        Thread bootRegister = new Thread(BunRegister.getInstance());
        bootRegister.setName("BootRegister-Thread");
        // The state is reset to O1 first; the BunRegister runnable then keeps running on its own
        // named thread after start returns.
        bootRegister.start();
        
    }

    /**
     * 注销存储操作
     * 
     * @param bundleContext 
     * @throws Exception 
     */
    @Override
    public void stop(BundleContext bundleContext) throws Exception {
        // Reads the static context that start set, not the bundleContext argument, so start must
        // have run.
        IStorageFactory factory = context.getService(context.getServiceReference(IStorageFactory.class));

        if (factory != null)
        {
            factory.unRegisterStorageOperator(StorageType.CLOUD_FAMILY, WoStorageAdapter.class);
        }
        CommonEngine.getInstance().unint();
        // Cleared last so that getContext returns null once the bundle is stopped.
        context = null;
    }

    /**
     * Refetches from commonService when the cached MAC is null or blank, so start must have run
     * first.
     */
    public static String getMac() {
        if(mac==null||mac.trim().isEmpty()){
            mac = commonService.getDeviceMAC();
        }
        return mac;
    }

    /**
     * Same null-or-blank refetch as getMac; WoAccessTokenManager builds its request host from this
     * value.
     */
    public static String getDeviceCloudAddress(){
        if(cloudIP==null||cloudIP.trim().isEmpty()){
            cloudIP = commonService.getDeviceCloudAddress();
        }
        logger.e("Get cloudIP={}.", cloudIP);
        return cloudIP;
    }

}
