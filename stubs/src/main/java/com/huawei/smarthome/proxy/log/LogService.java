/* Stand-in for the gateway platform (stubs/): written from this project's callers, not the platform's code. */
package com.huawei.smarthome.proxy.log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogService {

    private final String name;

    LogService(String name) {
        this.name = name;
    }

    public void d(String format, Object... args) {
        log("DEBUG", format, args);
    }

    public void e(String format, Object... args) {
        log("ERROR", format, args);
    }

    private void log(String level, String format, Object... args) {
        StringBuilder sb = new StringBuilder();
        int used = 0;
        int from = 0;
        int at;
        while (used < args.length && (at = format.indexOf("{}", from)) >= 0) {
            sb.append(format, from, at).append(args[used++]);
            from = at + 2;
        }
        sb.append(format.substring(from));
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date());
        System.out.println(time + " " + level + " " + name + " : " + sb);
        if (args.length > used && args[args.length - 1] instanceof Throwable) {
            ((Throwable) args[args.length - 1]).printStackTrace(System.out);
        }
    }
}
