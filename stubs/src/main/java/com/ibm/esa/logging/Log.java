/*
 * Stand-in for the host's API (com.ibm.esa.*), which cannot be had: only the members the
 * plug-in calls. Debug is java.util.logging's FINE, warn its WARNING and error its SEVERE.
 */
package com.ibm.esa.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A class's log.
 */
public class Log {

    private final Logger logger;

    Log(Logger logger) {
        this.logger = logger;
    }

    public boolean isDebugEnabled() {
        return logger.isLoggable(Level.FINE);
    }

    public void debug(String message) {
        log(Level.FINE, message, null);
    }

    public void warn(String message) {
        log(Level.WARNING, message, null);
    }

    public void warn(String message, Throwable t) {
        log(Level.WARNING, message, t);
    }

    public void error(String message) {
        log(Level.SEVERE, message, null);
    }

    public void error(String message, Throwable t) {
        log(Level.SEVERE, message, t);
    }

    /** Logs with the log's class as the source. */
    private void log(Level level, String message, Throwable t) {
        logger.logp(level, logger.getName(), null, message, t);
    }
}
