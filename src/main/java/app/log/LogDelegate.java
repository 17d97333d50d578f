package app.log;

public interface LogDelegate {
    void logDebug(String str, Object... objArr);

    void logError(Throwable th, String str, Object... objArr);

    void logInfo(String str);

    void logObject(Object obj);

    void logWarning(String str, Object... objArr);

    void setPrinter(LogPrinter logPrinter);
}
