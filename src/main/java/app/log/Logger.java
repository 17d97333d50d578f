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

    public static void logError(String str, Object... objArr) {
        delegate.logError(null, str, objArr);
    }

    public static void logDebug(String str, Object... objArr) {
        delegate.logDebug(str, objArr);
    }

    public static void logInfo(String str) {
        delegate.logInfo(str);
    }

    public static void logWarning(String str, Object... objArr) {
        delegate.logWarning(str, objArr);
    }
}
