/*
 * Formats log messages and hands them to a LogPrinter under the fixed tag "Logger". Each public
 * method picks a level and funnels into log(), which does nothing until setPrinter has supplied a
 * printer that accepts that level.
 */
package app.log;

import android.util.Log;

class DefaultLogDelegate implements LogDelegate {
    private static final String TAG = "Logger";
    private LogPrinter printer;

    @Override
    public void setPrinter(LogPrinter logPrinter) {
        printer = logPrinter;
    }

    /**
     * Formats only when arguments were passed, so a plain message like "100%" is kept as is
     * instead of failing in String.format; a throwable's stack trace is appended after a newline.
     */
    private void log(int level, Throwable throwable, String format, Object... args) {
        if (printer == null || !printer.isLoggable(level, TAG)) {
            return;
        }
        String message = args == null || args.length == 0 ? String.valueOf(format) : String.format(format, args);
        if (throwable != null) {
            message += "\n" + Log.getStackTraceString(throwable);
        }
        printer.write(level, TAG, message);
    }

    @Override
    public void logDebug(String format, Object... args) {
        log(Log.DEBUG, null, format, args);
    }

    @Override
    public void logError(Throwable throwable, String format, Object... args) {
        log(Log.ERROR, throwable, format, args);
    }

    @Override
    public void logInfo(String message) {
        // No varargs are passed, so args arrives empty and the message is never treated as a
        // format pattern.
        log(Log.INFO, null, message);
    }

    @Override
    public void logObject(Object obj) {
        log(Log.DEBUG, null, String.valueOf(obj));
    }

    @Override
    public void logWarning(String format, Object... args) {
        log(Log.WARN, null, format, args);
    }
}
