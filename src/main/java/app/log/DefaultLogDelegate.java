package app.log;

import android.util.Log;

class DefaultLogDelegate implements LogDelegate {
    private static final String TAG = "Logger";
    private LogPrinter printer;

    @Override
    public void setPrinter(LogPrinter logPrinter) {
        printer = logPrinter;
    }

    private void log(int level, Throwable th, String str, Object... objArr) {
        if (printer == null || !printer.isLoggable(level, TAG)) {
            return;
        }
        String message = objArr == null || objArr.length == 0 ? String.valueOf(str) : String.format(str, objArr);
        if (th != null) {
            message += "\n" + Log.getStackTraceString(th);
        }
        printer.write(level, TAG, message);
    }

    @Override
    public void logDebug(String str, Object... objArr) {
        log(Log.DEBUG, null, str, objArr);
    }

    @Override
    public void logError(Throwable th, String str, Object... objArr) {
        log(Log.ERROR, th, str, objArr);
    }

    @Override
    public void logInfo(String str) {
        log(Log.INFO, null, str);
    }

    @Override
    public void logObject(Object obj) {
        log(Log.DEBUG, null, String.valueOf(obj));
    }

    @Override
    public void logWarning(String str, Object... objArr) {
        log(Log.WARN, null, str, objArr);
    }
}
