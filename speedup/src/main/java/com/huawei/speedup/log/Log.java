/*
 * Wraps a java.util.logging Logger in static methods that tag, prefix and route messages. init()
 * chooses the logger by the configured server name, clears its handlers, maps the configured
 * level, builds per-level prefixes from the bundle name and id, and attaches a rotating file
 * handler in the bundle temp directory. The console handler is attached only through
 * appendConsoleHandler. d, i and e wrap tag and content in a LogMessage and log at CONFIG, INFO or
 * SEVERE, and CustomizeFormatter renders each record as a timestamp, the message and any stack
 * trace. All state is static and shared, so messages logged before init go to the default-named
 * logger with the bracketed default prefixes.
 */
package com.huawei.speedup.log;

import com.huawei.speedup.common.CommonEngine;
import com.huawei.speedup.configure.ConfigConstants;
import com.huawei.speedup.configure.Configuration;
import com.huawei.speedup.utils.ArrayUtil;
import com.huawei.speedup.utils.FileOperate;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class Log {

    /**
     * Level codes read from configuration by setLogLevel: 0 to 3 map to OFF, SEVERE, INFO and
     * CONFIG, and any other value maps to ALL.
     */
    public static final int OFF = 0;

    public static final int ERROR = 1;

    public static final int INFO = 2;

    public static final int DEBUG = 3;

    private static final String TAG = Log.class.getSimpleName();

    /* 日志文件切割数 */
    private static final int FILENUM = 2;

    /* 日志元素默认最大值，当前 1KB */
    private static final int MAX_LOG_LEN = 1024;

    /**
     * Named by DEFAULT_LOGGER_NAME until init replaces it with a logger named after a valid
     * configured server name.
     */
    private static Logger logger = Logger.getLogger(ConfigConstants.DEFAULT_LOGGER_NAME);

    /**
     * Stays empty unless init finds a valid server name; when empty, LogMessage.toString adds no
     * server bracket.
     */
    private static String mServerName = "";

    /**
     * A single shared instance, so removeConsoleHandler removes exactly the handler that
     * appendConsoleHandler added; init sets its formatter and level but does not attach it.
     */
    private static ConsoleHandler consHandler = new ConsoleHandler();

    /**
     * Defaults used until initPrefixs replaces each one with a level letter plus the bundle name
     * and id.
     */
    private static String debug_prefix = "[DEBUG]";
    private static String info_prefix = "[INFO]";
    private static String error_prefix = "[ERROR]";

    // 删除日志目录下之前运行保存的日志文件
    private static void removePrevLogs() {
        // The directory is the part of the configured path before the last separator, for example
        // "logs/app.log" gives "logs"; every entry listed there is passed to File.delete, which
        // does not remove a non-empty subdirectory.
        String logFile = Configuration.getIntance().getValueByConfigName(ConfigConstants.LOG_FILE, ConfigConstants.DEFAULT_LOG_FILE);
        int pos = logFile.lastIndexOf(File.separator);
        if (-1 == pos) {
            System.out.println("there is no file seperator at log file path");
            return;
        }
        String delDir = logFile.substring(0, pos);
        File dir = new File(delDir);
        if (!dir.exists()) {
            System.out.println("folder " + delDir + " not exist!");
            return;
        }
        File[] files = dir.listFiles();
        for (File file : files) {
            file.delete();
        }
    }

    public static void init()
    {
        String name = Configuration.getIntance().getValueByConfigName(ConfigConstants.SERVER_NAME);

        // With no valid server name, the logger in use is kept, so handlers are cleared on that
        // one instead.
        if (ArrayUtil.isStringValid(name)) {
            mServerName = name;
            logger = Logger.getLogger(mServerName);
        }

        // 清除已经绑定的handler
        removeAllHandler(logger);

        // The level defaults to INFO (2); totalSize is scaled by ConfigConstants.KB in
        // getLogFileHandler.
        int level = Configuration.getIntance().getValueByConfigName(ConfigConstants.LOG_LEVEL, Log.INFO);
        int totalSize = Configuration.getIntance().getValueByConfigName(ConfigConstants.LOG_FILE_SIZE, ConfigConstants.DEFAULT_LOG_FILE_SIZE);

        // 不输出到父句柄
        logger.setUseParentHandlers(false);
        // Handlers are set to Level.ALL, so this logger level is the only filter on what gets
        // written.
        setLogLevel(level);

        consHandler.setFormatter(new CustomizeFormatter());
        consHandler.setLevel(Level.ALL);

        initPrefixs();

        FileHandler fileHandler = null;
        try
        {
            fileHandler = getLogFileHandler(totalSize);
            if (null != fileHandler) {
                logger.addHandler(fileHandler);
                fileHandler.setFormatter(new CustomizeFormatter());
                fileHandler.setLevel(Level.ALL);
            }
        } catch (Exception e) {
            e(TAG, "initialize Log FileHandler failure. ");
            d(TAG, "Throwable trace : ", e);
        }
    }

    public static void initPrefixs()
    {
        // For a bundle named "foo" with id 7 this gives "[foo(7)] ", so the debug prefix becomes
        // "D[foo(7)] ".
        StringBuilder blBuilder = new StringBuilder();
        blBuilder.append("[").append(CommonEngine.getBundleName()).append("(").append(CommonEngine.getBundleId()).append(")").append("] ");
        String namePostfix = blBuilder.toString();

        debug_prefix = "D" + namePostfix;
        info_prefix = "I" + namePostfix;
        error_prefix = "E" + namePostfix;

    }

    public static void appendConsoleHandler()
    {
        logger.addHandler(consHandler);
    }

    public static void removeConsoleHandler(){
    	logger.removeHandler(consHandler);
    }

    /**
     * Each of the FILENUM files gets totalSize * KB / FILENUM bytes; with totalSize 1024 and KB
     * 1024 that is 524288 bytes per file. The product is computed in int, so a very large
     * totalSize wraps around.
     */
    private static FileHandler getLogFileHandler(int totalSize) throws Exception
    {
        // 获取log文件名称
        String logFile = Configuration.getIntance().getValueByConfigName(ConfigConstants.LOG_FILE, ConfigConstants.DEFAULT_LOG_FILE);
        // 计算文件最大值 = 总大小*1024(KB)/切割数(FILENUM)
        int limitSize = totalSize * ConfigConstants.KB / FILENUM;
        FileHandler fileHandler = null;
        // 计算文件名
        int p = logFile.lastIndexOf(File.separator);
        // Only the file name is kept; a path with no separator, or one ending in a separator, is
        // kept whole and then placed under the temp directory.
        if (p != -1 && p != logFile.length() - 1)
        {
            logFile = logFile.substring(p + 1);
        }
        // 删除临时目录中残留的加锁文件
        File bundleTempDir = FileOperate.getBundleTempDir();

        // Leftover ".lck" files are removed before the FileHandler, which keeps its own lock file
        // beside the log, is opened.
        File[] files = bundleTempDir.listFiles();
        for (File file : files)
        {
            if (file.isFile())
            {
                if (file.getName().endsWith(".lck"))
                {
                    file.delete();
                }
            }
        }

        logFile = bundleTempDir.getCanonicalPath() + File.separator + logFile;
        // 创建FileHandler
        fileHandler = new FileHandler(logFile, limitSize, FILENUM, true);
        return fileHandler;
    }

    /**
     * Also removes the console handler, so nothing is written until init or appendConsoleHandler
     * runs again.
     */
    public static void uninit()
    {
        removeAllHandler(logger);
    }

    private static void removeAllHandler(Logger logger)
    {
        if (null != logger)
        {
            Handler[] handlers = logger.getHandlers();
            for (Handler h : handlers)
            {
                // Closing before removal makes the file handler release its file and lock.
                h.close();
                logger.removeHandler(h);
            }
        }
    }

    private static void setLogLevel(int level)
    {
        // 根据config配置，设置日志打印等级
        switch (level)
        {
            case OFF:
                logger.setLevel(Level.OFF);
                break;
            case ERROR:
                logger.setLevel(Level.SEVERE);
                break;
            case INFO:
                logger.setLevel(Level.INFO);
                break;
            case DEBUG:
                // DEBUG maps to CONFIG because d() logs at CONFIG; at INFO level every d() message
                // is dropped.
                logger.setLevel(Level.CONFIG);
                break;
            default:
                logger.setLevel(Level.ALL);
                break;
        }
    }

    public static void d(String tag, String content)
    {
        LogMessage msg = new LogMessage(tag, content);
        String str = msg.toString();
        // The limit applies to the server bracket, tag and content together, before the prefix is
        // added; the other overloads do not truncate.
        if (str.length() > MAX_LOG_LEN) {
            str = str.substring(0, MAX_LOG_LEN);
        }
        logger.log(Level.CONFIG, debug_prefix + str);
    }

    public static void d(String tag, String content, Throwable throwable)
    {
        LogMessage msg = new LogMessage(tag, content);
        logger.log(Level.CONFIG, debug_prefix + msg.toString(), throwable);
    }

    public static void i(String tag, String content)
    {
        LogMessage msg = new LogMessage(tag, content);
        logger.log(Level.INFO, info_prefix + msg.toString());
    }

    public static void i(String tag, String content, Throwable throwable)
    {
        LogMessage msg = new LogMessage(tag, content);
        logger.log(Level.INFO, info_prefix + msg.toString(), throwable);
    }

    public static void e(String tag, String content)
    {
        LogMessage msg = new LogMessage(tag, content);
        logger.log(Level.SEVERE, error_prefix + msg.toString());
    }

    public static void e(String tag, String content, Throwable throwable)
    {
        LogMessage msg = new LogMessage(tag, content);
        logger.log(Level.SEVERE, error_prefix + msg.toString(), throwable);
    }

    /**
     * @Description : —— 自定义日志输出格式
     */
    public static class CustomizeFormatter extends Formatter
    {

        /**
         * The timestamp is taken when the record is formatted, not from the record; getMessage is
         * used raw, so no parameter substitution happens. Output is "<time> <message>\n" followed
         * by any stack trace.
         */
        @Override
        public String format(LogRecord record)
        {
            StringBuffer sb = new StringBuffer();

            // <time> <message>
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date());

            String tagAndMsg = record.getMessage();
            sb.append(time).append(" ").append(tagAndMsg).append("\n");

            // 以字符串的形式输出异常
            Throwable throwable = record.getThrown();
            if (null != throwable) {
                try {
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    record.getThrown().printStackTrace(pw);
                    pw.close();

                    sb.append(sw.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return sb.toString();
        }

    }

    /**
     * toString reads the static mServerName on each call: server "svc", tag "Net" and content "up"
     * give " [svc] Net : up", and a null tag or content is appended as "null".
     */
    public static class LogMessage {
        String tag, content;

        public LogMessage(String tag, String content)
        {
            this.tag = tag;
            this.content = content;
        }

        public String getTag()
        {
            return tag;
        }

        public void setTag(String tag)
        {
            this.tag = tag;
        }

        public String getContent()
        {
            return content;
        }

        public void setContent(String content)
        {
            this.content = content;
        }

        @Override
        public String toString()
        {
            StringBuffer sb = new StringBuffer();

            if (ArrayUtil.isStringValid(mServerName)) {
                sb.append(" [").append(mServerName).append("] ");
            }

            sb.append(tag);
            sb.append(" : ");
            sb.append(content);
            return sb.toString();
        }
    }

}
