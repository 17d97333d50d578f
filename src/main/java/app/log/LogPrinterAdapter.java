package app.log;

public class LogPrinterAdapter implements LogPrinter {
    private final LogSink sink = LogDelegateFactory.newBuilder().build();

    @Override
    public boolean isLoggable(int i, String str) {
        return false;
    }

    @Override
    public void write(int i, String str, String str2) {
        this.sink.write(i, str, str2);
    }
}
