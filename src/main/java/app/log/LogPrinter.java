/*
 * Printer contract: isLoggable is asked first, then write receives the finished message.
 */
package app.log;

public interface LogPrinter {
    boolean isLoggable(int priority, String tag);

    void write(int priority, String tag, String message);
}
