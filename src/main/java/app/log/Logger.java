/*
 * Static facade that routes every log call to one shared LogDelegate, by default a
 * DefaultLogDelegate; setPrinter passes the printer through LogMessageFilter.check before handing
 * it on.
 */
package app.log;

public final class Logger {
    private static LogDelegate delegate = new DefaultLogDelegate();

    private Logger() {
    }

    public static void setPrinter(LogPrinter logPrinter) {
        delegate.setPrinter(LogMessageFilter.check(logPrinter));
    }

    public static void logObject(Object obj) {
        delegate.logObject(obj);
    }

    public static void logError(String format, Object... args) {
        // No throwable is passed, so only the formatted message reaches the delegate's error path.
        delegate.logError(null, format, args);
    }

    public static void logDebug(String format, Object... args) {
        delegate.logDebug(format, args);
    }

    public static void logInfo(String message) {
        delegate.logInfo(message);
    }

    public static void logWarning(String format, Object... args) {
        delegate.logWarning(format, args);
    }
}
