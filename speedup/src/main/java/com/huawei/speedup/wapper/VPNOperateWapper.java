/*
 * Keeps a lazily created singleton that caches VPN settings read from an encrypted JSON file in
 * the bundle's data area. getVpnInfos returns the cache when set. Otherwise it reads the
 * persistent file, falls back to a resource packaged in the bundle and copies that into the file,
 * decrypts the text with AESWapper and parses it with Gson into VpnInfo. saveVpnInfoToFile runs
 * the reverse path for the address list only. clearVpnInfo resets both the cache and the
 * singleton, so callers still holding the old instance keep a separate object.
 */
package com.huawei.speedup.wapper;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.huawei.speedup.bean.VpnInfo;
import com.huawei.speedup.bean.VpnList;
import com.huawei.speedup.common.CommonEngine;
import com.huawei.speedup.configure.ConfigConstants;
import com.huawei.speedup.configure.Configuration;
import com.huawei.speedup.log.Log;
import com.huawei.speedup.utils.ArrayUtil;
import com.huawei.speedup.utils.FileOperate;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class VPNOperateWapper {

    private static final String TAG = VPNOperateWapper.class.getSimpleName();

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile VPNOperateWapper instance = null;

    private VPNOperateWapper() {}

    public static VPNOperateWapper getInstance() {
        if (null == instance) {
            synchronized (VPNOperateWapper.class) {
                if (null == instance) {
                    instance = new VPNOperateWapper();
                }
            }
        }
        return instance;
    }

    /**
     * Set only by a successful parse in getVpnInfos; getVpnInfoInMemory returns it without loading
     * anything.
     */
    private VpnInfo vpnInfo = null;

    public VpnInfo getVpnInfos() {
        // Once the cache is set, the file is not read again until clearVpnInfo resets it.
        if (null != vpnInfo)
            return vpnInfo;

        String origin = null;
        /*read VPN file path from Configuration class*/
        String vpnFilePath = Configuration.getIntance()
                .getValueByConfigName(ConfigConstants.VPN_FILE_PATH);
        if (!ArrayUtil.isStringValid(vpnFilePath)) {
            Log.e(TAG, "dnsFilePath get from Configuration is null");
            return null;
        }

        File persisVpnFile = getPersistentFile(vpnFilePath);
        if (null == persisVpnFile) {
            Log.e(TAG, "getPersistentFile failed");
            return null;
        } else {
            origin = FileOperate.readContent(persisVpnFile);
            if (!ArrayUtil.isStringValid(origin)) {
                Log.d(TAG, "readContent from vpnFilePath failed");
                // An empty or unreadable persistent file triggers the bundled copy; when that copy
                // is valid it is written back, so later loads find it in the file.
                origin = getVpnInfoFromBundle();
                if (!ArrayUtil.isStringValid(origin)) {
                    // There is no early return here; whatever origin holds goes to
                    // AESWapper.decrypt, and the validity check after it decides the outcome.
                    Log.d(TAG, "getVpnInfoFromBundle failed");
                } else {
                    FileOperate.writeContent(persisVpnFile, origin);
                }
            }
        }

        Log.d(TAG, "AESOperation.decrypt befor" + origin);
        String result = AESWapper.decrypt(origin);
        Log.d(TAG, "AESOperation.decrypt after");

        if (!ArrayUtil.isStringValid(result)) {
            Log.e(TAG, "gAESOperation.decrypt failed");
            return null;
        }
        // convert from Json to VpnInfo
        Gson gson = new Gson();

        try {
            // The decrypted text must be JSON matching VpnInfo; a syntax error returns null and
            // leaves the cache unset.
            vpnInfo = gson.fromJson(result, VpnInfo.class);
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "JsonSyntaxException +" + e.getMessage());
            Log.d(TAG, "Throwable trace : ", e);
            return null;
        }

        return vpnInfo;
    }

    public VpnInfo getVpnInfoInMemory() {
        return vpnInfo;
    }

    public void clearVpnInfo() {
        vpnInfo = null;
        // Resetting instance as well means the next getInstance creates a new object.
        instance = null;
    }

    public void saveVpnInfoToFile(VpnInfo vpnInfo) {
        // convert from VpnList to Json
        VpnList vpnList = new VpnList();
        vpnList.setVpnAddressList(vpnInfo.getVpnAddressList());
        Gson gson = new Gson();
        String result = gson.toJson(vpnList);

        Log.d(TAG, "AESOperation.encrypt befor:" + result);
        String encryption = AESWapper.encrypt(result);
        // An invalid encrypted string aborts the save and leaves the file unchanged.
        if (!ArrayUtil.isStringValid(encryption)) {
            Log.e(TAG, "AESOperation.encrypt err");
            return;
        }

        Log.d(TAG, "AESOperation.encrypt after:" + encryption);
        String vpnFilePath = Configuration.getIntance()
                .getValueByConfigName(ConfigConstants.VPN_FILE_PATH);
        if (!ArrayUtil.isStringValid(vpnFilePath)) {
            Log.e(TAG, "dnsFilePath get from Configuration is null");
            return;
        }

        File persisVpnFile = getPersistentFile(vpnFilePath);
        if (null == persisVpnFile) {
            Log.e(TAG, "saveDnsInfoToFile getPersistentFile err");
            return;
        }

        // The in-memory cache is not updated; a later getVpnInfos still returns any previously
        // cached object.
        FileOperate.writeContent(persisVpnFile, encryption);
    }

    private String getVpnInfoFromBundle() {
        String vpnFileBundePath = Configuration.getIntance()
                .getValueByConfigName(ConfigConstants.VPN_FILE_BUNDLE_PATH);
        if (!ArrayUtil.isStringValid(vpnFileBundePath)) {
            Log.e(TAG, "vpnFileBundePath get from Configuration is null");
            return null;
        }

        InputStream ins = CommonEngine.getResourceByContext(vpnFileBundePath);
        if (null == ins) {
            Log.d(TAG, "getResourceByContext err");
            return null;
        }
        StringBuffer strBuff = new StringBuffer();
        String line = null;
        // Lines are joined without separators, so a multi-line resource becomes one string; the
        // try-with-resources block closes the stream.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(ins))) {
            while ((line = reader.readLine()) != null) {
                strBuff.append(line);
            }
        } catch (IOException e) {
            Log.e(TAG, "getVPNInfoFromBundle IOException:" + e.getMessage());
            Log.d(TAG, "Throwable trace : ", e);
            return null;
        }

        return strBuff.toString();
    }

    /**
     * 获取bundle数据区中的持久化文件，不存在时创建
     * @param fileName 文件名
     * @return 持久化文件，不可用时为null
     */
    public static File getPersistentFile(String fileName) {
        // Requires CommonEngine to hold a bundle context; getDataFile returns null when the
        // framework offers no file system.
        File persisFile = CommonEngine.getBundleContext().getDataFile(fileName);
        if (null != persisFile && !persisFile.exists()) {
            try {
                persisFile.createNewFile();
            } catch (IOException e) {
                // A failed create is only logged; the exists check below then decides between
                // returning the file and null.
                Log.e(TAG, "Create persistent file failed with:" + fileName);
            }
        }
        if (null != persisFile && persisFile.exists()) {
            return persisFile;
        }
        Log.e(TAG, "The platform does not have file system support:" + fileName);
        return null;
    }
}
