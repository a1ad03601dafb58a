/*
 * Formats the message with String.format and passes it to LxLog.d under the tag Logger.
 */
package com.zendania.util;

import com.zendania.common.LxLog;

/** Formatted debug logging. */
public class Logger {

    public static void debug(String format, Object... args) {
        LxLog.d("Logger", String.format(format, args));
    }
}
