/*
 * Builds a LogSink whose calls go to a LogOutput, using AndroidLogOutput when no output was
 * chosen.
 */
package app.log;

final class LogDelegateFactory {
    private LogOutput output;

    private LogDelegateFactory() {
    }

    static LogDelegateFactory newBuilder() {
        return new LogDelegateFactory();
    }

    LogSink build() {
        if (output == null) {
            output = new AndroidLogOutput();
        }
        // The method reference binds this one output object at build time.
        final LogOutput out = output;
        return out::write;
    }
}
