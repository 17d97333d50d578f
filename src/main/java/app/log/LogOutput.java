/*
 * Receives one log line as a priority, a tag and a message.
 */
package app.log;

public interface LogOutput {
    void write(int priority, String tag, String message);
}
