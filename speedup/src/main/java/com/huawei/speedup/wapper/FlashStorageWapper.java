package com.huawei.speedup.wapper;

import com.huawei.speedup.configure.ConfigConstants;
import com.huawei.speedup.configure.Configuration;
import com.huawei.speedup.log.Log;
import com.huawei.speedup.utils.ArrayUtil;

import java.io.File;

/**
 * The flash storage folder of the flashStorage setting, created on init.
 */
public class FlashStorageWapper
{
    private static final String TAG = FlashStorageWapper.class.getSimpleName();

    /**
     * Created eagerly at class load, so getInstance needs no locking.
     */
    private static FlashStorageWapper instance = new FlashStorageWapper();

    private File flashDir = null;

    private FlashStorageWapper()
    {
    }

    public static FlashStorageWapper getInstance()
    {
        return instance;
    }

    public void init()
    {
        String path = Configuration.getIntance().getValueByConfigName(ConfigConstants.FLASH_STORAGE);
        // Without a configured path, flashDir keeps whatever an earlier init set, or null.
        if (!ArrayUtil.isStringValid(path))
        {
            Log.i(TAG, "no flash storage configured");
            return;
        }
        flashDir = new File(path);
        // A failed mkdirs is only logged; flashDir is still kept even though the folder may not
        // exist.
        if (!flashDir.exists() && !flashDir.mkdirs())
        {
            Log.e(TAG, "create flash storage failed: " + path);
        }
    }

    public void unInit()
    {
        // Only the reference is dropped; the folder stays on disk.
        flashDir = null;
    }
}
