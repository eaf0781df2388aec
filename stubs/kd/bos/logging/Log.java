/* Stand-in for the host platform (see README). */
package kd.bos.logging;

public interface Log {

    /** Logs the format with each {} replaced by the next argument. */
    void info(String format, Object... args);
}
