/*
 * Gates each log call on a public boolean level flag. When a flag is on, the message's toString
 * runs and its result is dropped. The Throwable arguments are never used, and errorEnabled has no
 * reader or check method here, so nothing is output whatever the flags hold.
 */
package app.log;

public class Logger {

    public String tag;
    public boolean verboseEnabled;
    public boolean debugEnabled;
    public boolean errorEnabled;
    public boolean warnEnabled;
    public boolean infoEnabled;

    public Logger(Object clazz) {
        // Takes the argument's toString as the tag, so a null argument throws NullPointerException
        // during construction.
        this.tag = clazz.toString();
        // All log levels start disabled; messages are only evaluated, never written.
        this.verboseEnabled = false;
        this.debugEnabled = false;
        this.errorEnabled = false;
        this.warnEnabled = false;
        this.infoEnabled = false;
    }

    public void verbose(Object message) {
        if (isVerboseEnabled()) {
            // Once verboseEnabled is set to true through the public field, a null message throws
            // NullPointerException here; the other levels behave the same way.
            message.toString();
        }
    }

    /**
     * The error parameter is ignored, so this only ever acts like verbose(message).
     */
    public void verboseWithError(Object message, Throwable error) {
        if (isVerboseEnabled()) {
            message.toString();
        }
    }

    public void debug(Object message) {
        if (isDebugEnabled()) {
            message.toString();
        }
    }

    public void info(Object message) {
        if (isInfoEnabled()) {
            message.toString();
        }
    }

    public void warn(Object message) {
        if (isWarnEnabled()) {
            message.toString();
        }
    }

    /**
     * The error parameter is ignored, so this only ever acts like warn(message).
     */
    public void warnWithError(Object message, Throwable error) {
        if (isWarnEnabled()) {
            message.toString();
        }
    }

    public boolean isVerboseEnabled() {
        return this.verboseEnabled;
    }

    public boolean isDebugEnabled() {
        return this.debugEnabled;
    }

    public boolean isInfoEnabled() {
        return this.infoEnabled;
    }

    public boolean isWarnEnabled() {
        return this.warnEnabled;
    }
}
