package app.log;

public interface LogSink {
    void write(int i, String str, String str2);
}
