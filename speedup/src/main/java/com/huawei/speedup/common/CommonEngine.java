/*
 * Holds the bundle context and starts and stops the bundle's shared subsystems through one
 * instance built when the class loads. Callers pass the OSGi BundleContext to init first, may call
 * enableCMManager, and then call initResources. initResources starts logging, configuration, flash
 * storage, the service registry, the CM manager, HTTP and registration in that order, and unint
 * tears them down. The stored context also drives the static helpers that rebuild the bundle
 * directory and open bundle resources.
 */
package com.huawei.speedup.common;

import com.huawei.speedup.cmconnect.impl.CMManager;
import com.huawei.speedup.configure.ConfigConstants;
import com.huawei.speedup.configure.Configuration;
import com.huawei.speedup.connect.impl.NetManager;
import com.huawei.speedup.event.BunEventHandler;
import com.huawei.speedup.httpconnect.impl.HttpManager;
import com.huawei.speedup.log.Log;
import com.huawei.speedup.register.impl.BunRegister;
import com.huawei.speedup.utils.ArrayUtil;
import com.huawei.speedup.wapper.FlashStorageWapper;

import java.io.InputStream;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

/**
 * This class initializes and releases the common resources of the bundle
 */
public class CommonEngine {

    private final static String TAG = CommonEngine.class.getSimpleName();
    
    /**
     * A location must split into more than this many "/" segments, because the first and last
     * segments are dropped when the directory is rebuilt.
     */
    private final static int SPLITNUM = 2;
    
    private final static String SPLIT = "/";
    
    private static CommonEngine mEngine = null;
    
    private static BundleContext mBundleContext = null;
    
    /**
     * Both initResources and unint read this flag. If it changes between the two calls, the CM
     * manager is started but not released, or released without having been started.
     */
    private static boolean isCmMgrEnable = true;
    
    private static String bundlename = null ;
    
    private static long bundleid = 0L ;
    
    private CommonEngine() 
    {
    	
    }
    
	static
	{
		mEngine = new CommonEngine();
	}
    
    public static CommonEngine getInstance()
    {
        return mEngine;
    }
    
    /*
     *Can be used outside, should not be called by CommonEngine internal 
     */
    public void init(BundleContext context)
    {
        mBundleContext = context;
        if (context != null) {

        	// A failure here is only logged and leaves bundlename and bundleid as they were. If
        	// nothing was read before, getBundleName then returns "" and getBundleId returns 0.
        	try
        	{
        		bundlename = context.getBundle().getHeaders().get(Constants.BUNDLE_NAME) ;
        		bundleid = context.getBundle().getBundleId() ;
        	}
        	catch(Exception ex)
        	{
        		Log.e(TAG, ex.getMessage());
        	}
        }
    }
    
    public void enableCMManager(boolean isEnable) {
    	isCmMgrEnable = isEnable;
    }
    
    public void initResources()
    {
        // Logging starts first so that every later step can log.
        Log.init();
        Log.d(TAG, "Log initialize sucess");
        
        Log.i(TAG, "CommonEngine init...");
        
        Configuration.getIntance().init(ConfigConstants.DEFAULT_CONFIG);
    	Log.d(TAG, "Configuration initialize sucess");
    	
    	FlashStorageWapper.getInstance().init();
    	
        // This passes the context stored by init. While that context is null, BunActivator ignores
        // every register and lookup call.
        BunActivator.getInstance().init(mBundleContext);
        if (isCmMgrEnable)
        {
        	CMManager.getInstance().init(mBundleContext);
        }

        HttpManager.getInstance().init(mBundleContext);
        
        BunRegister.getInstance().init();
        Log.d(TAG, "BunRegister install sucess");

        Log.i(TAG, "CommonEngine init finish...");
    }
    
    
    public void unint()
    {
        Log.i(TAG, "CommonEngine unint...");
        
        NetManager.getInstance().stop();
        
        BunRegister.getInstance().stop();
        
        BunActivator.getInstance().release();
        
        FlashStorageWapper.getInstance().unInit();
        
        if (isCmMgrEnable)
        {
        	CMManager.getInstance().release();
        }
        
        HttpManager.getInstance().release();
        
        Log.uninit();
        
        BunEventHandler.getInstance().uninit();
        
        mBundleContext = null;
    }
    
    public static BundleContext getBundleContext() 
    {
		return mBundleContext;
	}
    
    public static String getBundleName()
    {
    	return bundlename == null ? "" : bundlename;
    }
    
    public static long getBundleId()
    {
    	return bundleid;
    }
    
    /*
     *Get Bundle DIR function 
     */
    public static String getBundledir()
    {
        String bundleDir = "";
        // For example, "file:/data/bundles/a.jar" splits into "file:", "data", "bundles" and
        // "a.jar". The loop keeps the middle two segments and returns "data/bundles/", without the
        // leading slash.
        String[] bundleLocations = mBundleContext.getBundle().getLocation().split(SPLIT);
        if (SPLITNUM >= bundleLocations.length)
        {
        	Log.e(TAG, "Bundle dir error, can not get current dir");
            return null;
        }
        
        for(int i = 1; i < bundleLocations.length-1; i++)
        {
        	// Empty segments from doubled slashes are skipped. If every middle segment is empty,
        	// bundleDir stays "" and null is returned below.
        	if (!bundleLocations[i].equals("") && null != bundleLocations[i])
        	{
        		bundleDir += bundleLocations[i] + SPLIT;
        	}
        }
        if(!ArrayUtil.isStringValid(bundleDir))
        {
        	Log.e(TAG, "Bundle dir rebuild error");
        	return null;
        }

        Log.i(TAG, "Bundle dir:" + bundleDir);
        return bundleDir;
    }
    
	public static InputStream getResourceByContext(String fpath)
	{
		try
		{
			// When the resource is missing, getResource returns null, so this call fails like any
			// other open error and null is returned.
			return mBundleContext.getBundle().getResource(fpath).openStream() ;
		}
		catch(Exception ex)
		{
			Log.e(TAG, "get resource by context failed") ;
			Log.d(TAG, "Throwable trace : ", ex) ;
			return null ;
		}
	}
}
