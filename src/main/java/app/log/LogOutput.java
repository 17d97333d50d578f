package app.log;

public interface LogOutput {
    void write(int i, String str, String str2);
}
