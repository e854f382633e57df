/*
 * Loads config.properties from the bundle's resources once, when the class is initialised, and
 * exposes it through one shared instance for string and integer lookups with defaults. The
 * Properties object is static, so every caller sees and can change the same values. init must run
 * after loading to derive the service code: it reads the service name and the encrypted server
 * code, hashes a fixed prefix plus the name into a key, and decrypts the code with that key. Until
 * init succeeds, getServiceCode returns an empty string.
 */
package com.huawei.speedup.configure;

import com.huawei.speedup.common.CommonEngine;
import com.huawei.speedup.log.Log;
import com.huawei.speedup.utils.ArrayUtil;
import com.huawei.speedup.utils.EncryptManager;
import com.huawei.speedup.utils.MD5;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Description: the configuration of speedup
 */
public class Configuration
{
    private static final String TAG = Configuration.class.getSimpleName();
    private static Properties prop = new Properties();
    
    private String serviceCode = "";
    
    private static Configuration config = new Configuration();
    
    // load the properties bundled with this bundle
    static
    {
        InputStream inputStream = null;
        try
        {
            // Any failure here, including a missing resource or bundle context, is only printed.
            // prop then stays empty, and init later logs an error and skips decryption.
            inputStream = CommonEngine.getBundleContext().getBundle().getResource(ConfigConstants.DEFAULT_CONFIG)
                .openStream();
            prop.load(inputStream);
        }
        catch (Exception e)
        {
            System.out.println("Configuration initialize failed!" + e.getMessage());
        }
        finally
        {
            try
            {
                if (null != inputStream)
                {
                    inputStream.close();
                }
            }
            catch (IOException e)
            {
                System.out.println("inputStream close failed!: IOException");
            }
        }
    }
    
    private Configuration()
    {
        
    }
    
    public static Configuration getIntance()
    {
        return config;
    }
    
    /**
     * When no properties were loaded this only logs, so serviceCode keeps its empty default.
     */
    public void init(String config)
    {
        if (prop.isEmpty()) {
            Log.e(TAG, "prop is empty!");
            return;
        }
        this.decryptServiceCode();
    }
    
    public String getValueByConfigName(String key)
    {
        return prop.getProperty(key);
    }
    
    public String getValueByConfigName(String key, String value)
    {
        String result = getValueByConfigName(key);
        return null == result ? value : result;
    }
    
    public int getValueByConfigName(String key, int value)
    {
        // A missing key gives null, and a non-numeric value such as "abc" makes Integer.valueOf
        // throw; both are caught. So "42" yields 42, while "4 2" or an absent key yields the
        // supplied default.
        int result = value;
        String tmp = getValueByConfigName(key);
        try
        {
            result = Integer.valueOf(tmp);
        }
        catch (Exception e)
        {
            // DO NOTHING
        }
        
        return result;
    }
    
    public void setValueByConfigName(String key, String value)
    {
        // Null values are rejected because Properties cannot store them, and an empty key is
        // ignored too.
        if (null == key || null == value || key.isEmpty())
        {
            return;
        }
        prop.setProperty(key, value);
    }
    
    public Map<String, String> getAllConfig()
    {
        Map<String, String> maps = new HashMap<String, String>();
        Set<Object> keys = prop.keySet();
        for (Iterator<Object> iterator = keys.iterator(); iterator.hasNext();)
        {
            String key = (String)iterator.next();
            String value = (String)prop.get(key);
            maps.put(key, value);
        }
        return maps;
    }
    
    public String getServiceCode()
    {
        return this.serviceCode;
    }
    
    private void decryptServiceCode()
    {
        String serverName = this.getValueByConfigName(ConfigConstants.SERVER_NAME);
        String serverCode = this.getValueByConfigName(ConfigConstants.SERVER_CODE);
        
        if (ArrayUtil.isStringValid(serverName) && ArrayUtil.isStringValid(serverCode))
        {
            // Both the name and the encrypted code must be valid strings; the name is part of the
            // decryption key, so changing serviceName in the config changes the key.
            String key = MD5.getMD5("20140529" + serverName);
            this.serviceCode = EncryptManager.decryptNoExpt(serverCode, key);
            Log.d(TAG, "Get serverName/Code sucess");
        }
        else
        {
            Log.e(TAG, "Get serverName/Code failed");
        }
    }
    
}
