/*
 * Back end that Logger forwards to: formatted debug, warning and error output, info and object
 * logging, and a swappable printer.
 */
package app.log;

public interface LogDelegate {
    void logDebug(String format, Object... args);

    void logError(Throwable throwable, String format, Object... args);

    void logInfo(String message);

    void logObject(Object obj);

    void logWarning(String format, Object... args);

    void setPrinter(LogPrinter logPrinter);
}
