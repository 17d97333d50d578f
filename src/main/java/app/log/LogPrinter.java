package app.log;

public interface LogPrinter {
    boolean isLoggable(int i, String str);

    void write(int i, String str, String str2);
}
