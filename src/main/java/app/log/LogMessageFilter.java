/*
 * Null guard that returns its argument or throws NullPointerException.
 */
package app.log;

final class LogMessageFilter {
    private LogMessageFilter() {
    }

    static <T> T check(T t) {
        if (t == null) {
            throw new NullPointerException();
        }
        return t;
    }
}
