package com.huawei.speedup.utils;

import com.huawei.speedup.common.CommonEngine;
import com.huawei.speedup.log.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Static helpers for reading and writing whole files as UTF-8 text; read and write failures are
 * logged rather than thrown.
 */
public class FileOperate
{
    private static final String TAG = FileOperate.class.getSimpleName();

    private static final String TEMP_DIR = "temp";

    /**
     * @return the temp folder in the bundle's data area, created when missing
     */
    public static File getBundleTempDir()
    {
        File dir = CommonEngine.getBundleContext().getDataFile(TEMP_DIR);
        // A failed mkdirs is only logged, so the returned File may name a folder that does not
        // exist.
        if (!dir.exists() && !dir.mkdirs())
        {
            Log.e(TAG, "create bundle temp dir failed");
        }
        return dir;
    }

    /**
     * @return the file content, null when it can not be read
     */
    public static String readContent(File file)
    {
        try
        {
            // Reads the whole file into memory. Any IOException, including a missing file, yields
            // null rather than an exception.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
            Log.e(TAG, "read file failed: " + file.getName());
            return null;
        }
    }

    /**
     * @param content written as UTF-8, nothing is written for null
     */
    public static void writeContent(File file, String content)
    {
        // A null content leaves an existing file untouched rather than truncating it.
        if (null == content)
        {
            return;
        }
        try
        {
            // Files.write with no options creates or truncates the file, so the new content
            // replaces anything already there.
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        }
        catch (IOException e)
        {
            Log.e(TAG, "write file failed: " + file.getName());
        }
    }
}
