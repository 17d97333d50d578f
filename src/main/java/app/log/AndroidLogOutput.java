package app.log;

import android.util.Log;

public class AndroidLogOutput implements LogOutput {
    @Override
    public void write(int i, String str, String str2) {
        LogMessageFilter.check(str2);
        Log.println(i, str == null ? "NO_TAG" : str, str2);
    }
}
