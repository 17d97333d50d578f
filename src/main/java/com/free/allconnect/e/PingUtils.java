/*
 * Runs one system ping against the server host, parses the reported time from the output, and
 * writes the result into the server bean.
 */
package com.free.allconnect.e;

import com.free.allconnect.bean.ServerBean;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pings a server's host once with the system ping and stores the round trip in ms; no answer
 * stores 1000.
 */
public class PingUtils {
    /**
     * Matches both "time=23.6 ms" and "time<1 ms" forms.
     */
    private static final Pattern TIME = Pattern.compile("time[=<]\\s*([0-9.]+)\\s*ms");

    public static void ping(ServerBean server) {
        long pingTime = 1000;
        ShellUtils.CommandResult result = ShellUtils.exec("ping -c 1 -W 1 " + server.getHost(), false);
        if (result.exitCode == 0 && result.output != null) {
            Matcher matcher = TIME.matcher(result.output);
            if (matcher.find()) {
                // Rounds to whole milliseconds, e.g. "time=23.6 ms" stores 24 and "time<1 ms"
                // stores 1; a failed run or an unmatched output keeps the default.
                pingTime = Math.round(Double.parseDouble(matcher.group(1)));
            }
        }
        server.setPingTime(pingTime);
    }
}
