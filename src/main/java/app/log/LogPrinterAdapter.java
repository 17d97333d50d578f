/*
 * Forwards every write to a LogSink that LogDelegateFactory builds once per instance, while
 * isLoggable always answers false.
 */
package app.log;

public class LogPrinterAdapter implements LogPrinter {
    private final LogSink sink = LogDelegateFactory.newBuilder().build();

    @Override
    public boolean isLoggable(int priority, String tag) {
        return false;
    }

    @Override
    public void write(int priority, String tag, String message) {
        this.sink.write(priority, tag, message);
    }
}
