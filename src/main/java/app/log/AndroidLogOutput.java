/*
 * Writes each message to Android's log after a LogMessageFilter check, using NO_TAG when the tag
 * is null.
 */
package app.log;

import android.util.Log;

public class AndroidLogOutput implements LogOutput {
    @Override
    public void write(int priority, String tag, String message) {
        LogMessageFilter.check(message);
        Log.println(priority, tag == null ? "NO_TAG" : tag, message);
    }
}
