/*
 * Receives one log line as a priority, a tag and a message, as written by LogPrinterAdapter.
 */
package app.log;

public interface LogSink {
    void write(int priority, String tag, String message);
}
